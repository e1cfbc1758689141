/*
 * Robolectric tests for the playlist list screen. setUp makes MusicPlaylists with the folders Road
 * and Sea, each holding one mp3. The tests cover the following: listing rows, adding a playlist
 * through the name screen, refusing a taken name, surviving recreation, creating the app folder
 * from nothing, deleting by long press, opening through the factory intent, skipping non-song
 * files, and deleting the right row while another plays. The helper rows is also used by
 * PlaylistSongListActivityTest to open a playlist.
 */
package young.editor.mediator.Playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import young.editor.mediator.AppTestState;
import young.editor.mediator.EditorScreens;
import young.editor.mediator.R;
import young.editor.mediator.device.MediaFixtures;

@RunWith(RobolectricTestRunner.class)
public class PlaylistListActivityTest {
    private File playlists;

    @Before
    public void setUp() throws Exception {
        AppTestState.setUp();
        // Each test starts with exactly the two folders Road and Sea, which the row counts below
        // rely on.
        playlists = new File(MediaFixtures.appDir(), "MusicPlaylists");
        MediaFixtures.mp3(new File(playlists, "Road"), "Tune.mp3", 1);
        MediaFixtures.mp3(new File(playlists, "Sea"), "Wave.mp3", 1);
    }

    /**
     * Package-visible so the song list test can click a row of this screen.
     */
    static RecyclerView rows(PlaylistListActivity activity) {
        return EditorScreens.list(activity, R.id.playlist_recycler_view);
    }

