/*
 * Tests the main song list over the Download folder of external storage, around the static shared
 * player SongListFragment.mp. They cover listing, tap to play with the visualizer opening, next
 * and back wrapping, long-press delete, pausing for phone calls, times in UTC, and playing on
 * after the screen is destroyed. Another test checks that rows recycled after a scroll are not
 * highlighted. The last one makes the media scanner answer on a separate thread during delete.
 * callRingsAndEnds is reused by the equalizer and visualizer tests.
 */
package young.editor.mediator.Music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import young.editor.mediator.AppTestState;
import young.editor.mediator.EditorScreens;
import young.editor.mediator.R;
import young.editor.mediator.device.MediaFixtures;

@RunWith(RobolectricTestRunner.class)
public class SongListActivityTest {
    /**
     * The Download folder, the only song folder these tests fill.
     */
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
        // A song in the app directory is not listed, so the count is 2.
        MediaFixtures.mp3(MediaFixtures.appDir(), "Elsewhere.mp3", 1);

        SongListActivity activity = Robolectric.buildActivity(SongListActivity.class).setup().get();

        RecyclerView list = EditorScreens.list(activity, R.id.song_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView first = list.getChildAt(0).findViewById(R.id.list_item_song_title_text_view);
        // Alpha is created after Beta yet is the first row, so the list does not follow creation
        // order.
        assertEquals("Alpha", first.getText().toString());
    }

    @Test
    public void tapPlaysAndOpensTheVisualizerAndNextAndBackWrap() throws Exception {
        MediaFixtures.mp3(songs, "Alpha.mp3", 1);
        MediaFixtures.mp3(songs, "Beta.mp3", 1);
        SongListActivity activity = Robolectric.buildActivity(SongListActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.song_name);

        // Row 1 is Beta. With two songs, next from Beta wraps to Alpha, and back alternates
        // between the two in the same way.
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

        // Earlier starts are cleared, so the later checks see only what the long presses and the
        // delete start.
        View row = EditorScreens.list(activity, R.id.song_recycler_view).getChildAt(1);
        shadowOf(activity).clearNextStartedActivities();

        // A second long press leaves delete mode without playing or opening anything.
        EditorScreens.longPress(row);
        EditorScreens.longPress(row);
        // The second long press started nothing. The third enters delete mode again, and the
        // delete removes Beta alone and restarts SongListActivity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        EditorScreens.longPress(row);
        shadowOf(activity).clickMenuItem(R.id.menu_delete_record);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(beta.exists());
        assertTrue(alpha.exists());
        assertEquals(SongListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A call rings and ends while activity's screen is open: what the call paused plays again. */
    static void callRingsAndEnds(Activity activity) {
        // The state before the call is recorded because a paused player must stay paused after the
        // call. Only playback that the ringing paused is resumed.
        boolean playing = SongListFragment.mp.isPlaying();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(SongListFragment.mp.isPlaying());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(playing, SongListFragment.mp.isPlaying());
    }

    @Test
    public void showsTimesInUtcResumesOnlyWhatACallPausedAndPlaysOnWhenASongEndsAfterItCloses() throws Exception {
        MediaFixtures.mp3(songs, "Alpha.mp3", 1);
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            ActivityController<SongListActivity> screen = Robolectric.buildActivity(SongListActivity.class).setup();
            SongListActivity activity = screen.get();
            // Tapping row 0 plays Alpha. The first call finds it playing and must resume it; play
            // then pauses it, so the second call must leave it paused.
            EditorScreens.list(activity, R.id.song_recycler_view).getChildAt(0).performClick();
            assertEquals("00:01", ((TextView) activity.findViewById(R.id.time_view)).getText().toString());
            assertEquals("00:00", ((TextView) activity.findViewById(R.id.time_duration)).getText().toString());
            callRingsAndEnds(activity);
            activity.findViewById(R.id.play).performClick();
            callRingsAndEnds(activity);

            activity.findViewById(R.id.play).performClick();
            // Play starts the song again before the screen is torn down, and it is still playing
            // after 1.5 s of looper time.
            screen.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            assertTrue(SongListFragment.mp.isPlaying());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void nextDoesNotHighlightARecycledRowThatNowShowsAnotherSong() throws Exception {
        // Twenty copies named S00 to S19 make the list longer than the screen, so scrolling
        // recycles rows.
        File first = MediaFixtures.mp3(songs, "S00.mp3", 1);
        for (int i = 1; i < 20; i++) {
            Files.copy(first.toPath(), new File(songs, String.format("S%02d.mp3", i)).toPath());
        }
        SongListActivity activity = Robolectric.buildActivity(SongListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.song_recycler_view);
        list.getChildAt(0).performClick();
        // After the scroll, rows that showed the first songs are reused for later ones; next makes
        // S01 active, which may now be off screen.
        list.scrollBy(0, 2000);
        activity.findViewById(R.id.next).performClick();
        // Every visible title must stay black; the assertion message names the row.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.list_item_song_title_text_view);
            assertEquals(title.getText().toString(), Color.BLACK, title.getCurrentTextColor());
        }
    }

    /** A phone's media scanner, which answers on a binder thread. */
    @Implements(MediaScannerConnection.class)
    public static class ScanOnBinderThread extends ShadowMediaScannerConnection {
        /**
         * Static, because an exception thrown on the other thread would not fail the test by
         * itself.
         */
        static Throwable failure;

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // The callback runs off the main thread, and join() makes it finish before scanFile
            // returns.
            Thread binder = new Thread(() -> {
                try {
                    // Only the first path is reported, with a null Uri.
                    callback.onScanCompleted(paths[0], null);
                } catch (Throwable e) {
                    failure = e;
                }
            });
            binder.start();
            try {
                binder.join();
            } catch (InterruptedException e) {
                failure = e;
            }
        }
    }

    @Test
    @Config(shadows = ScanOnBinderThread.class)
    public void deletingTwoSongsRestartsTheListOnceOnTheMainThread() throws Exception {
        MediaFixtures.mp3(songs, "Alpha.mp3", 1);
        MediaFixtures.mp3(songs, "Beta.mp3", 1);
        SongListActivity activity = Robolectric.buildActivity(SongListActivity.class).setup().get();
        RecyclerView list = EditorScreens.list(activity, R.id.song_recycler_view);
        // The long press on row 0 and the tap on row 1 choose the songs before the delete.
        EditorScreens.longPress(list.getChildAt(0));
        list.getChildAt(1).performClick();
        shadowOf(activity).clearNextStartedActivities();
        ScanOnBinderThread.failure = null;
        shadowOf(activity).clickMenuItem(R.id.menu_delete_record);
        shadowOf(Looper.getMainLooper()).idle();

        // No exception reached the scanner thread, Beta is gone, and exactly one restart and one
        // toast followed.
        assertNull(ScanOnBinderThread.failure);
        assertFalse(new File(songs, "Beta.mp3").exists());
        assertEquals(SongListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}

