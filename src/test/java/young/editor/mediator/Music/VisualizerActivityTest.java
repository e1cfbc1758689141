package young.editor.mediator.Music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import young.editor.mediator.AppTestState;
import young.editor.mediator.EditorScreens;
import young.editor.mediator.R;
import young.editor.mediator.device.MediaFixtures;

@RunWith(RobolectricTestRunner.class)
public class VisualizerActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestState.setUp();
    }

    @Test
    public void showsTheSongAndRenameRenamesItsFile() throws Exception {
        File songs = new File(Environment.getExternalStorageDirectory(), "Download");
        File alpha = MediaFixtures.mp3(songs, "Alpha.mp3", 1);
        SongListActivity list = Robolectric.buildActivity(SongListActivity.class).setup().get();
        EditorScreens.list(list, R.id.song_recycler_view).getChildAt(0).performClick();
        shadowOf(list).clearNextStartedActivities();
        shadowOf(list).clickMenuItem(R.id.menu_item_visuaizer);
        Intent intent = shadowOf(list).getNextStartedActivity();

        ActivityController<VisualizerActivity> screen = Robolectric.buildActivity(VisualizerActivity.class, intent).setup();
        VisualizerActivity activity = screen.get();
        assertEquals("Now playing: Alpha", ((TextView) activity.findViewById(R.id.song_name)).getText().toString());
        SongListFragment.mp.pause();
        screen.pause().resume();
        assertEquals("Play", ((TextView) activity.findViewById(R.id.play)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_item_rename);
        EditorScreens.submitName("Gamma");

        assertFalse(alpha.exists());
        assertTrue(new File(songs, "Gamma.mp3").exists());
        assertEquals("Gamma", ((TextView) activity.findViewById(R.id.song_name)).getText().toString());

        // the renamed file is read like any song on the phone
        Intent renamed = VisualizerActivity.newIntent(activity, new File(songs, "Gamma.mp3").getPath());
        activity = Robolectric.buildActivity(VisualizerActivity.class, renamed).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.song_name)).getText().toString().endsWith("Gamma"));
    }
}
