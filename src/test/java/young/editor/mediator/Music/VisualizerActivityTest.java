/*
 * Tests the visualizer screen, reached from the song list or built directly, around the shared
 * player SongListFragment.mp. The tests check the song title and a play label that matches the
 * player after pause and resume. They cover renaming the file through the name dialog, including
 * from an intent carrying "playlist_rename", and opening a screen for a given file path. One test
 * opens the screen when the Visualizer constructor throws. Call handling, UTC times and playing on
 * after the screen closes are checked as on the song list.
 */
package young.editor.mediator.Music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.audiofx.Visualizer;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import young.editor.mediator.AppTestState;
import young.editor.mediator.EditorScreens;
import young.editor.mediator.R;
import young.editor.mediator.device.MediaFixtures;
import young.editor.mediator.device.ShadowVisualizerRange;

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
        // Alpha plays from the list; the visualizer intent is taken from the menu item's start,
        // after earlier starts are cleared.
        EditorScreens.list(list, R.id.song_recycler_view).getChildAt(0).performClick();
        shadowOf(list).clearNextStartedActivities();
        shadowOf(list).clickMenuItem(R.id.menu_item_visuaizer);
        Intent intent = shadowOf(list).getNextStartedActivity();

        ActivityController<VisualizerActivity> screen = Robolectric.buildActivity(VisualizerActivity.class, intent).setup();
        VisualizerActivity activity = screen.get();
        assertEquals("Now playing: Alpha", ((TextView) activity.findViewById(R.id.song_name)).getText().toString());
        SongListFragment.mp.pause();
        // The player is paused outside the screen, so the "Play" label shows the screen rereads
        // the player's state on pause and resume.
        screen.pause().resume();
        assertEquals("Play", ((TextView) activity.findViewById(R.id.play)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_item_rename);
        EditorScreens.submitName("Gamma");

        assertFalse(alpha.exists());
        assertTrue(new File(songs, "Gamma.mp3").exists());
        // After the rename the title is the bare new name, without the "Now playing:" prefix.
        assertEquals("Gamma", ((TextView) activity.findViewById(R.id.song_name)).getText().toString());

        // the renamed file is read like any song on the phone
        Intent renamed = VisualizerActivity.newIntent(activity, new File(songs, "Gamma.mp3").getPath());
        // A screen built from the renamed file's path shows a title ending in Gamma.
        activity = Robolectric.buildActivity(VisualizerActivity.class, renamed).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.song_name)).getText().toString().endsWith("Gamma"));
    }

    /** A phone that refuses a visualizer, as without the record-audio permission. */
    @Implements(Visualizer.class)
    public static class NoVisualizer extends ShadowVisualizerRange {
        /**
         * Each Visualizer construction throws, as the platform does when the engine cannot start.
         */
        @Implementation
        protected void __constructor__(int audioSession) {
            throw new RuntimeException("Cannot initialize Visualizer engine, error: -1");
        }
    }

    @Test
    @Config(shadows = NoVisualizer.class)
    public void opensAndPlaysWithoutAVisualizer() throws Exception {
        MediaFixtures.mp3(new File(Environment.getExternalStorageDirectory(), "Download"), "Alpha.mp3", 1);
        SongListActivity list = Robolectric.buildActivity(SongListActivity.class).setup().get();
        EditorScreens.list(list, R.id.song_recycler_view).getChildAt(0).performClick();
        // The player is paused first, so playing after setup shows the screen starts playback even
        // though no visualizer could be made.
        SongListFragment.mp.pause();

        Robolectric.buildActivity(VisualizerActivity.class).setup();
        assertTrue(SongListFragment.mp.isPlaying());
    }

    @Test
    public void theRenameMarkerRenamesTheFileTimesShowInUtcAndPlaysOnWhenASongEndsAfterClose() throws Exception {
        File songs = new File(Environment.getExternalStorageDirectory(), "Download");
        MediaFixtures.mp3(songs, "Alpha.mp3", 1);
        MediaFixtures.mp3(songs, "Beta.mp3", 1);
        SongListActivity list = Robolectric.buildActivity(SongListActivity.class).setup().get();
        // Tapping row 0 makes Alpha the current song, which the marker intent then acts on.
        EditorScreens.list(list, R.id.song_recycler_view).getChildAt(0).performClick();
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            ActivityController<VisualizerActivity> screen = Robolectric.buildActivity(VisualizerActivity.class,
                    VisualizerActivity.newIntent(list, "playlist_rename")).setup();
            VisualizerActivity activity = screen.get();
            assertEquals("00:01", ((TextView) activity.findViewById(R.id.time_view)).getText().toString());
            assertEquals("00:00", ((TextView) activity.findViewById(R.id.time_duration)).getText().toString());
            activity.findViewById(R.id.play).performClick();
            SongListActivityTest.callRingsAndEnds(activity);

            shadowOf(activity).clickMenuItem(R.id.menu_item_rename);
            // Alpha.mp3 becomes Gamma.mp3 in the same folder.
            EditorScreens.submitName("Gamma");
            assertTrue(new File(songs, "Gamma.mp3").exists());
            assertFalse(new File(songs, "Alpha.mp3").exists());

            activity.findViewById(R.id.play).performClick();
            screen.pause().stop().destroy();
            // Play is pressed and the screen torn down; after 1.5 s of looper time the player is
            // still playing, so playback went on past the end of the song.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            assertTrue(SongListFragment.mp.isPlaying());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}

