/*
 * Data holder for one track: path, title, duration, album, an active flag and the row view last
 * bound to it. Each instance gets a random UUID at construction, so two Songs made for the same
 * file have different ids.
 */
package young.editor.mediator.Music;

import android.view.View;

import java.util.UUID;

public class Song {
    private boolean mActiveSong = false;
    private String mSongPath;
    private String mTitle;
    private UUID mId;
    private long mDuration;
    /**
     * Set by PickSongFragment's adapter to the row currently showing this song.
     */
    private View mView;
    private String mAlbum;

    public void setDuration(long duration){
        mDuration = duration;
    }

    public long getDuration(){ return mDuration;}

    public void setActiveSong(boolean active){
        mActiveSong = active;
    }

    public boolean getActiveSong(){ return mActiveSong;}

    public void setAlbum(String album){
        mAlbum = album;
    }

    public String getAlbum(){
        return mAlbum;
    }


    public Song(){
        mId = UUID.randomUUID();
    }

    public View getView(){
        return mView;
    }

    public void setView(View view){
        mView = view;
    }

    public String getPath(){
        return mSongPath;
    }

    public void setPath(String path){
        mSongPath = path;
    }

    public UUID getId(){
        return mId;
    }

    public String getTitle(){
        return mTitle;
    }

    public void setTitle(String title){
        mTitle = title;
    }

}
