/*
 * Robolectric tests of the video screen. Each test makes a one-second mp4 at Video/Trips/a.mp4 and
 * an empty Video/Music folder on the emulated storage. It then opens VideoActivity by its intent,
 * with a path, the folder name "Trips" and a mode, and drives the menu items. It checks files on
 * disk, the screens started and the text shown. The helpers bundle steps the tests repeat: rename
 * clicks the menu item, answers the folder picker and submits a name, and trimmed reads the path
 * the trim screen is handed.
 */
package young.editor.mediator.VideoEditor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.time.Duration;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import young.editor.mediator.AppTestState;
import young.editor.mediator.AudioEditor.AddAudioActivity;
import young.editor.mediator.EditorScreens;
import young.editor.mediator.R;
import young.editor.mediator.SocialMedia.FacebookActivity;
import young.editor.mediator.VideoPlaylists.PickVideoPlaylistActivity;
import young.editor.mediator.device.MediaFixtures;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    /**
     * Video folder under the app directory; every folder the tests use sits beneath it.
     */
    private File video;
    private File clip;

    @Before
    public void setUp() throws Exception {
        AppTestState.setUp();
        video = new File(MediaFixtures.appDir(), "Video");
        clip = MediaFixtures.mp4(new File(video, "Trips"), "a.mp4", 1);
        // Music starts empty and gives the folder picker a second choice besides Trips.
        new File(video, "Music").mkdirs();
    }

    /**
     * setup() runs the activity through create, start and resume. A null path is allowed and
     * stands for the case with no video.
     */
    private static VideoActivity open(String path, String mode) {
        Intent intent = VideoActivity.newIntent(RuntimeEnvironment.getApplication(), path, "Trips", mode);
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    /**
     * getNextStartedActivity takes one launch off the shadow's queue, so consecutive calls read
     * consecutive launches.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Renames the video in change mode; folder is what the folder picker returns (null: left with Back). */
    private static void rename(VideoActivity activity, String folder, String name) {
        shadowOf(activity).clickMenuItem(R.id.rename_menu);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled picker sends no data, and the video stays in its current folder. The first
        // rename in renamedVideoIsShownAndEditedUnderItsNewPath shows this.
        shadowOf(activity).receiveResult(pick, folder == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                folder == null ? null : new Intent().putExtra("saved_video_folder", folder));
        // The name is given without an extension and the .mp4 is kept, e.g. "b" gives b.mp4.
        EditorScreens.submitName(name);
    }

    /** The video path that the trim menu item hands on. */
    private static String trimmed(VideoActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.trim_menu);
        // Reading this extra shows which file the screen now treats as its video after a rename.
        return shadowOf(activity).getNextStartedActivity().getStringExtra("young.editor.mediator.video_path");
    }

    @Test
    public void renameKeepsTheFolder() {
        // In no_change mode rename asks only for a name: no picker answer is given, and the file
        // stays in Trips.
        VideoActivity activity = open(clip.getAbsolutePath(), "no_change");
        shadowOf(activity).clickMenuItem(R.id.rename_menu);
        EditorScreens.submitName("b");
        assertTrue(new File(video, "Trips/b.mp4").isFile());
        assertFalse(clip.exists());
    }

    @Test
    public void renameInChangeModeMovesIntoTheFolderPicked() {
        VideoActivity activity = open(clip.getAbsolutePath(), "change");
        shadowOf(activity).clickMenuItem(R.id.rename_menu);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        PickVideoPlaylistActivity picker = Robolectric.buildActivity(PickVideoPlaylistActivity.class, pick.intent).setup().get();
        RecyclerView list = EditorScreens.list(picker, R.id.video_playlist_recycler_view);
        // A single tap does not pick a folder; the second tap on the same row returns it.
        EditorScreens.row(list, R.id.list_item_playlist_title_text_view, "Music").performClick();
        EditorScreens.row(list, R.id.list_item_playlist_title_text_view, "Music").performClick();
        // The picker's result is handed back by hand, because Robolectric does not pass results
        // between separately built activities.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        EditorScreens.submitName("c");
        assertTrue(new File(video, "Music/c.mp4").isFile());
        assertFalse(clip.exists());
    }

    @Test
    public void editItemsOpenTheirScreensAndWithNoVideoThePicker() {
        VideoActivity activity = open(clip.getAbsolutePath(), "change");
        shadowOf(activity).clickMenuItem(R.id.trim_menu);
        assertEquals(TrimActivity.class.getName(), next(activity));
        shadowOf(activity).clickMenuItem(R.id.add_audio_menu);
        assertEquals(AddAudioActivity.class.getName(), next(activity));
        shadowOf(activity).clickMenuItem(R.id.share_menu);
        assertEquals(FacebookActivity.class.getName(), next(activity));

        // With no path, rename starts the video picker and finishes this screen instead of
        // renaming anything.
        activity = open(null, "no_change");
        shadowOf(activity).clickMenuItem(R.id.rename_menu);
        assertEquals(PickVideoActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void renameCountsUpFromTheTakenName() throws Exception {
        File trips = clip.getParentFile();
        // clip.mp4 and clip1.mp4 are both taken, so renaming a.mp4 to clip.mp4 counts on to
        // clip2.mp4. The returned file is the one actually written.
        new File(trips, "clip.mp4").createNewFile();
        new File(trips, "clip1.mp4").createNewFile();
        assertEquals(new File(trips, "clip2.mp4"),
                VideoFragment.renameVideoFile(RuntimeEnvironment.getApplication(), clip, new File(trips, "clip.mp4")));
        assertTrue(new File(trips, "clip2.mp4").isFile());
    }

    @Test
    public void renamedVideoIsShownAndEditedUnderItsNewPath() throws Exception {
        VideoActivity activity = open(clip.getAbsolutePath(), "change");
        // Folder null cancels the picker, so the video stays in Trips as b.mp4. The name view and
        // the trim path must both follow the new file.
        rename(activity, null, "b");
        File b = new File(video, "Trips/b.mp4");
        assertTrue(b.isFile());
        assertEquals("b.mp4", ((TextView) activity.findViewById(R.id.videoName)).getText().toString());
        assertEquals(b.getAbsolutePath(), trimmed(activity));

        File taken = new File(video, "Music/c.mp4");
        // An empty file already holds Music/c.mp4. It must keep length 0, and the video lands in
        // c1.mp4, whose length is the real clip's.
        taken.createNewFile();
        rename(activity, "Music", "c");
        assertEquals(0, taken.length());
        File c1 = new File(video, "Music/c1.mp4");
        assertTrue(c1.length() > 0);
        assertEquals("c1.mp4", ((TextView) activity.findViewById(R.id.videoName)).getText().toString());
        assertEquals(c1.getAbsolutePath(), trimmed(activity));
    }

    @Test
    public void aTapKeepsTheVideoHeightAndTimesShowInUtcUntilTheScreenCloses() {
        TimeZone zone = TimeZone.getDefault();
        // Kolkata is UTC+5:30. Formatted in local time, 83 500 ms would read 31:23.500, not
        // 01:23.500.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class,
                    VideoActivity.newIntent(RuntimeEnvironment.getApplication(), clip.getAbsolutePath(), "Trips", "change")).setup();
            VideoView view = screen.get().findViewById(R.id.displayVideo);
            TextView length = screen.get().findViewById(R.id.time_view);
            int height = view.getLayoutParams().height;
            view.performClick();
            // A tap on the video must leave the layout height as it was set.
            assertEquals(height, view.getLayoutParams().height);
            shadowOf(view).setDuration(83500);
            // Idling the main looper 250 ms lets the screen's timed update read the duration just
            // set.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
            assertEquals("01:23.500", length.getText().toString());

            // After destroy, updates stop: a new 5000 ms duration and a full second of idling
            // leave the old text.
            screen.pause().stop().destroy();
            shadowOf(view).setDuration(5000);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("01:23.500", length.getText().toString());
        } finally {
            // Restores the zone for later tests even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }
}
