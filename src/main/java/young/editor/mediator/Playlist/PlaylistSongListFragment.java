/*
 * Shows the songs of one playlist in a list and drives a shared MediaPlayer from it, with play,
 * next and back buttons, a seek bar and two time labels. The playlist UUID comes in through the
 * fragment arguments; onCreate and onResume look the playlist up through PlaylistLab and work out
 * which row is playing, and updateUI binds that playlist's songs to a SongAdapter. Its SongHolder
 * rows start playback on tap and toggle a delete mode on long press. Each Song keeps the row view
 * it was last bound to, so the highlight helpers recolor rows straight from currentPosition.
 * playCycle keeps the seek bar and elapsed-time label current through a Handler, the player's
 * completion listener moves on through playNext, and the menu adds songs, deletes the selected
 * one, or opens the visualizer or equalizer screens.
 */
package young.editor.mediator.Playlist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import young.editor.mediator.Music.EqualizerActivity;
import young.editor.mediator.Music.PickSongActivity;
import young.editor.mediator.Music.Song;
import young.editor.mediator.Music.SongLab;
import young.editor.mediator.Music.SongListActivity;
import young.editor.mediator.Music.SongListFragment;
import young.editor.mediator.Music.VisualizerActivity;
import young.editor.mediator.R;

public class PlaylistSongListFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the playlist UUID; onCreate reads it back with
     * getSerializable.
     */
    private static final String ARG_PLAYLIST_ID = "audio_folder";
    private String audioFolderPath;
    private String audioFolder;
    private RecyclerView mPlaylistSongRecyclerView;
    private SongAdapter mAdapter;
    private SongLab mSongLab;
    private File[] mFolderSongs;
    private Button mPlaylistNameButton;
    private TextView mSongName;
    private Button mNextButton;
    private Button mBackButton;
    private Button mPlayButton;
    PlaylistLab mPlaylistLab;
    List<Playlist> mPlaylists = null;
    private Playlist mPlaylist;

    private TextView mSongTime;
    private TextView mSongTimeDuration;
    AdView mAdview;

    MenuItem addDelete;

    List<Song> mSongs;

    UUID playlistId;

    int selectedPosition = -1;
    int songPosition = -1;

    Playlist currentPlaylist;
    /**
     * Static, so every instance shares the player object that SongListFragment.mp referred to when
     * this class was initialized; all play, pause, seek and listener calls here go to that one
     * player.
     */
    public static MediaPlayer mp = SongListFragment.mp;

    Song currentSong;
    Playlist activePlaylist;

    private int mRewardCount;

    SeekBar seekBar;

    /**
     * Created with no Looper argument, so it runs playCycle's posts on the thread that constructed
     * the fragment.
     */
    Handler handler = new Handler();
    Runnable runnable;

    /**
     * True while the list is in delete mode, toggled by long-pressing a row; it decides whether
     * the add/delete menu item removes the selected song or opens the song picker, and whether
     * tapping a row opens the visualizer.
     */
    boolean delete = false;

    private TextView songTitle;

    /**
     * Index in mSongs of the highlighted, playing row, or -1 when nothing is selected; playNext,
     * playBack and the delete action all index mSongs with it.
     */
    int currentPosition = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        mPlaylistLab = new PlaylistLab(getActivity());
        // Initializes the mobile ads SDK before onCreateView requests a banner.
        MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");
        // The entry under ARG_PLAYLIST_ID holds the playlist UUID put there by newInstance.
        playlistId = (UUID) getArguments().getSerializable(ARG_PLAYLIST_ID);
        // Later code dereferences mPlaylist without checks, so the UUID must match a stored
        // playlist.
        mPlaylist = PlaylistLab.get(getActivity()).getPlaylist(playlistId);
        mPlaylists = mPlaylistLab.getAllPlaylists();
        if (mPlaylists.size() == 0) {
            Log.d("PlaylistPaths", "playlisthasnosize: ");
        }
        // currentPosition is filled only when the active playlist is this one; otherwise it stays
        // -1 and no row is highlighted.
        activePlaylist = mPlaylistLab.getActivePlaylist(mPlaylistLab.getAllPlaylists());
        if (activePlaylist != null) {
            Log.d("currentPostion", "Current Postiion: " + currentPosition);
            if (activePlaylist.getId().equals(mPlaylist.getId())) {
                currentPosition = getCurrentSongPosition();
                Log.d("currentPostion", "Current Postiion: " + currentPosition);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the pending seek-bar update so the loop stops while the screen is hidden; onResume
        // restarts it through playCycle.
        handler.removeCallbacks(runnable);
    }

    /**
     * Stores the UUID in the arguments Bundle, which Android keeps when it re-creates the
     * fragment, unlike constructor parameters.
     */
    public static PlaylistSongListFragment newInstance(UUID playlistId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_PLAYLIST_ID, playlistId);
        PlaylistSongListFragment playlistSongListFragment = new PlaylistSongListFragment();
        playlistSongListFragment.setArguments(bundle);
        return playlistSongListFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPlaylistLab = PlaylistLab.get(getActivity());
        // The active playlist and current row are read again because another screen may have
        // changed what is playing while this one was paused.
        currentPlaylist = mPlaylistLab.getActivePlaylist(mPlaylistLab.getAllPlaylists());
        mSongLab = SongLab.get(getActivity());
        activePlaylist = mPlaylistLab.getActivePlaylist(mPlaylistLab.getAllPlaylists());
        if (currentPlaylist != null) {
            currentPosition = getCurrentSongPosition();
        }

        // Rebuilds the adapter from the playlist's current song list, so songs added on the picker
        // screen appear after returning.
        updateUI();

        mPlaylistNameButton.setText(mPlaylist.getPlaylistName());
        // Shows the total length of the player's current track; MediaPlayer reports it in
        // milliseconds, which setTimeView formats.
        setTimeView(mp.getDuration());
        setSongName();
        setPlayButton();
        // The listeners set in onCreateView are set again because the shared player keeps only the
        // latest listener of each kind, and another screen may have replaced them.
        onResumeListeners();
        playCycle();



    }





    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // A saved row index replaces the one onCreate computed, since onActivityCreated runs
            // after onCreate on re-creation.
            currentPosition = savedInstanceState.getInt("current_position");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the highlighted row so onActivityCreated can restore it after the fragment is
        // re-created.
        savedInstanceState.putInt("current_position", currentPosition);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.playlist_songlist_fragment, viewGroup, false);

        mPlaylistSongRecyclerView = view.findViewById(R.id.playlistsong_recycler_view);
        mPlaylistSongRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mPlaylistSongRecyclerView.setBackgroundColor(Color.WHITE);
        // Alpha 127 of 255 makes the white background about half transparent; unClickView uses the
        // same value for rows.
        mPlaylistSongRecyclerView.getBackground().setAlpha(127);


        // Must come after the RecyclerView and its layout manager are set up, since updateUI
        // attaches the adapter to it.
        updateUI();

        mRewardCount = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("reward_count", 0);

        // With 20 or more stored rewards the ad container is emptied; otherwise the banner
        // requests an ad. The count defaults to 0 when never saved, so ads show.
        if (mRewardCount >= 20) {
            LinearLayout layout = view.findViewById(R.id.google_ad);
            if (layout != null) {
                layout.removeAllViews();
            }
        } else {
            mAdview = (AdView) view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdview.loadAd(adRequest);
        }


        mSongName = (TextView) view.findViewById(R.id.song_name);

        setSongName();

        mSongName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // When some playlist is active its screen opens and this one finishes, so the
                // label leads to what is actually playing; with none active the all-songs list
                // opens, titled by the current song or a placeholder string.
                if (activePlaylist != null) {
                    intent = PlaylistSongListActivity.newIntent(getActivity(), activePlaylist.getId());
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    String title;
                    if (currentSong == null) {
                        title = getString(R.string.no_song_title);
                    } else {
                        title = currentSong.getTitle();
                    }
                    intent = SongListActivity.newIntent(getActivity(), title);
                    startActivity(intent);
                }
            }
        });


        mPlaylistNameButton = (Button) view.findViewById(R.id.song_playlist);

        mPlaylistNameButton.setText(mPlaylist.getPlaylistName());

        mPlaylistNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        mSongTime = (TextView) view.findViewById(R.id.time_view);

        mSongTime.setText(R.string.music_time_start);

        mSongTimeDuration = (TextView) view.findViewById(R.id.time_duration);
        mSongTimeDuration.setText(R.string.music_time_start);

        mPlayButton = (Button) view.findViewById(R.id.play);

        setPlayButton();


        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between pause and start; after start the update loop is restarted,
                // because playCycle ends by itself once the player stops playing.
                if (mp.isPlaying()) {
                    mPlayButton.setText(R.string.play_button);
                    mp.pause();
                } else {
                    mp.start();
                    mPlayButton.setText(R.string.pause_button);
                    playCycle();
                }
            }
        });

        mNextButton = (Button) view.findViewById(R.id.next);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNext();
            }
        });

        mBackButton = (Button) view.findViewById(R.id.back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playBack();
            }
        });

        seekBar = (SeekBar) view.findViewById(R.id.seekBar);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only user drags seek the player; progress set by playCycle arrives with fromUser
                // false and is ignored, so it never triggers another seek.
                if (b) {
                    mp.seekTo(i);
                    setTimeDuration(i);

                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The player outlives the fragment, so a callback after detachment returns before
                // touching views.
                if (!isAdded()) return;
                playCycle();
            }
        });

        // When a track ends, playback advances as if Next was pressed; once this screen is gone,
        // the lab plays the next song without touching its views.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (!isAdded()) {
                    PlaylistLab.get(getActivity()).getNextSong(mp);
                    return;
                }
                playNext();
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_playlistsongs, menu);
        // Kept so onLongClick can swap its icon between add and delete.
        addDelete = menu.findItem(R.id.menu_item_new_playlist);
    }


    /**
     * One list row; it keeps the bound Song and handles tap to play and long press to toggle
     * delete mode.
     */
    private class SongHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView mTitleTextView;
        private Song mSong;

        public SongHolder(View itemView) {
            super(itemView);
            itemView.setLongClickable(true);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            mTitleTextView = (TextView) itemView.findViewById(R.id.list_item_playlistsong_title_text_view);
            // songTitle is a shared field that the highlight helpers also overwrite, so it points
            // at whichever row was styled last.
            songTitle = (TextView) itemView.findViewById(R.id.list_item_playlistsong_title_text_view);
        }

        public void bindSong(Song song) {
            mSong = song;
            mTitleTextView.setText(mSong.getTitle());
        }

        /**
         * Makes this row's song the one playing: clears the active flag on the previously active
         * playlist and its songs, resets the old highlight and every bound row, marks this song
         * and this playlist active, highlights the row, starts playback, and opens the visualizer
         * unless delete mode is on.
         */
        @Override
        public void onClick(View v) {
            mPlaylistLab = PlaylistLab.get(getActivity());
            List<Playlist> allPlaylists = mPlaylistLab.getAllPlaylists();
            Playlist activePlaylist = mPlaylistLab.findActivePlaylist(allPlaylists);
            if (activePlaylist != null) {
                activePlaylist.setActivePlaylist(false);
                List<Song> allActiveSongs = activePlaylist.getPlaylistSongs();
                SongLab.get(getActivity()).setAllSongsInactive(allActiveSongs);
            }

            // Skipped when nothing was highlighted, since -1 cannot index mSongs.
            if (currentPosition > -1) {
                mSongs.get(currentPosition).setActiveSong(false);
                setAllUnClickView();
            }

            // The adapter position indexes mSongs directly because updateUI builds the adapter
            // over that same list.
            currentPosition = getAdapterPosition();
            Song currentSong = mSongs.get(currentPosition);
            currentSong.setActiveSong(true);


            // Set after the old playlist was cleared, leaving this playlist the active one that
            // playNext and playBack check.
            mPlaylist.setActivePlaylist(true);
            onClickViewPosition(currentPosition);


            playNewSong(currentSong);

            if (!delete) {
                Intent intent = new Intent(getContext(), VisualizerActivity.class);
                startActivity(intent);
            }

        }

        /**
         * Records the pressed row as the target of the delete action and flips delete mode,
         * swapping the menu icon to match.
         */
        @Override
        public boolean onLongClick(View v) {
            currentPosition = getAdapterPosition();
            if (delete) {
                addDelete.setIcon(getResources().getDrawable(R.drawable.ic_menu_add));
                delete = false;
            } else {
                addDelete.setIcon(getResources().getDrawable(R.drawable.ic_menu_delete));
                delete = true;
            }
            // Entering delete mode leaves the long press unconsumed, so lifting the finger also
            // delivers onClick, which selects this row; leaving it is consumed, so nothing opens.
            return !delete;
        }
    }

    /**
     * Adapter over the song list given at construction; it stores each row view on its Song and
     * highlights the row at currentPosition only when this playlist is the active one.
     */
    private class SongAdapter extends RecyclerView.Adapter<SongHolder> {
        private List<Song> mSongs;

        public SongAdapter(List<Song> songs) {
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

            // Recording the view on the Song lets playNext, playBack and onClickViewPosition
            // recolor the row later without going through the adapter.
            song.setView(holder.itemView);

            if (currentPosition == position) {
                if (mPlaylist != null) {
                    if (activePlaylist != null) {
                        if (activePlaylist.getId().equals(mPlaylist.getId())) {
                            onClickView(holder.itemView);
                        }
                    }
                }
            } else {
                // Non-matching rows are reset because a recycled row view can still carry the blue
                // highlight from an earlier bind.
                unClickView(holder.itemView);
            }
            holder.bindSong(song);
        }

        @Override
        public int getItemCount() {
            return mSongs.size();
        }
    }

    /**
     * Copies the whole source file into destFile through file channels and closes both channels
     * even if the transfer throws, then deletes the source and asks the media scanner to rescan
     * its old path, so the net effect is a move. If opening or transferring throws, the exception
     * propagates before the delete and the source stays.
     */
    public void copyFile(File sourceFile, File destFile) throws IOException {
        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            source.transferTo(0, source.size(), destination);
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
        sourceFile.delete();
        mediaScanner(sourceFile.getAbsolutePath(), sourceFile);
    }

    /**
     * Returns the text after the last slash: "/music/a.mp3" gives "a.mp3"; with no slash
     * lastIndexOf is -1, so the whole path comes back.
     */
    private String getFileName(String path) {
        return path.substring(path.lastIndexOf("/") + 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_new_playlist:
                if (delete) {
                    // Delete mode removes the song at currentPosition, set by the last long press
                    // or tap, from the playlist, writes the list back and deletes its file from
                    // storage, then restarts this screen for the same playlist and finishes the
                    // current one so the list is rebuilt.
                    Song songToBeDeleted = mSongs.get(currentPosition);
                    List<Song> songs = mPlaylist.getPlaylistSongs();
                    songs.remove(songToBeDeleted);
                    mPlaylist.setPlaylistSongs(songs);
                    File file = new File(songToBeDeleted.getPath());
                    file.delete();
                    startActivity(PlaylistSongListActivity.newIntent(getActivity(), playlistId));
                    getActivity().finish();
                } else {
                    startActivity(PickSongActivity.newIntent(getActivity(), mPlaylist.getId()));
                }

                // Each handled item starts its screen and still returns the superclass result.
                return super.onOptionsItemSelected(item);
            case R.id.menu_item_visuaizer:
                startActivity(new Intent(getContext(), VisualizerActivity.class));
                return super.onOptionsItemSelected(item);
            case R.id.menu_item_equalizer_playlist:
                startActivity(new Intent(getContext(), EqualizerActivity.class));
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setPlayButton() {
        if (mp.isPlaying()) {
            mPlayButton.setText(R.string.pause_button);
        } else {
            mPlayButton.setText(R.string.play_button);
        }
    }

    /**
     * Reads the song list from the playlist into mSongs and builds a new adapter over that same
     * list, so adapter positions and mSongs indexes match; the RecyclerView must already exist, so
     * this only works from onCreateView on.
     */
    private void updateUI() {
        mSongs = mPlaylist.getPlaylistSongs();

        mAdapter = null;

        if (mAdapter == null) {
            mAdapter = new SongAdapter(mSongs);
            mPlaylistSongRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyItemChanged(selectedPosition);
        }
    }

    private List<Song> loadData() {
        return mPlaylist.getPlaylistSongs();
    }


    /**
     * Reads the duration metadata, a string in milliseconds, and returns whole seconds: "215400"
     * gives 215. If the file has no duration entry, the null string makes Integer.valueOf throw
     * NumberFormatException.
     */
    private int getDuration(String path) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        File file = new File(path);
        mediaMetadataRetriever.setDataSource(getContext(), Uri.fromFile(file));
        String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
        }
        return (Integer.valueOf(duration)) / 1000;
    }

    /**
     * Highlights the row at position in blue with bold white text through the view stored on its
     * Song; nothing happens for -1 or for a song whose row was never bound.
     */
    public void onClickViewPosition(int position) {
        View viewAtPosition;

        if (position != -1) {
            viewAtPosition = mSongs.get(position).getView();
        } else {
            viewAtPosition = null;
        }

        if (viewAtPosition != null) {
            viewAtPosition.setBackgroundColor(Color.BLUE);
            songTitle = (TextView) viewAtPosition.findViewById(R.id.list_item_playlistsong_title_text_view);
            songTitle.setTypeface(null, Typeface.BOLD);
            songTitle.setTextColor(Color.WHITE);
        }
    }

    /**
     * Reverse of onClickViewPosition: half-transparent white background and normal black text for
     * the row at position.
     */
    public void unClickViewPosition(int position) {
        View viewAtPosition;
        if (position != -1) {
            viewAtPosition = mSongs.get(position).getView();
        } else {
            viewAtPosition = null;
        }
        if (viewAtPosition != null) {
            viewAtPosition.setBackgroundColor(Color.WHITE);
            viewAtPosition.getBackground().setAlpha(127);
            songTitle = (TextView) viewAtPosition.findViewById(R.id.list_item_playlistsong_title_text_view);
            songTitle.setTypeface(null, Typeface.NORMAL);
            songTitle.setTextColor(Color.BLACK);
        }
    }

    /**
     * Resets one row view to the unselected look; null views, from songs never bound, are ignored.
     */
    public void unClickView(View view) {
        if (view != null) {
            view.setBackgroundColor(Color.WHITE);
            view.getBackground().setAlpha(127);
            songTitle = (TextView) view.findViewById(R.id.list_item_playlistsong_title_text_view);
            songTitle.setTypeface(null, Typeface.NORMAL);
            songTitle.setTextColor(Color.BLACK);
        }
    }

    /**
     * Applies the selected look to one row view; null views are ignored.
     */
    public void onClickView(View view) {
        if (view != null) {
            view.setBackgroundColor(Color.BLUE);
            songTitle = (TextView) view.findViewById(R.id.list_item_playlistsong_title_text_view);
            songTitle.setTypeface(null, Typeface.BOLD);
            songTitle.setTextColor(Color.WHITE);
        }
    }


    /**
     * Resets every song row that has been bound, not only the old highlight, so at most one row
     * stays blue after a tap.
     */
    public void setAllUnClickView() {
        for (Song song : mSongs) {
            if (song.getView() != null) {
                unClickView(song.getView());
            }
        }
    }

    /**
     * Reposts itself every 1000 ms only while the player is playing. Once paused or stopped the
     * loop ends by itself, and the play button, onPrepared and onResume start it again. Each call
     * drops the post still pending, so one loop runs; onPause stops it.
     */
    public void playCycle() {
        handler.removeCallbacks(runnable);
        if (mp.isPlaying()) {
            // The maximum is set on each pass so a new track's length is picked up; position and
            // maximum are both milliseconds.
            seekBar.setMax(mp.getDuration());
            seekBar.setProgress(mp.getCurrentPosition());
            setTimeDuration(mp.getCurrentPosition());

            runnable = new Runnable() {

                @Override
                public void run() {
                    // Update seekbar every second
                    playCycle();
                }
            };

            handler.postDelayed(runnable, 1000);

        }
    }


    /**
     * Returns the playing song's index within this playlist as SongLab reports it, or -1 when no
     * playlist or another playlist is active.
     */
    private int getCurrentSongPosition() {
        PlaylistLab playlistLab = PlaylistLab.get(getActivity());
        mPlaylists = playlistLab.getAllPlaylists();
        Playlist activePlaylist = playlistLab.getActivePlaylist(mPlaylists);
        if (activePlaylist != null) {
            if (activePlaylist.getId().equals(mPlaylist.getId())) {
                return SongLab.get(getActivity()).getCurrentSongPosition(mPlaylist.getPlaylistSongs());
            }
        }
        return -1;
    }


    /**
     * Moves playback one song back. When this playlist is the active one and a row is selected,
     * the index steps down with wrap-around, e.g. 0 in a three-song list becomes -1 and then 2,
     * the rows are recolored, the list scrolls there and the song plays. Otherwise PlaylistLab
     * picks the previous song itself and only the labels are refreshed; with this playlist active
     * but currentPosition at -1 nothing happens.
     */
    public void playBack() {
        PlaylistLab playlistLab = PlaylistLab.get(getActivity());
        mPlaylists = playlistLab.getAllPlaylists();
        Playlist activePlaylist = playlistLab.getActivePlaylist(mPlaylists);
        if (activePlaylist != null) {
            if (mPlaylist.getActivePlaylist()) {
                if (currentPosition > -1 && mSongs.size() > 0) {
                    Song song1 = mSongs.get(currentPosition);
                    song1.setActiveSong(false);
                    View viewAtOldPosition = song1.getView();
                    unClickView(viewAtOldPosition);
                    currentPosition--;
                    if (currentPosition == -1) {
                        currentPosition = mSongs.size() - 1;
                    }
                    Song song = mSongs.get(currentPosition);
                    song.setActiveSong(true);

                    mPlaylistSongRecyclerView.smoothScrollToPosition(currentPosition);
                    View viewAtCurrentPosition = song.getView();
                    onClickView(viewAtCurrentPosition);
                    playNewSong(mSongs.get(currentPosition));

                    setSongName();
                }
            } else {
                if (mSongs.size() != 0) {
                    Song song = playlistLab.getPreviousSong(mp);
                    setSongName();
                    setTimeView((int) song.getDuration());
                }

            }
        } else {
            if (mSongs.size() != 0) {
                Song song = playlistLab.getPreviousSong(mp);
                setSongName();
                setTimeView((int) song.getDuration());
            }

        }
    }

    /**
     * Same structure as playBack in the other direction: index 2 in a three-song list becomes 3,
     * equals the size and wraps to 0.
     */
    private void playNext() {
        PlaylistLab playlistLab = PlaylistLab.get(getActivity());
        mPlaylists = playlistLab.getAllPlaylists();
        Playlist activePlaylist = playlistLab.getActivePlaylist(mPlaylists);
        if (activePlaylist != null) {
            if (mPlaylist.getActivePlaylist()) {
                if (currentPosition > -1 && mSongs.size() > 0) {
                    // An index equal to the size, for example after the list shrank, is stepped
                    // back by one and the method re-entered, so 3 in a three-song list becomes 2
                    // and then advances and wraps to 0.
                    if (mSongs.size() != currentPosition) {
                        Song song1 = mSongs.get(currentPosition);
                        song1.setActiveSong(false);
                        View viewAtOldPosition = song1.getView();
                        unClickView(viewAtOldPosition);
                        currentPosition++;
                        if (currentPosition == mSongs.size()) {
                            currentPosition = 0;
                        }
                        Song song = mSongs.get(currentPosition);
                        song.setActiveSong(true);
                        mPlaylistSongRecyclerView.smoothScrollToPosition(currentPosition);
                        View viewAtCurrentPosition = song.getView();
                        onClickView(viewAtCurrentPosition);
                        playNewSong(mSongs.get(currentPosition));
                        setSongName();
                    } else {
                        currentPosition = currentPosition - 1;
                        playNext();
                    }
                }
            } else {
                if (mSongs.size() != 0) {
                    Song song = playlistLab.getNextSong(mp);
                    setSongName();
                    setTimeView((int) song.getDuration());
                }

            }
        } else {
            if (mSongs.size() != 0) {
                Song song = playlistLab.getNextSong(mp);
                setSongName();
                setTimeView((int) song.getDuration());
            }

        }
    }

    /**
     * Hands the song to SongLab to play on the shared player, then restarts the update loop and
     * sizes the seek bar; if the player is not yet playing when playCycle runs, the loop ends at
     * once and the onPrepared listener starts it again.
     */
    private void playNewSong(Song song) {
        SongLab.get(getActivity()).playSong(mp, song);
        playCycle();
        seekBar.setMax(mp.getDuration());
        setTimeView(mp.getDuration());
    }

    /**
     * Returns the last directory name of a path: "/music/rock/a.mp3" is cut to "/music/rock" and
     * gives "rock"; a path with no slash makes substring(0, -1) throw.
     */
    private String getFolderName(String path) {
        String choppedPath = path.substring(0, path.lastIndexOf("/"));
        return choppedPath.substring(choppedPath.lastIndexOf("/") + 1);
    }

    /**
     * The label reads "playlist name: title" when a playlist is active, the all-songs string and
     * title when none is, and the no-song string when PlaylistLab reports no current song.
     */
    private void setSongName() {
        PlaylistLab playlistLab = PlaylistLab.get(getActivity());
        SongLab.get(getActivity());
        currentPlaylist = playlistLab.getActivePlaylist(playlistLab.getAllPlaylists());
        currentSong = playlistLab.getCurrentSong();
        if (currentSong == null) {
            mSongName.setText(getString(R.string.no_song));
        } else if (currentPlaylist == null) {
            mSongName.setText(getString(R.string.all_songs) + " " + currentSong.getTitle());
        } else {
            mSongName.setText(currentPlaylist.getPlaylistName() + ": " + currentSong.getTitle());
        }
    }

    /**
     * Formats milliseconds as minutes and seconds in UTC so the local time zone adds no offset:
     * 185000 gives "03:05". Only the minute field is shown, so 3,700,000 ms (61 min 40 s) shows
     * "01:40".
     */
    public void setTimeView(int duration) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String time = sdf.format(new Date(duration));
        mSongTime.setText(time);
    }

    /**
     * Same formatting for the elapsed-time label, which playCycle and seek-bar drags update.
     */
    public void setTimeDuration(int duration) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String time = sdf.format(new Date(duration));
        mSongTimeDuration.setText(time);
    }

    /**
     * Installs the same prepared and completion listeners as onCreateView; when the fragment is
     * detached, completion still advances through PlaylistLab without touching views.
     */
    public void onResumeListeners() {
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (!isAdded()) return;
                playCycle();
            }
        });

        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (!isAdded()) {
                    PlaylistLab.get(getActivity()).getNextSong(mp);
                    return;
                }
                playNext();
            }
        });
    }

    /**
     * Requests a rescan in two ways, by the media-scan broadcast for path and through
     * MediaScannerConnection for the file's absolute path; copyFile passes the same file both
     * ways, and the completion callback does nothing.
     */
    public void mediaScanner(String path, File file) {
        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        MediaScannerConnection.scanFile(getContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {

            }
        });
    }
}