    /**
     * Reads only the attached child views, so it reports the rows that were laid out. It returns a
     * set, so row order is ignored.
     */
    private static Set<String> names(RecyclerView list) {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.list_item_playlist_title_text_view))
                    .getText().toString());
        }
        return names;
    }

    /** The add item, then name typed and submitted on NamePlaylistActivity, back on the list. */
    private static void addPlaylist(ActivityController<PlaylistListActivity> controller, String title) {
        // Clearing first makes sure the intent read next comes from this click.
        shadowOf(controller.get()).clearNextStartedActivities();
        shadowOf(controller.get()).clickMenuItem(R.id.menu_item_new_playlist);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(NamePlaylistActivity.class.getName(), intent.getComponent().getClassName());
        // The list screen is paused while the name screen is in front, so resuming it afterwards
        // exercises its refresh on return.
        controller.pause();
        ActivityController<NamePlaylistActivity> name =
                Robolectric.buildActivity(NamePlaylistActivity.class, intent).setup();
        ((EditText) name.get().findViewById(R.id.playlist_title)).setText(title);
        // The name screen is taken through pause, stop and destroy as if the user went back.
        name.get().findViewById(R.id.submit_button).performClick();
        name.pause().stop().destroy();
        List<Playlist> all = PlaylistLab.get(controller.get()).getAllPlaylists();
        // The lab must not hold two equal playlists after any add, including a refused one.
        assertEquals(all.size(), new HashSet<>(all).size());
        // Resuming the list screen is what should bring the new row in.
        controller.resume();
    }

    @Test
    public void listsTheFoldersAndTheAddItemMakesANamedFolder() throws Exception {
        ActivityController<PlaylistListActivity> controller =
                Robolectric.buildActivity(PlaylistListActivity.class).setup();
        assertEquals(new HashSet<>(Arrays.asList("Road", "Sea")), names(rows(controller.get())));
        addPlaylist(controller, "Hills");
        // The new folder is made on disk under MusicPlaylists.
        assertTrue(new File(playlists, "Hills").isDirectory());
        assertEquals(new HashSet<>(Arrays.asList("Road", "Sea", "Hills")), names(rows(controller.get())));
        // a taken name adds no playlist and drops none; turning the phone keeps the list
        addPlaylist(controller, "Road");
        // Adding a taken name leaves exactly three rows.
        assertEquals(3, rows(controller.get()).getChildCount());
        assertEquals(new HashSet<>(Arrays.asList("Road", "Sea", "Hills")), names(rows(controller.get())));
        // recreate rebuilds the activity as a rotation does; the same three names must come back.
        controller.recreate();
        assertEquals(new HashSet<>(Arrays.asList("Road", "Sea", "Hills")), names(rows(controller.get())));

        // a new phone: no VideoAudioEditor folder yet
        try (Stream<Path> all = Files.walk(MediaFixtures.appDir().toPath())) {
            // Reverse order deletes children before their parents, because File.delete fails on a
            // folder that still holds entries.
            all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        // setUp runs again after the wipe, so the lab starts without the old playlists.
        AppTestState.setUp();
        controller = Robolectric.buildActivity(PlaylistListActivity.class).setup();
        addPlaylist(controller, "First");
        // Adding must create the missing parent folders as well as the playlist folder.
        assertTrue(new File(playlists, "First").isDirectory());
        assertEquals(Collections.singleton("First"), names(rows(controller.get())));
    }

    @Test
    public void longPressAndTheMenuItemDeleteAPlaylist() {
        PlaylistListActivity activity = Robolectric.buildActivity(PlaylistListActivity.class).setup().get();
        RecyclerView list = rows(activity);
        // The first row's name is read before deleting, because row order is not fixed.
        String chosen = ((TextView) list.getChildAt(0).findViewById(R.id.list_item_playlist_title_text_view))
                .getText().toString();

        shadowOf(activity).clearNextStartedActivities();
        // A second long press leaves delete mode without opening the playlist.
        EditorScreens.longPress(list.getChildAt(0));
        EditorScreens.longPress(list.getChildAt(0));
        // Neither long press may open the playlist.
        assertNull(shadowOf(activity).getNextStartedActivity());
        EditorScreens.longPress(list.getChildAt(0));
        // With delete mode on, the add menu item deletes the pressed playlist.
        shadowOf(activity).clickMenuItem(R.id.menu_item_new_playlist);

        assertFalse(new File(playlists, chosen).exists());
        // One of the two rows is left, and it is not the deleted one.
        assertEquals(1, names(rows(activity)).size());
        assertFalse(names(rows(activity)).contains(chosen));
    }

    @Test
    public void theFactoryIntentOpensThisScreen() {
        // The UUID passed is random, and the screen still lists both folders.
        Intent intent = PlaylistListActivity.newIntent(RuntimeEnvironment.getApplication(), UUID.randomUUID());
        assertEquals(PlaylistListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, rows(Robolectric.buildActivity(PlaylistListActivity.class, intent).setup().get()).getChildCount());
    }

    @Test
    public void aFileThatIsNoSongIsLeftOutOfItsPlaylist() throws Exception {
        // A text file in Road must not become a song.
        Files.write(new File(playlists, "Road/notes.txt").toPath(), "words".getBytes());
        PlaylistListActivity activity = Robolectric.buildActivity(PlaylistListActivity.class).setup().get();
        assertEquals(2, rows(activity).getChildCount());
        for (Playlist p : PlaylistLab.get(activity).getAllPlaylists()) {
            // Each playlist keeps only its one mp3, so the text file is left out.
            assertEquals(1, p.getPlaylistSongs().size());
        }
    }

    @Test
    public void deleteTakesTheLongPressedRowWhileAnotherPlaysEvenIfItsFolderIsGone() throws Exception {
        PlaylistListActivity activity = Robolectric.buildActivity(PlaylistListActivity.class).setup().get();
        RecyclerView list = rows(activity);
        String playing = ((TextView) list.getChildAt(0).findViewById(R.id.list_item_playlist_title_text_view))
                .getText().toString();
        // Two rows exist, so whichever folder is not in row 0 is the one in row 1 that gets
        // deleted.
        String chosen = playing.equals("Road") ? "Sea" : "Road";
        for (Playlist p : PlaylistLab.get(activity).getAllPlaylists()) {
            // Marks the row-0 playlist as the one playing and every other playlist as not playing.
            p.setActivePlaylist(p.getPlaylistName().equals(playing));
        }
        // the chosen folder was removed by another app; the rows are bound again (a scroll)
        new File(playlists, chosen).listFiles()[0].delete();
        new File(playlists, chosen).delete();
        EditorScreens.longPress(list.getChildAt(1));
        // Rebinding after the long press checks that the chosen row survives a rebind.
        list.getAdapter().notifyDataSetChanged();
        rows(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_item_new_playlist);

        // The playing playlist's folder stays, and it is the only row left.
        assertTrue(new File(playlists, playing).isDirectory());
        assertEquals(Collections.singleton(playing), names(rows(activity)));
    }
}
