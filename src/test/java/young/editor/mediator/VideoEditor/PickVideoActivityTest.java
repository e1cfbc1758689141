/*
 * Robolectric tests of the video picker screen. setUp prepares app state and writes a one-second
 * mp4 into the app's Video/Trips folder and another into the external DCIM folder. open starts the
 * picker on a tab for that folder. The tests check that the folder tab lists only the folder's
 * playable videos, that the gallery tab also shows the DCIM one, and that a tap starts
 * VideoActivity. They also check that long presses toggle delete mode and that deleting restarts
 * the picker. assertListed lets other tests confirm that a file they produced shows up in a folder
 * tab.
 */
package young.editor.mediator.VideoEditor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import young.editor.mediator.AppTestState;
import young.editor.mediator.EditorScreens;
import young.editor.mediator.R;
import young.editor.mediator.device.MediaFixtures;

@RunWith(RobolectricTestRunner.class)
public class PickVideoActivityTest {
    /**
     * View id inside each row that EditorScreens.row uses, together with a file name, to find that
     * file's row.
     */
    private static final int NAME = R.id.editVideoName;
    /**
     * Set in setUp and passed to every picker as its folder, so the folder tab shows this
     * directory.
     */
    private File trips;

    @Before
    public void setUp() throws Exception {
        AppTestState.setUp();
        trips = new File(MediaFixtures.appDir(), "Video/Trips");
        MediaFixtures.mp4(trips, "a.mp4", 1);
        // This video lies outside trips, so it raises the gallery count to 2 while the folder tab
        // stays at 1.
        MediaFixtures.mp4(new File(Environment.getExternalStorageDirectory(), "DCIM"), "cam.mp4", 1);
    }

    private PickVideoActivity open(String tab) {
        // The tab string is "edit" in every call here, which shows the folder tab first.
        Intent intent = PickVideoActivity.newIntent(RuntimeEnvironment.getApplication(), tab, trips.getAbsolutePath());
        return Robolectric.buildActivity(PickVideoActivity.class, intent).setup().get();
    }

    /** The folder tab of PickVideoActivity lists the video. */
    static void assertListed(File folder, String name) {
        // A new picker is built on each call, so the list reflects the folder's contents at that
        // moment.
        Intent intent = PickVideoActivity.newIntent(RuntimeEnvironment.getApplication(), "edit", folder.getAbsolutePath());
        RecyclerView grid = EditorScreens.list(Robolectric.buildActivity(PickVideoActivity.class, intent).setup().get(),
                R.id.recyclerviewVideo);
        assertNotNull(name + " not listed", EditorScreens.row(grid, NAME, name));
    }

    @Test
    public void tabsListTheFolderAndTheGalleryDeleteTheSelectedAndATapOpensTheVideo() throws Exception {
        // A zero-byte file next to a.mp4: the folder tab must count 1, not 2, and the file no
        // longer exists once the tab has loaded.
        File empty = new File(trips, "empty.mp4");
        empty.createNewFile();
        PickVideoActivity activity = open("edit");
        RecyclerView grid = EditorScreens.list(activity, R.id.recyclerviewVideo);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertFalse(empty.exists());
        activity.findViewById(R.id.galleryVideoView).performClick();
        // The list is looked up again after the tab switch instead of reusing the earlier
        // reference.
        grid = EditorScreens.list(activity, R.id.recyclerviewVideo);
        assertEquals(2, grid.getAdapter().getItemCount());
        // A plain click outside delete mode opens the video, which is checked through the next
        // started activity.
        EditorScreens.row(grid, NAME, "cam.mp4").findViewById(R.id.rl_select).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());

        // A fresh screen, so selection and delete mode start from nothing.
        activity = open("edit");
        grid = EditorScreens.list(activity, R.id.recyclerviewVideo);
        View a = EditorScreens.row(grid, NAME, "a.mp4").findViewById(R.id.rl_select);
        // Cleared so the assertNull below sees only what the two long presses started.
        shadowOf(activity).clearNextStartedActivities();
        // A second long press leaves delete mode without opening the video.
        EditorScreens.longPress(a);
        EditorScreens.longPress(a);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The third long press enters delete mode again, with a.mp4 selected.
        EditorScreens.longPress(a);
        shadowOf(activity).clickMenuItem(R.id.menu_item_delete_video);
        // Runs the work posted by the delete action before the file and the screen are checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(new File(trips, "a.mp4").exists());
        // After a delete, the screen finishes and starts a new PickVideoActivity in its place.
        assertTrue(activity.isFinishing());
        assertEquals(PickVideoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSubfolderIsSkippedAndDeletingTwoVideosReopensTheTabOnce() throws Exception {
        // A folder with a nested directory inside trips; the count of 2 below means only a.mp4 and
        // b.mp4 became rows.
        File sub = new File(trips, "sub");
        new File(sub, "inner").mkdirs();
        // A phone's retriever cannot open a folder.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(sub.getPath()), new IllegalArgumentException());
        MediaFixtures.mp4(trips, "b.mp4", 1);
        PickVideoActivity activity = open("edit");
        RecyclerView grid = EditorScreens.list(activity, R.id.recyclerviewVideo);
        assertEquals(2, grid.getAdapter().getItemCount());
        // The long press enters delete mode with a.mp4 selected, and the following click adds
        // b.mp4 to the selection.
        EditorScreens.longPress(EditorScreens.row(grid, NAME, "a.mp4").findViewById(R.id.rl_select));
        EditorScreens.row(grid, NAME, "b.mp4").findViewById(R.id.rl_select).performClick();
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).clickMenuItem(R.id.menu_item_delete_video);
        shadowOf(getMainLooper()).idle();
        assertFalse(new File(trips, "a.mp4").exists() || new File(trips, "b.mp4").exists());
        // Exactly one restart intent is queued for the two deleted files, so the second read finds
        // none.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
