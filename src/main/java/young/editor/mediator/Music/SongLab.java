/*
 * Loads audio tracks from the device's external media store, keeps only those whose file path
 * contains "download" or "Download", and serves them sorted by title through one lazily created
 * shared instance. The navigation methods treat each Song's active flag as a cursor into a
 * caller-supplied list: next and previous clear the flag on the current song and set it on its
 * neighbour, wrapping at either end, while the position and current-song lookups only read the
 * flag. playSong resets a MediaPlayer and starts playback of a song's path.
 */
package young.editor.mediator.Music;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import young.editor.mediator.Playlist.Playlist;

// there should only be one SongLab object
public class SongLab extends AppCompatActivity {
    private Playlist allSongs = new Playlist ();
    private Cursor songCursor;
    private List<Song> mSongs;

    private static SongLab sSongLab;

    static MediaPlayer mp = SongListFragment.mp;

    /**
     * String.compareTo makes the order case-sensitive, so titles starting with an uppercase letter
     * sort before lowercase ones.
     */
    public class ObjectComparator implements Comparator<Song> {
        public int compare(Song left, Song right) {
            return left.getTitle().compareTo(right.getTitle());
        }
    }

    /**
     * With a null context nothing is queried and mSongs stays null.
     */
    public SongLab (Context context) {
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            Uri songUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            if(context != null && songUri != null) {
                // A null projection, selection and sort order requests every column of every row
                // in the provider's default order; loadSongs filters the rows and closes the
                // cursor.
                songCursor = contentResolver.query(songUri, null, null, null, null);
                loadSongs (songCursor);
            }

            ObjectComparator mc = new ObjectComparator();

            // mSongs is non-null here only if loadSongs found at least one row; otherwise an empty
            // list is installed so callers never receive null from a non-null context.
            if(mSongs != null) {
                Collections.sort(mSongs, mc);
            }
            else
            {
                mSongs = new ArrayList<>();
            }
        }
    }

    /**
     * Only the first call's context is used; every later call returns that same instance and
     * ignores its argument.
     */
    public static SongLab get(Context context) {
        if (sSongLab == null) {
            sSongLab = new SongLab(context);
        }

        return sSongLab;
    }

    public void loadSongs(Cursor cursor) {
        // An empty or null cursor leaves mSongs untouched. The constructor then falls back to an
        // empty list.
        if(cursor != null && cursor.moveToFirst()) {
            int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int pathColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int durationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);

            mSongs = new ArrayList<Song>();

            do {
                String songTitle = cursor.getString(titleColumn);
                String songPath = cursor.getString(pathColumn);

                /* only load songs from the download directory. */
                if( (songPath.contains("download")) || (songPath.contains("Download"))){
                    long songDur = cursor.getLong(durationColumn);

                    Song song = new Song();
                    song.setDuration(songDur);
                    song.setPath(songPath);
                    song.setTitle(songTitle);
                    mSongs.add(song);
                }
            }
            while(cursor.moveToNext());

            cursor.close();

            return;
        }
        if (cursor != null) cursor.close();
    }

    public List<Song> getAllSongs() {
        return mSongs;
    }

    public void renameSong (Song song, String newName) {
        song.setTitle(newName);
    }

    /**
     * Linear scan of the loaded songs; returns null when no id matches.
     */
    public Song getSong(UUID id) {
        for(Song song : mSongs) {
            if(song.getId().equals(id)) {
                return song;
            }
        }

        return null;
    }

    public void setAllSongsInactive(List<Song> songList) {
        for (Song song : songList) {
            if(song.getActiveSong()) {
                song.setActiveSong(false);
            }
        }
    }

    /**
     * currentPosition counts songs up to and including the active one, so it ends as the active
     * index plus one, which is the next index. With three songs and index 1 active it ends at 2
     * and picks index 2; with the last song active, or no active song, it equals size and wraps to
     * index 0.
     */
    public Song findNextSong(List<Song> songList) {
        Song nextSong = null;
        int currentPosition = 0;

        for(Song song : songList) {
            currentPosition++;

            if(song.getActiveSong()) {
                song.setActiveSong(false);
                break;
            }
        }

        if(songList.size() > 0) {
            if(currentPosition == songList.size()) {
                nextSong = songList.get(0);
                nextSong.setActiveSong(true);
            }
            else {
                nextSong = songList.get(currentPosition);
                nextSong.setActiveSong(true);
            }
        }

        return nextSong;
    }

    public Song findCurrentSong(List<Song> songList) {
        Song currentSong = null;
        int currentPosition = 0;
        boolean found = false;

        for(Song song : songList) {
            currentPosition++;

            if(song.getActiveSong()) {
                found = true;
                break;
            }
        }

        if(found) {
            // currentPosition was incremented before the check, so subtracting one gives the
            // active song's zero-based index.
            currentSong = songList.get(currentPosition - 1);
        }
        return currentSong;
    }

    /**
     * Marks the first title match active without clearing any other song's flag, then returns its
     * zero-based index, or -1 if no title matches.
     */
    public int getSongPositionFromTitle(String title) {
        int currentPosition = 0;
        boolean found = false;

        for(Song song : mSongs) {
            currentPosition++;

            if(song.getTitle().equals(title)) {
                song.setActiveSong(true);
                found = true;
                break;
            }
        }

        if(!found) {
            currentPosition = -1;
        }
        else {
            currentPosition -= 1;
        }

        return currentPosition;
    }

    /**
     * After the decrement currentPosition is the active index. Index 2 active picks index 1; index
     * 0 active picks the last song. With no active song the loop runs out at size, so index size -
     * 1, also the last song, is chosen.
     */
    public Song findPreviousSong(List<Song> songList) {
        Song prevSong = null;
        int currentPosition = 0;

        for(Song song : songList) {
            currentPosition++;

            if(song.getActiveSong()) {
                song.setActiveSong(false);
                currentPosition -= 1;
                break;
            }
        }

        if(songList.size() > 0) {
            if(currentPosition == 0) {
                prevSong = songList.get(songList.size() - 1);
                prevSong.setActiveSong(true);
            }
            else {
                prevSong = songList.get(currentPosition - 1);
                prevSong.setActiveSong(true);
            }
        }

        return prevSong;
    }

    public int getCurrentSongPosition(List<Song> songList) {
        // Starting at -1 lets the increment before each test yield a zero-based index.
        int currentPosition = -1;
        boolean found = false;

        if(songList != null) {
            for (Song song : songList) {
                currentPosition++;
                if(song.getActiveSong()) {
                    found = true;
                    break;
                }
            }

            if(found) {
                return currentPosition;
            }
        }

        return -1;
    }

    public void playSong (MediaPlayer mp, Song song) {
        String songPath = song.getPath();
        // reset returns the player to its idle state so a new data source can be set; if preparing
        // fails the method returns without starting playback.
        mp.reset();

        try {
            mp.setDataSource(songPath);
            mp.prepare();
        } catch (IOException e) {
            return;
        }

        mp.start();
    }

}
