/*
 * Lets the user pick a library song and add it to one playlist, chosen by the UUID argument.
 * onCreate loads that playlist. updateUI asks PlaylistLab which songs can still be added and shows
 * them in a RecyclerView whose rows are SongHolder views. A first tap on a row highlights it. A
 * second tap on the same row copies the audio file into the playlist's folder, adds a Song for the
 * copy to the playlist, triggers a media scan and finishes the host activity. The holder and
 * adapter share the selection through selectedPosition, lastView and count, so rebinding keeps the
 * highlight on the right row.
 */
package young.editor.mediator.Music;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import young.editor.mediator.Playlist.Playlist;
import young.editor.mediator.Playlist.PlaylistLab;
import young.editor.mediator.R;

public class PickSongFragment extends Fragment {
    private RecyclerView mPlaylistSongRecyclerView;
    private Button mPlaylistNameButton;
    private List<Song> mSongs;
    private SongAdapter mAdapter;
    /**
     * Key under which newInstance stores the playlist UUID and onCreate reads it back.
     */
    private static final String ARG_PLAYLIST_ID = "music_folder_path";
    private Playlist mPlaylist;
    private String audioFolder;
    /**
     * Set only in the click handler, to the playlist folder path; loadData reads it, so that
     * handler must have run first.
     */
    private String audioFolderPath;
    private String playlistFolderPath;

    private File[] mFolderSongs;
    private List<Song> playlistSongs;
    AdView mAdview;

    View lastView;

    TextView songTitle;
    /**
     * A value of -1 means no row is selected; onBindViewHolder compares each bound position
     * against it.
     */
    int selectedPosition = -1;
    /**
     * Counts taps; once it is above zero, lastView holds a previous row to unhighlight.
     */
    int count = 0;
    List<Playlist> mPlaylists;

    static MediaPlayer mp = new MediaPlayer();

    @Override
    public void onCreate(Bundle savedInstancesState){
        super.onCreate(savedInstancesState);
        setHasOptionsMenu(true);
        mSongs = SongLab.get(getActivity()).getAllSongs();
        MobileAds.initialize(getContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        mPlaylists = PlaylistLab.get(getActivity()).getAllPlaylists();
        // getArguments is non-null only when the fragment was built through newInstance.
        UUID uuid = (UUID) getArguments().getSerializable(ARG_PLAYLIST_ID);
        //create mPlaylist
        mPlaylist = PlaylistLab.get(getActivity()).getPlaylist(uuid);

    }

    public static PickSongFragment newInstance(UUID uuid) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_PLAYLIST_ID, uuid);

