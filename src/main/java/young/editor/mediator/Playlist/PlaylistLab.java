/*
 * Holds the app's single in-memory list of playlists and answers queries over it: lookup by id,
 * folder path or active flag, position, and which library songs a playlist lacks. Playback
 * navigation goes through the active playlist. getNextSong, getCurrentSong and getPreviousSong
 * each take its songs, or the whole SongLab library when none is active, and let SongLab choose
 * the song. The next and previous calls also play that song.
 */
package young.editor.mediator.Playlist;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import young.editor.mediator.Music.Song;
import young.editor.mediator.Music.SongLab;
import young.editor.mediator.Music.SongListFragment;

// This is a singleton class so we only want one instance of the PlaylistLab

public class PlaylistLab extends AppCompatActivity {

    private List<Playlist> mPlaylists;
    private Playlist mPlaylist, mActivePlaylist;
    /**
     * Copies the reference in SongListFragment.mp once, when this class is initialized; later
     * reassignments there are not seen here.
     */
    static MediaPlayer mp = SongListFragment.mp;
    /**
     * Created on the first get call; every later call returns this same instance.
     */
    private static PlaylistLab sPlaylistLab;
    /**
     * Scratch fields overwritten by each song-navigation call.
     */
    private List<Song> mActiveSongs, mSongs, mPlaylistSongs;

    public static PlaylistLab get(Context context)
    {
        if(sPlaylistLab == null)
        {
            sPlaylistLab = new PlaylistLab(context);
        }
        return sPlaylistLab;
    }
    public PlaylistLab(Context context)
    {
        // This lab is never attached, so SongLab.get(this) below must find the song lab already
        // built with a real context.
        SongLab.get(context);
        loadPlaylists();
        Collections.sort(mPlaylists, new ObjectComparator()); //sorts the list of playlist in alphabetical order
    }
    public void loadPlaylists()
    {
        // Replaces the list with a new empty one; lists handed out earlier by getAllPlaylists keep
        // pointing at the old one.
        mPlaylists = new ArrayList<>();
    }
    public void resetPlaylists()
    {
        mPlaylists = new ArrayList<>();
    }
    public class ObjectComparator implements Comparator<Playlist> {

        @Override
        public int compare(Playlist o, Playlist t1) {
            // String.compareTo is case-sensitive, so "Zoo" sorts before "apple".
            return o.getPlaylistName().compareTo(t1.getPlaylistName());
        }
    }

