/*
 * Robolectric tests for the screen that lists and plays one playlist's songs. setUp builds the
 * Road playlist with One and Two, and a Download library with Alpha and One. It then opens Road by
 * clicking the only row of the playlist list screen, and builds this screen from the intent that
 * click starts. The tests cover: playback with wrap-around Next, removal by long press, adding a
 * song from the library by copying it, clock text in a half-hour time zone, the single seek bar
 * loop across pause and resume, and what happens when a song ends after the screen is gone.
 * Playback goes through the shared static player SongListFragment.mp.
 */
package young.editor.mediator.Playlist;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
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

import young.editor.mediator.AppTestState;
import young.editor.mediator.EditorScreens;
import young.editor.mediator.Music.PickSongActivity;
import young.editor.mediator.Music.Song;
import young.editor.mediator.Music.SongListFragment;
import young.editor.mediator.Music.VisualizerActivity;
import young.editor.mediator.R;
import young.editor.mediator.device.MediaFixtures;

@RunWith(RobolectricTestRunner.class)
public class PlaylistSongListActivityTest {
    private File road;
    private File alpha;
    private ActivityController<PlaylistSongListActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppTestState.setUp();
        road = new File(MediaFixtures.appDir(), "MusicPlaylists/Road");
        // Road holds two songs, so the list shows two rows.
        MediaFixtures.mp3(road, "One.mp3", 1);
        MediaFixtures.mp3(road, "Two.mp3", 1);
        File songs = new File(Environment.getExternalStorageDirectory(), "Download");
        alpha = MediaFixtures.mp3(songs, "Alpha.mp3", 1);
        // The library also has One, which Road already holds, so only Alpha can be added.
        MediaFixtures.mp3(songs, "One.mp3", 1);
        PlaylistListActivity lists = Robolectric.buildActivity(PlaylistListActivity.class).setup().get();
        shadowOf(lists).clearNextStartedActivities();
        // Road is the only playlist, so row 0 is Road.
        PlaylistListActivityTest.rows(lists).getChildAt(0).performClick();
        Intent intent = shadowOf(lists).getNextStartedActivity();
        assertEquals(PlaylistSongListActivity.class.getName(), intent.getComponent().getClassName());
        // The song screen is built from the very intent the click produced, as the app would
        // launch it.
        controller = Robolectric.buildActivity(PlaylistSongListActivity.class, intent).setup();
    }

    private RecyclerView rows() {
        return EditorScreens.list(controller.get(), R.id.playlistsong_recycler_view);
    }

    private String title(int row) {
        return ((TextView) rows().getChildAt(row).findViewById(R.id.list_item_playlistsong_title_text_view))
                .getText().toString();
    }

    @Test
    public void listsThePlaylistsSongsAndPlaysWithinIt() {
        assertEquals(2, rows().getAdapter().getItemCount());
        String first = title(0);
        String second = title(1);
        PlaylistSongListActivity activity = controller.get();
        TextView name = activity.findViewById(R.id.song_name);

        shadowOf(activity).clearNextStartedActivities();
        rows().getChildAt(0).performClick();
        // A click plays the song through the shared player and opens the visualizer.
        assertTrue(SongListFragment.mp.isPlaying());
        assertEquals(VisualizerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.next).performClick();
        // Next moves to the second song, and the label shows "playlist name: song title".
        assertEquals("Road: " + second, name.getText().toString());
        activity.findViewById(R.id.next).performClick();
        // Next on the last song wraps to the first song of the same playlist instead of leaving
        // Road.
        assertEquals("Road: " + first, name.getText().toString());
    }

    @Test
    public void longPressAndTheMenuItemRemoveASong() {
        String removed = title(1);
        shadowOf(controller.get()).clearNextStartedActivities();
        // A second long press leaves delete mode without opening the visualizer.
        EditorScreens.longPress(rows().getChildAt(1));
        // Neither long press may open the visualizer.
        EditorScreens.longPress(rows().getChildAt(1));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        EditorScreens.longPress(rows().getChildAt(1));
        shadowOf(controller.get()).clickMenuItem(R.id.menu_item_new_playlist);

        // Removing deletes the song's file from the playlist folder.
        assertFalse(new File(road, removed + ".mp3").exists());
        // After removing, the screen starts itself again; that intent is used to build the
        // refreshed screen.
        Intent restart = shadowOf(controller.get()).getNextStartedActivity();
        controller = Robolectric.buildActivity(PlaylistSongListActivity.class, restart).setup();
        assertEquals(1, rows().getAdapter().getItemCount());
    }

    @Test
    public void theAddItemCopiesThePickedSongIntoThePlaylist() throws Exception {
        shadowOf(controller.get()).clearNextStartedActivities();
        shadowOf(controller.get()).clickMenuItem(R.id.menu_item_new_playlist);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PickSongActivity.class.getName(), intent.getComponent().getClassName());
        controller.pause();

        PickSongActivity pick = Robolectric.buildActivity(PickSongActivity.class, intent).setup().get();
        RecyclerView list = EditorScreens.list(pick, R.id.pick_song_recycler_view);
        // Only Alpha is offered, because a library song whose title Road already has is left out.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        list.getChildAt(0).performClick();
        // After the clicks the pick screen closes and Alpha has been copied into Road.
        assertTrue(pick.isFinishing());
        assertTrue(new File(road, "Alpha.mp3").isFile());

        controller.resume();
        // Resuming the song screen shows the copy as a third row, added last.
        assertEquals(3, rows().getAdapter().getItemCount());
        assertEquals("Alpha", title(2));
        // A single long click is enough here, because delete mode is off.
        rows().getChildAt(2).performLongClick();
        shadowOf(controller.get()).clickMenuItem(R.id.menu_item_new_playlist);
        assertFalse(new File(road, "Alpha.mp3").exists());
        // Removal deletes the copy in Road only; the library file stays.
        assertTrue(alpha.exists());
    }

    /**
     * The song list lives in the activity's fragment container; its handler and runnable are read
     * directly.
     */
    private PlaylistSongListFragment fragment() {
        return (PlaylistSongListFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
    }

    @Test
    public void timesShowMinutesAndSecondsInAHalfHourZone() {
        TimeZone zone = TimeZone.getDefault();
        // Asia/Kolkata has a half-hour offset from UTC. The expected texts are fixed, so the time
        // format must not depend on the zone's offset.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            rows().getChildAt(0).performClick();
            assertEquals("00:01", ((TextView) controller.get().findViewById(R.id.time_view)).getText().toString());
            assertEquals("00:00", ((TextView) controller.get().findViewById(R.id.time_duration)).getText().toString());
        } finally {
            // The previous default zone is put back so later tests are not affected.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void oneSeekBarLoopRunsAndOnlyWhileTheScreenIsShown() {
        PlaylistSongListFragment fragment = fragment();
        rows().getChildAt(0).performClick();
        // The loop runnable posted for the first song is kept to check later that it was taken
        // off.
        Runnable first = fragment.runnable;
        controller.get().findViewById(R.id.next).performClick();
        // After Next, the old runnable is no longer queued and the new one is, so only one loop
        // runs.
        assertFalse(fragment.handler.hasCallbacks(first));
        assertTrue(fragment.handler.hasCallbacks(fragment.runnable));
        controller.pause();
        // Pausing removes the loop; resuming posts it again.
        assertFalse(fragment.handler.hasCallbacks(fragment.runnable));
        controller.resume();
        assertTrue(fragment.handler.hasCallbacks(fragment.runnable));
    }

    @Test
    public void aSongEndingAfterTheScreenIsGoneGivesWayToTheNext() {
        // no playlist plays: Next plays the library's next song, which ends after the screen is left
        controller.get().findViewById(R.id.next).performClick();
        // No playlist is active here, so Next takes the library's next song.
        assertTrue(SongListFragment.mp.isPlaying());
        Song song = PlaylistLab.get(controller.get()).getCurrentSong();
        // The screen is fully destroyed before the song can end.
        controller.pause().stop().destroy();
        // Advancing the main looper by 1500 ms lets the short song finish with no screen left.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        // the next song plays on
        assertTrue(SongListFragment.mp.isPlaying());
        // The current song has changed, so the end of one song started the next.
        assertFalse(song.getPath().equals(PlaylistLab.get(null).getCurrentSong().getPath()));
    }
}
