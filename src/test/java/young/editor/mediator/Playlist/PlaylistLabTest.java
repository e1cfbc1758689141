/*
 * Tests for PlaylistLab, the shared store of playlists. It is reached through PlaylistLab.get with
 * the application context after AppTestState.setUp resets the app. One test checks which library
 * songs can still be added to a playlist. The other checks how a playlist's position is looked up
 * by folder path.
 */
package young.editor.mediator.Playlist;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import young.editor.mediator.AppTestState;
import young.editor.mediator.Music.Song;

@RunWith(RobolectricTestRunner.class)
public class PlaylistLabTest {

    @Before
    public void setUp() throws Exception {
        AppTestState.setUp();
    }

    /**
     * Builds a song carrying only a title, which is all the "available songs" rule compares.
     */
    private static Song song(String title) {
        Song song = new Song();
        song.setTitle(title);
        return song;
    }

    /**
     * Builds a playlist carrying only a folder path, which is all the position lookup compares.
     */
    private static Playlist playlist(String folder) {
        Playlist playlist = new Playlist();
        playlist.setFolderPath(folder);
        return playlist;
    }

    @Test
    public void songsToAddAreTheLibrarySongsWhoseTitleThePlaylistLacks() throws Exception {
        // The library is read from the Download folder on external storage; titles come from the
        // file names without ".mp3".
        File songs = new File(Environment.getExternalStorageDirectory(), "Download");
        songs.mkdirs();
        for (String name : new String[]{"Alpha.mp3", "Beta.mp3", "Gamma.mp3"}) {
            new File(songs, name).createNewFile();
        }
        Playlist road = new Playlist();
        // "Beta" appears twice and "Other" is not in the library, so duplicates and strangers must
        // not disturb the result.
        road.setPlaylistSongs(new ArrayList<>(Arrays.asList(song("Beta"), song("Other"), song("Beta"))));

        List<String> titles = new ArrayList<>();
        for (Song s : PlaylistLab.get(RuntimeEnvironment.getApplication()).avaiableSongsToAdd(road)) {
            titles.add(s.getTitle());
        }
        // Alpha and Gamma come back in that order; Beta is left out because the playlist already
        // holds that title.
        assertEquals(Arrays.asList("Alpha", "Gamma"), titles);
    }

    @Test
    public void aPlaylistsPositionIsFoundByItsFolder() {
        PlaylistLab lab = PlaylistLab.get(RuntimeEnvironment.getApplication());
        lab.addPlaylist(playlist("/p/Road"));
        lab.addPlaylist(playlist("/p/Sea"));
        lab.addPlaylist(playlist("/p/Hills"));
        // A fresh Playlist with the same folder finds the stored one, so the match is by folder
        // path and not by object.
        assertEquals(0, lab.getPlaylistPositon(playlist("/p/Road")));
        assertEquals(1, lab.getPlaylistPositon(playlist("/p/Sea")));
        assertEquals(2, lab.getPlaylistPositon(playlist("/p/Hills")));
        // The third playlist added sits at position 2 but carries index 3.
        assertEquals(3, lab.getAllPlaylists().get(2).getIndex());
    }
}