    public List<Song> avaiableSongsToAdd(Playlist p)
    {
        List<Song> availableSongs;
        Song songToRemove = null;
        // The library list is only read; removals act on the copy in availableSongs.
        mSongs = SongLab.get(this).getAllSongs();
        availableSongs = new ArrayList<>();
        availableSongs.addAll(mSongs);

        List<Song> songs= p.getPlaylistSongs();

        // Matches by title, and each match removes the last remaining available song with that
        // title. Example: library [A, B, C] and playlist [B] give [A, C].
        for (Song s: mSongs)
        {
            for (Song songfromList: songs)
            {
                if (songfromList.getTitle().equals(s.getTitle()))
                {
                    int index = -1;
                    for (Song availableSong : availableSongs)
                    {
                        index++;
                        if (availableSong.getTitle().equals(s.getTitle()))
                        {
                            songToRemove = availableSongs.get(index);
                        }
                    }
                    availableSongs.remove(songToRemove);
                }
            }
        }
        return availableSongs;
    }
    public void addPlaylist(Playlist playlist)
    {
        // Example: if the last entry has index 3, the new playlist gets 4; the first playlist
        // added keeps its default index of 1.
        if (mPlaylists.size() > 0)
        {
            mPlaylist = mPlaylists.get(mPlaylists.size() - 1); //get the last playlist
            playlist.setIndex(mPlaylist.getIndex() + 1); //set the next playlists mIndex variable (index helps us order the playlists from oldest to newests)
        }
        // Appended without a duplicate check; NamePlaylistFragment.save tests contains before
        // calling this.
        mPlaylists.add(playlist);
    }
    public List<Playlist> getAllPlaylists()
    {
        // Returns the live list, so callers that add or remove entries change the lab's state
        // directly.
        return mPlaylists;
    }
    public Playlist getPlaylist(UUID playlistId) {
        for (Playlist playlist : mPlaylists) {
            if (playlist.getId().equals(playlistId)) {
                return playlist;
            }
        }
        return null;
    }
    /**
     * Returns the first active playlist in the given list, or null; findActivePlaylist below does
     * the same.
     */
    public Playlist getActivePlaylist(List<Playlist> playlists)
    {
        for (Playlist p: playlists)
        {
            if (p.getActivePlaylist())
            {
                return p;
            }
        }
        return null;
    }
    public void setAllPlaylistInactive()
    {
        for (Playlist p : mPlaylists)
        {
            if (p.getActivePlaylist())
            {
                // The active playlist's songs are marked inactive through SongLab before its own
                // flag is cleared.
                SongLab.get(this).setAllSongsInactive(p.getPlaylistSongs());
            }
            p.setActivePlaylist(false);
        }
    }
    public Song getNextSong(MediaPlayer mp)
    {
        SongLab songLab = SongLab.get(this);
        Song nextSong = null;
        if (songLab != null)
        {
            // Picks the source list: the active playlist's songs, or the whole library when none
            // is active; the other two navigation methods make the same choice.
            mActivePlaylist = getActivePlaylist(mPlaylists);
            mActiveSongs = null;
            if (mActivePlaylist == null)
            {
                mActiveSongs = songLab.getAllSongs();
            }
            else
            {
                mActiveSongs = mActivePlaylist.getPlaylistSongs();
            }
            nextSong = songLab.findNextSong(mActiveSongs);
            // Plays the chosen song on the caller's player, unlike getCurrentSong, which only
            // looks it up.
            songLab.playSong(mp, nextSong);
        }
        return nextSong;
    }
    public Song getCurrentSong() {
        SongLab songLab = SongLab.get(this);
        Song currentSong = null;
        if (songLab != null)
        {
            mActivePlaylist = getActivePlaylist(mPlaylists);
            mActiveSongs = null;
            if (mActivePlaylist == null)
            {
                mActiveSongs = songLab.getAllSongs();
            }
            else
            {
                mActiveSongs = mActivePlaylist.getPlaylistSongs();
            }
            if (mActiveSongs != null)
            {
                currentSong = songLab.findCurrentSong(mActiveSongs);
            }
        }
        return currentSong;
    }
    public Song getPreviousSong(MediaPlayer mp)
    {
        SongLab songLab = SongLab.get(this);
        Song previousSong = null;
        if (songLab != null)
        {
            mActivePlaylist = getActivePlaylist(mPlaylists);
            mActiveSongs = null;
            if (mActivePlaylist == null)
            {
                mActiveSongs = songLab.getAllSongs();
            }
            else
            {
                mActiveSongs = mActivePlaylist.getPlaylistSongs();
            }
            previousSong = songLab.findPreviousSong(mActiveSongs);
            songLab.playSong(mp, previousSong);
        }
        return previousSong;
    }
    public int getPlaylistPositon(Playlist p)
    {
        int count = 0;
        for (Playlist playlist:mPlaylists)
        {
            count++;
            // Each stored playlist needs a folder here, since equals is called on every folder it
            // passes.
            if (playlist.getPlaylistFolder().equals(p.getPlaylistFolder()))
            {
                break;
            }
        }
        // Gives the zero-based position of the first playlist whose folder equals p's: a match at
        // the third entry leaves count 3 and returns 2. With no match the loop runs out and the
        // result is size minus one.
        count--;
        return count;
    }
    public boolean containsPlaylistPath(String s)
    {
        boolean containsPath = false;
        for (Playlist p: mPlaylists)
        {
            if (p.getPlaylistFolder() != null)
            {
                // Compares absolute path strings exactly, so the caller must pass an absolute path
                // in the same form.
                if (p.getPlaylistFolder().getAbsolutePath().equals(s))
                {
                    containsPath = true;
                    break;
                }
            }

        }
        return containsPath;
    }
    public Playlist findActivePlaylist(List<Playlist> playlists)
    {
        Playlist currentPlaylist = null;
        for (Playlist p: playlists)
        {
            if (p.getActivePlaylist() == true) {
                currentPlaylist = p;
                break;
            }
        }
        return currentPlaylist;
    }
}
