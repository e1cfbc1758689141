package young.editor.mediator.Music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import young.editor.mediator.AppTestState;
import young.editor.mediator.EditorScreens;
import young.editor.mediator.R;
import young.editor.mediator.device.MediaFixtures;

@RunWith(RobolectricTestRunner.class)
public class SongListActivityTest {
    private File songs;

    @Before
    public void setUp() throws Exception {
        AppTestState.setUp();
        songs = new File(Environment.getExternalStorageDirectory(), "Download");
    }

    @Test
    public void launcherListsTheSongsOfTheSongFolders() throws Exception {
        MediaFixtures.mp3(songs, "Beta.mp3", 1);
        MediaFixtures.mp3(songs, "Alpha.mp3", 1);
        MediaFixtures.mp3(MediaFixtures.appDir(), "Elsewhere.mp3", 1);

        SongListActivity activity = Robolectric.buildActivity(SongListActivity.class).setup().get();

        RecyclerView list = EditorScreens.list(activity, R.id.song_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView first = list.getChildAt(0).findViewById(R.id.list_item_song_title_text_view);
        assertEquals("Alpha", first.getText().toString());
    }

    @Test
    public void tapPlaysAndOpensTheVisualizerAndNextAndBackWrap() throws Exception {
        MediaFixtures.mp3(songs, "Alpha.mp3", 1);
        MediaFixtures.mp3(songs, "Beta.mp3", 1);
        SongListActivity activity = Robolectric.buildActivity(SongListActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.song_name);

        EditorScreens.list(activity, R.id.song_recycler_view).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SongListFragment.mp.isPlaying());
        assertEquals(VisualizerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Now playing: Beta", name.getText().toString());

        activity.findViewById(R.id.next).performClick();
        assertEquals("Now playing: Alpha", name.getText().toString());
        activity.findViewById(R.id.back).performClick();
        assertEquals("Now playing: Beta", name.getText().toString());
        activity.findViewById(R.id.back).performClick();
        assertEquals("Now playing: Alpha", name.getText().toString());
        activity.findViewById(R.id.back).performClick();
        assertEquals("Now playing: Beta", name.getText().toString());
    }

    @Test
    public void longPressAndTheDeleteItemDeleteTheChosenFile() throws Exception {
        File alpha = MediaFixtures.mp3(songs, "Alpha.mp3", 1);
        File beta = MediaFixtures.mp3(songs, "Beta.mp3", 1);
        SongListActivity activity = Robolectric.buildActivity(SongListActivity.class).setup().get();

        View row = EditorScreens.list(activity, R.id.song_recycler_view).getChildAt(1);
        shadowOf(activity).clearNextStartedActivities();

        // A second long press leaves delete mode without playing or opening anything.
        EditorScreens.longPress(row);
        EditorScreens.longPress(row);
        assertNull(shadowOf(activity).getNextStartedActivity());
        EditorScreens.longPress(row);
        shadowOf(activity).clickMenuItem(R.id.menu_delete_record);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(beta.exists());
        assertTrue(alpha.exists());
        assertEquals(SongListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
