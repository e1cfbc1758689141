package young.editor.mediator.Music;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import young.editor.mediator.AppTestState;
import young.editor.mediator.R;
import young.editor.mediator.device.MediaFixtures;

@RunWith(RobolectricTestRunner.class)
public class SongListActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestState.setUp();
    }

    @Test
    public void launcherListsTheSongsOfTheSongFolders() throws Exception {
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        MediaFixtures.mp3(download, "Beta.mp3", 1);
        MediaFixtures.mp3(download, "Alpha.mp3", 1);
        MediaFixtures.mp3(MediaFixtures.appDir(), "Elsewhere.mp3", 1);

        SongListActivity activity = Robolectric.buildActivity(SongListActivity.class).setup().get();

        RecyclerView list = activity.findViewById(R.id.song_recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView first = list.getChildAt(0).findViewById(R.id.list_item_song_title_text_view);
        assertEquals("Alpha", first.getText().toString());
    }
}
