/*
 * Data holder for one playlist: name, song list, active flag, order index, folder, and a random
 * UUID made at construction, which PlaylistLab uses for lookups.
 */
package young.editor.mediator.Playlist;

import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import young.editor.mediator.Music.Song;

public class Playlist {

    private boolean mActivePlaylist = false;
    private String mPlaylistName = "";
    private List<Song> mSongs = new ArrayList<>();
    /**
     * Starts at 1; PlaylistLab.addPlaylist gives each later playlist the last index plus one.
     */
    private int playlistIndex = 1;
    private UUID mId;
    /**
     * Marked transient, so Java serialization and serializers that honour the modifier skip the
     * view.
     */
    private transient View mView;
    /**
     * Null until setFolderPath runs; NamePlaylistFragment reads null as never saved.
     */
    private File mFolderPath;

    public void setFolderPath(String path)
    {
        mFolderPath = new File(path);
    }
    public File getPlaylistFolder()
    {
        return mFolderPath;
    }
    public Playlist()
    {
        //generates a random ID
        mId = UUID.randomUUID();
    }
    public void setActivePlaylist(boolean active)
    {
        mActivePlaylist = active;
    }
    public boolean getActivePlaylist()
    {
        return mActivePlaylist;
    }
    public View getView()
    {
        return mView;
    }
    public void setIndex(int i)
    {
        playlistIndex = i;
    }
    public int getIndex()
    {
        return playlistIndex;
    }
    public void setView(View v)
    {
        mView = v;
    }
    public List<Song> getPlaylistSongs() { return mSongs; }
    /**
     * Stores the given list itself, so later changes to that list show up in the playlist.
     */
    public void setPlaylistSongs(List<Song> s) { mSongs = s; }
    public UUID getId()
    {
        return mId;
    }
    public String getPlaylistName()
    {
        return mPlaylistName;
    }
    public void setPlaylistName(String s)
    {
        mPlaylistName = s;
    }
}