        PickSongFragment fragment = new PickSongFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.music_playlist_add_song, container, false);

        mPlaylistSongRecyclerView = (RecyclerView) view.findViewById(R.id.pick_song_recycler_view);
        mPlaylistSongRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mPlaylistSongRecyclerView.setBackgroundColor(Color.WHITE);
        // Alpha 127 of 255 makes the white half transparent; unClickView restores the same style
        // on rows.
        mPlaylistSongRecyclerView.getBackground().setAlpha(127);

        // Runs after the layout manager is set, because it may attach the adapter, and it relies
        // on mPlaylist loaded in onCreate.
        updateUI();

        mAdview = (AdView) view.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdview.loadAd(adRequest);

        mPlaylistNameButton = (Button) view.findViewById(R.id.song_playlist);
        // The label is the add_song string, a space, then the playlist's name.
        mPlaylistNameButton.setText(getString(R.string.add_song) + " " + mPlaylist.getPlaylistName());
        mPlaylistNameButton.setBackgroundColor(Color.BLUE);

        return view;
    }

    @Override
    public void onPause(){
        super.onPause();
        updateUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPlaylistNameButton.setText(getString(R.string.add_song) + " " + mPlaylist.getPlaylistName());
        updateUI();
    }

    /**
     * Builds one Song for each file in the playlist folder. The k == -1 pass is skipped, so each
     * entry is handled once. A null from listFiles, as for a missing folder, yields an empty list.
     */
    private List<Song> loadData(){
        List<Song> songs = new ArrayList<>();
        File audioFolder = new File(audioFolderPath);
        mFolderSongs = audioFolder.listFiles();

        if(mFolderSongs != null) {
            for (int k = -1; k < mFolderSongs.length; k++) {
                if (k != -1) {
                    Song song = new Song();
                    String songPath = mFolderSongs[k].getAbsolutePath();
                    long duration = getDuration(songPath);
                    song.setPath(songPath);
                    song.setDuration(duration);
                    // The title is the file name minus its last four characters, e.g.
                    // "/x/Road/Track.mp3" gives "Track".
                    song.setTitle(songPath.substring(songPath.lastIndexOf("/") + 1, songPath.length() - 4));
                    songs.add(song);
                }
            }
        }
        return songs;
    }

    /**
     * Reads the duration key, which MediaMetadataRetriever reports as milliseconds in a string,
     * releases the retriever, then parses the string to a long.
     */
    private long getDuration(String songpath) {
        MediaMetadataRetriever mMetaRetriever = new MediaMetadataRetriever();
        File songFile = new File(songpath);
        Uri songUri = Uri.fromFile(songFile);
        mMetaRetriever.setDataSource(getContext(), songUri);
        String duration = mMetaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        try {
            mMetaRetriever.release();
        } catch (IOException e) {
        }
        return Long.valueOf(duration);
    }

    /**
     * Reloads the library and returns the songs whose title matches no file title in the playlist
     * folder. Matching is by title only, so two different files both titled "Intro" count as the
     * same song.
     */
    public List<Song> avaiableSongsToAdd(){
        mSongs = SongLab.get(getActivity()).getAllSongs();
        List<Song> songsToAdd = new ArrayList<>();
        List<Song> playlistSongs = loadData();
        List<String> allTitles = new ArrayList<>();
        for(Song song : playlistSongs){ allTitles.add(song.getTitle());}
        for(Song song : mSongs) {if(!allTitles.contains(song.getTitle())){ songsToAdd.add(song);} }

        return songsToAdd;
    }


    /**
     * The first call creates the adapter over the returned list. Later calls only rebind the
     * selected row, so the adapter keeps its first list while the field mSongs, which onClick
     * indexes, is replaced on each call.
     */
    private void updateUI(){

            mSongs = PlaylistLab.get(getActivity()).avaiableSongsToAdd(mPlaylist);

        if(mAdapter == null){
            mAdapter = new SongAdapter(mSongs);
            mPlaylistSongRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyItemChanged(selectedPosition);
        }
    }

    private class SongHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView mTitleTextView;
        private Song mSong;

        public SongHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mTitleTextView = (TextView) itemView.findViewById(R.id.list_item_playlistsong_title_text_view);
        }

        public void bindSong(Song song){

            mSong = song;
            mTitleTextView.setText(mSong.getTitle());

        }

        @Override
        public void onClick(View v){

                // The tapped row is highlighted first. On a second tap of the same row, lastView
                // is this view, so the next step clears the highlight again just before the copy.
                onClickView(v);

                if(count>0){
                    unClickView(lastView);
                }

                // a second click on the selected song adds it to the playlist
                if(selectedPosition == getAdapterPosition()){
                PlaylistLab lab = PlaylistLab.get(getActivity());
                mPlaylists = lab.getAllPlaylists();

                for (Playlist playlist : mPlaylists) {
                    if (playlist.getId().equals(mPlaylist.getId())) {
                        break;
                    }
                }

                // The copy is added below to the list fetched here, which is the one just handed
                // back to setPlaylistSongs.
                playlistSongs = mPlaylist.getPlaylistSongs();
                mPlaylist.setPlaylistSongs(playlistSongs);

                for (Song song : mSongs) {
                    if (song.equals(mSong)) {
                        break;
                    }
                }

                // The song is picked by adapter position from the fragment's mSongs, not from the
                // holder's bound mSong.
                Song song = mSongs.get(getAdapterPosition());
                File source = new File(song.getPath());
                audioFolderPath = mPlaylist.getPlaylistFolder().getAbsolutePath();
                // For folder /x/Road and title Track the target is /x/Road/Track.mp3;
                // FileOutputStream truncates any existing file of that name.
                File target = new File(audioFolderPath + "/" + song.getTitle() + ".mp3");
                // The playlist holds a song for the copy, not the library's song, so removing it
                // from the playlist deletes the copy.
                Song copy = new Song();
                copy.setPath(target.getAbsolutePath());
                copy.setTitle(song.getTitle());
                copy.setDuration(song.getDuration());
                // Added before copying so that a failed copy can undo it by removing the same
                // object at the catch.
                playlistSongs.add(copy);
                Log.d("file name", "File Name: "+ target.getAbsolutePath());
                try {
                    copyFile(source, target);
                } catch (IOException e) {
                    e.printStackTrace();
                    playlistSongs.remove(copy);
                }

                // The activity is finished whether or not the copy succeeded.
                getActivity().finish();
            }
                // Records the tapped row as the selection that the next tap is compared against.
                lastView = v;
                count++;
                selectedPosition = getAdapterPosition();

        }
    }

    /**
     * Copies the whole file through channels, from offset 0 for the source's size, and closes both
     * channels in finally. It then asks the media scanner to index the new file; an IOException
     * reaches the caller and skips the scan.
     */
    public void copyFile(File sourceFile, File destFile) throws IOException {

        FileChannel source = null;
        FileChannel destination = null;
        source = new FileInputStream(sourceFile).getChannel();
        destination = new FileOutputStream(destFile).getChannel();
        try {
            source.transferTo(0, source.size(), destination);
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
        mediaScanner(destFile.getAbsolutePath(),destFile);
    }

    /**
     * Requests indexing twice, by the ACTION_MEDIA_SCANNER_SCAN_FILE broadcast and by
     * MediaScannerConnection.scanFile; the completion callback does nothing. copyFile passes the
     * same file as both arguments.
     */
    public void mediaScanner(String path, File add) {
        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));

        MediaScannerConnection.scanFile(getContext(),
                new String[]{add.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path1, Uri uri) {
                    }
                });
    }

    /**
     * Restores the unselected row style; a null view, as before any earlier tap, is ignored.
     */
    public void unClickView(View view){
        if(view!= null) {
            view.setBackgroundColor(Color.WHITE);
            view.getBackground().setAlpha(127);
            songTitle = ((TextView) view.findViewById(R.id.list_item_playlistsong_title_text_view));
            songTitle.setTypeface(null, Typeface.NORMAL);
            songTitle.setTextColor(Color.BLACK);
        }
    }

    /**
     * Applies the selected style: blue background with bold white title.
     */
    public void onClickView(View view){
        if(view!= null) {
            view.setBackgroundColor(Color.BLUE);
            songTitle = ((TextView) view.findViewById(R.id.list_item_playlistsong_title_text_view));
            songTitle.setTypeface(null, Typeface.BOLD);
            songTitle.setTextColor(Color.WHITE);
        }
    }

    /**
     * Its own mSongs is the list captured at construction and shadows the fragment's field.
     */
    private class SongAdapter extends RecyclerView.Adapter<SongHolder>{
        private List<Song> mSongs;

        public SongAdapter(List<Song> songs){
            mSongs = songs;
        }
        @Override
        public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.playlist_list_item_playlistsong, parent, false);
            return new SongHolder(view);
        }

        @Override
        public void onBindViewHolder(SongHolder holder, int position) {
            Song song = mSongs.get(position);
            // Rows are recycled, so the selected or plain style must be reapplied on every bind,
            // or an old highlight would show on another song.
            if(selectedPosition == position){
                onClickView(holder.itemView);
            } else {
                unClickView(holder.itemView);
            }
            // Stores the row view on the Song so other code holding the Song can reach its current
            // view.
            song.setView(holder.itemView);
            holder.bindSong(song);
        }

        @Override
        public int getItemCount() {
            return mSongs.size();
        }


    }


}
