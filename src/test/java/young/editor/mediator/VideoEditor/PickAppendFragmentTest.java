/*
 * Robolectric tests for picking clips to join or delete in the Clips folder. setUp makes three.mp4
 * and two.mp4 and opens PickAppendActivity on that folder. It then lays out the grid so both items
 * exist as child views. Picking two or more clips and choosing append first asks for a target
 * folder through PickVideoPlaylistActivity, then for a name. Only then does it hand the command to
 * ProgressBarActivity and finish. Deleting removes the selected files and restarts the screen
 * once.
 */
package young.editor.mediator.VideoEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import young.editor.mediator.AppTestState;
import young.editor.mediator.EditorScreens;
import young.editor.mediator.R;
import young.editor.mediator.VideoPlaylists.PickVideoPlaylistActivity;
import young.editor.mediator.device.Ff;
import young.editor.mediator.device.MediaFixtures;

@RunWith(RobolectricTestRunner.class)
public class PickAppendFragmentTest {

    private File clips;
    private PickAppendActivity activity;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        AppTestState.setUp();
        clips = new File(Environment.getExternalStorageDirectory(), "VideoAudioEditor/Video/Clips");
        // The 3 and 2 given to the fixtures must add up to the duration 5 expected for the joined
        // video.
        MediaFixtures.mp4(clips, "three.mp4", 3);
        MediaFixtures.mp4(clips, "two.mp4", 2);
        activity = Robolectric.buildActivity(PickAppendActivity.class,
                PickAppendActivity.newIntent(RuntimeEnvironment.getApplication(), "edit", "Clips")).setup().get();
        // Idling runs the work the screen posts while starting up.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clearNextStartedActivities();   // the storage permission request
        grid = activity.findViewById(R.id.recyclerviewVideo);
        grid.measure(0, 0);
        // A 2000-pixel-high layout leaves room for both items to be attached, which item relies
        // on.
        grid.layout(0, 0, 480, 2000);
    }

    /**
     * Finds the attached item whose name text matches and returns its selection area. It fails the
     * test if no attached item has that name.
     */
    private View item(String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (((TextView) item.findViewById(R.id.editVideoName)).getText().toString().equals(name)) {
                return item.findViewById(R.id.rl_select);
            }
        }
        throw new AssertionError("no item " + name);
    }

    private void tap(String name) {
        item(name).performClick();
        // Idling lets work posted by the click run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appendingTwoFolderVideosMakesOneVideoInTheChosenFolder() throws Exception {
        File joined = new File(Environment.getExternalStorageDirectory(), "VideoAudioEditor/Video/Joined");
        joined.mkdirs();
        tap("three.mp4");
        tap("two.mp4");

        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.append);
        shadowOf(Looper.getMainLooper()).idle();
        Intent pickFolder = shadow.getNextStartedActivity();
        assertEquals(PickVideoPlaylistActivity.class.getName(), pickFolder.getComponent().getClassName());
        // The folder is returned under the key "saved_video_folder", as the folder picker would
        // send it.
        shadow.receiveResult(pickFolder, Activity.RESULT_OK, new Intent().putExtra("saved_video_folder", "Joined"));

        EditorScreens.submitName("both");

        Intent progress = shadow.getNextStartedActivity();
        assertEquals(ProgressBarActivity.class.getName(), progress.getComponent().getClassName());
        // Handing off to the progress screen also finishes the pick screen.
        assertTrue(activity.isFinishing());
        File dest = new File(joined, "both.mp4");
        // The output path is the chosen folder plus the typed name with ".mp4".
        assertEquals(dest.getAbsolutePath(), progress.getStringExtra("destination"));
        assertEquals(5, progress.getIntExtra("duration", 0));
        List<String> command = Arrays.asList(progress.getStringArrayExtra("command"));
        // The first picked video comes first.
        assertTrue(command.indexOf(new File(clips, "three.mp4").getPath())
                < command.indexOf(new File(clips, "two.mp4").getPath()));

        ProgressBarActivity run = Robolectric.buildActivity(ProgressBarActivity.class, progress).setup().get();
        // Polls up to 600 times at 100 ms each, about 60 seconds, idling the main looper so the
        // job's callbacks can finish the screen.
        for (int i = 0; i < 600 && !run.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(run).getResultCode());
        // The joined file is measured on disk: 5000 ms within 300 ms, with one mpeg4 video stream
        // and one aac audio stream.
        assertEquals(5000, Ff.durationMs(dest), 300);
        assertEquals(Arrays.asList("video:mpeg4", "audio:aac"), Ff.streams(dest));
    }

    @Test
    public void deleteRemovesTheLongPressedVideoAndReopensTheTab() {
        EditorScreens.longPress(item("two.mp4"));
        // A long press shows the delete item on the fragment's menu.
        assertTrue(PickAppendFragment.getMenu().findItem(R.id.menu_item_delete_video) != null);

        shadowOf(activity).clickMenuItem(R.id.menu_item_delete_video);
        shadowOf(Looper.getMainLooper()).idle();

        // Only the pressed clip's file is removed.
        assertTrue(!new File(clips, "two.mp4").exists() && new File(clips, "three.mp4").exists());
        Intent reopened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PickAppendActivity.class.getName(), reopened.getComponent().getClassName());
        // After deleting, the screen starts a fresh copy of itself and finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appendWithOneVideoPickedStartsNothing() {
        tap("two.mp4");

        shadowOf(activity).clickMenuItem(R.id.append);
        shadowOf(Looper.getMainLooper()).idle();

        // With one clip picked, append neither starts a screen nor shows a dialog.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void appendWithNoFolderPickedMakesNothing() {
        tap("three.mp4");
        tap("two.mp4");
        shadowOf(activity).clickMenuItem(R.id.append);
        // Cancelling the folder pick returns a null result intent.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        EditorScreens.submitName("both");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Even after a name is typed, nothing starts and the screen stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aSubfolderIsLeftOutAndDeletingTwoVideosReopensTheTabOnce() throws Exception {
        File sub = new File(clips, "sub");
        // The subfolder has a folder inside it, so it is not empty.
        new File(sub, "inner").mkdirs();
        // A phone's retriever cannot open a folder.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(sub.getPath()), new IllegalArgumentException());
        // A fresh screen is built so the folder list is read again, now with the subfolder
        // present.
        activity = Robolectric.buildActivity(PickAppendActivity.class,
                PickAppendActivity.newIntent(RuntimeEnvironment.getApplication(), "edit", "Clips")).setup().get();
        grid = EditorScreens.list(activity, R.id.recyclerviewVideo);
        // The subfolder is left out: only the two mp4 files are listed.
        assertEquals(2, grid.getAdapter().getItemCount());
        EditorScreens.longPress(item("two.mp4"));
        // In delete mode, tapping a second clip adds it to the selection.
        tap("three.mp4");
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).clickMenuItem(R.id.menu_item_delete_video);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(clips, "two.mp4").exists() || new File(clips, "three.mp4").exists());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // Deleting both clips restarts the screen once, not once per file.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
