/*
 * Lists the device's songs in a RecyclerView and drives the one static MediaPlayer: tapping a row
 * plays that song, and next, back and track completion step through either the full list or the
 * active playlist held by PlaylistLab. In all-songs mode currentPosition indexes mSongs, and each
 * Song keeps its bound row view so that highlighting can be changed without going through the
 * adapter. While the player is playing, a Handler loop re-posts itself every second to move the
 * seek bar and the elapsed-time label. A long press starts a multi-select delete mode; the
 * options-menu item then deletes the chosen files, rescans them and restarts the screen. The
 * player is also paused and resumed around phone calls, and banner ads are loaded unless a stored
 * reward count has reached 20. onCreateView must run before onResume, because onResume uses the
 * adapter and the views it creates.
 */
package young.editor.mediator.Music;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.method.LinkMovementMethod;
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
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import young.editor.mediator.Playlist.Playlist;
import young.editor.mediator.Playlist.PlaylistLab;
import young.editor.mediator.Playlist.PlaylistListActivity;
import young.editor.mediator.Playlist.PlaylistSongListActivity;
import young.editor.mediator.R;
import young.editor.mediator.SocialMedia.SearchActivity;
import young.editor.mediator.VideoPlaylists.VideoPlaylistsActivity;

public class SongListFragment extends Fragment implements RewardedVideoAdListener {

    /**
     * Request code passed to startActivityForResult when the options item opens SearchActivity
     * outside delete mode.
     */
    public static final int ACTIVITY_RECORD_SOUND = 123;
    /**
     * Being static, the player and the listeners set on it are shared by every instance of this
     * fragment; onCreateView and onResumeListeners each replace its completion listener, so
     * callbacks go to whichever fragment set it last.
     */
    public static MediaPlayer mp = new MediaPlayer();
    private static final String ARG_SONG_NAME = "song_id";
    private static final String SAVED_MEDIAPLAYER = "mediaplayer";
    static PlaylistLab mPlaylistLab;
    private RecyclerView mSongRecyclerView;
    private SongAdapter mAdapter;
    private Button mVideoButton;
    Button mDialogCancel;
    TextView mPrivacyPolicy, mRemoveAds;
    private Button mSongButton;
    TextView mSongName;
    private Button mPlayButton;
    private Button mNextButton;
    private Button mBackButton;
    Runnable runnable;
    Handler handler;
    SeekBar seekBar;
    private TextView mSongTime;
    private TextView mSongTimeDuration;
    private Button mPlaylistButton;
    boolean next = false;
    boolean back = false;
    /**
     * True while rows are being picked for deletion. Long presses and the delete menu item toggle
     * it, and it changes what a row tap does and which menu icon is shown.
     */
    boolean delete;
    int count = 0;
    MenuItem addDelete;
    Playlist currentPlaylist;
    Song currentSong;
    SongLab mSongLab;
    List<Playlist> mPlaylists;
    List<Song> mSongs;
    /**
     * Index into mSongs of the active song in all-songs mode; -1 means no song is selected, and
     * next and back then do nothing.
     */
    int currentPosition = -1;
    int lastPosition = -1;
    String songName;
    private TextView songTitle;
    View lastView;
    Dialog dialog;
    /**
     * Kept in step with mListDeletePaths: a row's position and its file path are added or removed
     * together.
     */
    ArrayList<Integer> mListDeleteViewsPosition;
    ArrayList<String> mListDeletePaths;
    private int mRewardCount;
    private RewardedVideoAd mRewardedVideoAd;
    AdView mAdview;
    /**
     * Counts finished media scans after a delete; the screen restarts once it equals the number of
     * deleted paths.
     */
    int deleteCount = 0;

    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    /**
     * Set only when a ringing or off-hook call paused a playing track, so that a track the user
     * paused is not restarted when the call ends.
     */
    private boolean isPauseInCall = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // updateUI later replaces this with the instance from SongLab.get.
        mSongLab = new SongLab(getActivity());
        mPlaylistLab = PlaylistLab.get(getActivity());
        mPlaylists = mPlaylistLab.getAllPlaylists();
        delete = false;
        currentPosition = -1;
        handler = new Handler();
        mListDeleteViewsPosition = new ArrayList<>();
        mListDeletePaths = new ArrayList<>();
        // Arguments are absent when the fragment is built without newInstance; songName then stays
        // null and setSongName can show the no-song text.
        if (getArguments() != null) {
            songName = getArguments()
                    .getString(ARG_SONG_NAME);
        } else {
            songName = null;
        }

        // Initializes the Mobile Ads SDK before onCreateView requests a banner.
        MobileAds.initialize(getContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        // Restores the row index saved under current_position; onResume recomputes it when no
        // playlist is active.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("current_position");
        }

    }

    /**
     * The song name travels in the arguments under ARG_SONG_NAME. onCreate reads it back, and it
     * becomes null when no arguments are set.
     */
    public static SongListFragment newInstance(String songName){
        Bundle args = new Bundle();
        args.putString(ARG_SONG_NAME, songName);

        SongListFragment fragment = new SongListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        PlaylistLab pl = PlaylistLab.get(getActivity());
        // With a playlist active, the saved currentPosition is kept; otherwise it is taken again
        // from SongLab's record of the current song.
        currentPlaylist = pl.getActivePlaylist(pl.getAllPlaylists());
        if (currentPlaylist == null) {
            currentPosition = mSongLab.getCurrentSongPosition(mSongLab.getAllSongs());
        }

        // mAdapter is created by updateUI inside onCreateView, which runs before onResume, so it
        // is not null here.
        mAdapter.notifyDataSetChanged();
        setSongName();
        setPlayButton();
        // The player's duration is in milliseconds, and setTimeView formats it as mm:ss.
        setTimeView(mp.getDuration());
        // Re-registers the prepared, completion and seek-bar listeners on the shared player each
        // time this fragment resumes.
        onResumeListeners();
        // Restarts the progress loop, which stops whenever the player is not playing.
        playCycle();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back both in onCreate and in onActivityCreated.
        outState.putInt("current_position", currentPosition);
        //no need to save playlist here or active song because it will go to onResume() and restore data there
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {

            currentPosition = savedInstanceState.getInt("current_position");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.music_list_fragment, container, false);

        //SONG RECYCLE VIEW
        mSongRecyclerView = (RecyclerView) v
                .findViewById(R.id.song_recycler_view);
        mSongRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSongRecyclerView.setBackgroundColor(Color.WHITE);
        // An alpha of 127 out of 255 makes the white list background about half transparent.
        mSongRecyclerView.getBackground().setAlpha(127);
        updateUI();

        // reward_count is read from the default shared preferences: at 20 or more the ad container
        // is emptied and no ad is requested; below 20 a banner request is loaded.
        mRewardCount = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getInt("reward_count", 0);
        if (mRewardCount >= 20) {
            LinearLayout adContainer = (LinearLayout) v.findViewById(R.id.google_ad);
            if(adContainer != null){
                adContainer.removeAllViews();
            }
        } else {

            mAdview = (AdView) v.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdview.loadAd(adRequest);
        }

        mVideoButton = (Button) v.findViewById(R.id.video_editor);
        mVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The folders on external storage are created before the video playlists screen
                // opens.
                makeDefaultStorageFolders();
                Intent intent = new Intent(getContext(), VideoPlaylistsActivity.class);
                startActivity(intent);
            }
        });

        mSongName = (TextView) v.findViewById(R.id.song_name);
        setSongName();

        mSongName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the song name opens the active playlist's song list; in all-songs mode
                // it does nothing.
                if (currentPlaylist != null){
                    Intent intent = PlaylistSongListActivity
                            .newIntent(getActivity(), currentPlaylist.getId());
                    startActivity(intent);
                }
            }
        });

        TextView textView = (TextView) v.findViewById(R.id.textView);
        // LinkMovementMethod makes the links in this text view respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        mRemoveAds = (TextView) v.findViewById(R.id.remove_ads);
        mRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(getContext(), RemoveAdsActivity.class);
                startActivity(intent);
            }
        });

        mSongTime = (TextView) v.findViewById(R.id.time_view);
        mSongTime.setText(R.string.music_time_start);

        mSongTimeDuration = (TextView) v.findViewById(R.id.time_duration);
        mSongTimeDuration.setText(R.string.music_time_start);

        mPlaylistButton = (Button) v.findViewById(R.id.song_playlist);
        mPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PlaylistListActivity.class);
                startActivity(intent);
            }
        });

        mPlayButton = (Button) v.findViewById(R.id.play);
        setPlayButton();
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles play and pause. After a start, playCycle must be called again because
                // the loop ended when the player stopped.
                if(mp.isPlaying()){
                    mPlayButton.setText(R.string.play_button);
                    mp.pause();
                }else{
                    mp.start();
                    mPlayButton.setText(R.string.pause_button);
                    playCycle();
                }
            }
        });

        mNextButton = (Button) v.findViewById(R.id.next);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playNext();
            }
        });

        mBackButton = (Button) v.findViewById(R.id.back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playBack();
            }
        });

        seekBar = (SeekBar) v.findViewById(R.id.seekBar);
        PlaylistLab pl = PlaylistLab.get(getActivity());
        mPlaylists = pl.getAllPlaylists();
        pl.getActivePlaylist(mPlaylists);
        // The maximum is the track length in milliseconds, so progress values are player
        // positions; playCycle sets it again on every tick.
        seekBar.setMax(mp.getDuration());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
                // Only user drags seek the player; the loop's own setProgress calls report
                // fromUser as false and so do not cause a seek.
                if (fromUser) {
                    mp.seekTo(position);
                    setTimeDuration(position);
                }


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //SETS THE MUSIC TO PLAY NEXT ON END
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // When the fragment is no longer attached, the UI-updating playNext is skipped and
                // PlaylistLab advances the player directly.
                if (!isAdded()) {
                    PlaylistLab.get(getActivity()).getNextSong(mp);
                    return;
                }
                playNext();
            }
        });

        //PHONE CALL PAUSE AND RESUME MEDIA PLAYER ON PHONE STATE
        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.
                TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    // IDLE resumes only a track this listener paused; OFFHOOK and RINGING share
                    // one branch that pauses a track that is playing.
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE:
                            // The flag is set when ringing or off-hook paused the player. The
                            // next idle state clears it and starts the player if it is stopped.
                            if (mp != null && isPauseInCall) {
                                isPauseInCall = false;
                                if (!mp.isPlaying()) {
                                    mp.start();
                                }
                            }
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                        case TelephonyManager.CALL_STATE_RINGING:
                            if (mp != null) {
                                if (mp.isPlaying()) {
                                    mp.pause();
                                    isPauseInCall = true;
                                }
                            }
                            break;
                    }
                }
            };
            // Register the listener with the telephony manager
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            } else {
                mp.pause();
            }
        }

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Works out the current song and builds the header label. A position found in the all-songs
     * list overrides the playlist's current song. Labels: no song and no name gives the no-song
     * text; no song but a name gives the all-songs text plus that name and looks the position up
     * by title; no playlist gives the all-songs text plus the title; otherwise the playlist name,
     * a colon and the title, e.g. playlist Gym with path /music/run.mp3 gives "Gym: run". mSongs
     * must already be loaded, which is why onCreateView calls updateUI first.
     */
    private void setSongName() {
        PlaylistLab pl = PlaylistLab.get(getActivity());
        Log.d("Playlists", "Playlists size: " + pl.getAllPlaylists().size());
        currentPlaylist = pl.getActivePlaylist(pl.getAllPlaylists());
        currentSong = pl.getCurrentSong();
        currentPosition = mSongLab.getCurrentSongPosition(mSongs);

        if (currentPosition > -1) {
            currentSong = mSongs.get(currentPosition);
            songName = currentSong.getTitle();
        }

        if (currentSong == null) {
            if (songName != null){
                mSongName.setText(getString(R.string.all_songs)
                        + " " + songName);
                currentPosition = mSongLab.getSongPositionFromTitle(songName);
            } else {
                mSongName.setText(getString(R.string.no_song));
            }
        } else if (currentPlaylist == null) {
            mSongName.setText(getString(R.string.all_songs)
                    + " " + getSongTitle(currentSong.getPath()));
        } else {
            mSongName.setText(currentPlaylist.getPlaylistName()
                    + ": " + getSongTitle(currentSong.getPath()));
        }
    }

    //UPDATE THE RECYCLE VIEW
    private void updateUI() {
        // Reloads the song list from SongLab; the adapter is built only once, on the list present
        // at that first call.
        mSongLab = SongLab.get(getActivity());
        mSongs = mSongLab.getAllSongs();
        // Scrolls to the active row so it is on screen after a reload.
        if (currentPosition > -1) {
            mSongRecyclerView.smoothScrollToPosition(currentPosition);
        }
        if (mAdapter == null) {
            mAdapter = new SongAdapter(mSongs);
            mSongRecyclerView.setAdapter(mAdapter);

        } else {
            // Later calls refresh only the active row rather than the whole list.
            mAdapter.notifyItemChanged(currentPosition);
        }
    }

    private void setPlayButton() {
        // Makes the button label match the player, which may have changed state while this screen
        // was away.
        if (mp.isPlaying()) {
            mPlayButton.setText(R.string.pause_button);
        } else {
            mPlayButton.setText(R.string.play_button);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.song_list_menu, menu);
        // Kept so the item's icon can switch between add and delete as delete mode is entered and
        // left.
        addDelete = menu.findItem(R.id.menu_delete_record);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_delete_record:
                // The same menu item has two roles: in delete mode it deletes every selected file,
                // otherwise it opens SearchActivity for a result.
                if(delete) {
                    if (mListDeletePaths != null) {
                        for (String s : mListDeletePaths) {
                            File f = new File(s);
                            f.delete();

                            // The scan broadcast and the scanFile call below both ask the media
                            // store to notice that the file has been removed.
                            getContext().sendBroadcast(new Intent(Intent
                                    .ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(s))));

                            // The last scan callback closes every activity in the task and starts
                            // SongListActivity afresh. That way the list is rebuilt without the
                            // deleted files.
                            MediaScannerConnection.scanFile(getContext(), new String[]{f
                                            .getAbsolutePath()},
                                    null, new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                            // Runs on a binder thread, maybe after the
                                            // screen has closed.
                                            final Activity activity = getActivity();
                                            if (activity == null) return;
                                            activity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    // Each finished scan adds one to the counter on the
                                                    // UI thread; only the last one restarts the screen.
                                                    // With three selected files, the first two callbacks
                                                    // return early and the third restarts.
                                                    if (++deleteCount != mListDeletePaths
                                                            .size()) return;
                                                    Intent intent = new Intent(activity,
                                                            SongListActivity.class);
                                                    activity.finishAffinity();
                                                    activity.startActivity(intent);

                                                    updateUI();
                                                    Toast.makeText(activity, R.string
                                                            .restart_app, Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    });
                        }
                    }
                // The icon and flag are reset as soon as the scans have been requested, before any
                // scan callback arrives.
                addDelete.setIcon(getResources().getDrawable(R.drawable.ic_menu_add));
                delete = false;
                }
                else{
                        Intent intent = new Intent(getContext(), SearchActivity.class);
                        startActivityForResult(intent, ACTIVITY_RECORD_SOUND);
                    }
                return super.onOptionsItemSelected(item);
            case R.id.menu_item_equalizer_playlist:
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                startActivity(intent);
                return super.onOptionsItemSelected(item);
            case R.id.menu_item_visuaizer:

               // The visualizer is given the current song's path when there is one, otherwise it
               // opens without a song.
               if (currentSong != null) {
                   intent = VisualizerActivity.newIntent(getContext(), currentSong.getPath());
                   startActivity(intent);
               }else{
                   intent = new Intent(getContext(), VisualizerActivity.class);
                   startActivity(intent);
               }
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //MUSIC PLAYER (CYCLE)/////////////////////////////////////////////////////////
    public void playCycle(){
        if(mp.isPlaying()){
            seekBar.setMax(mp.getDuration());
            seekBar.setProgress(mp.getCurrentPosition());
            setTimeDuration(mp.getCurrentPosition());

            runnable = new Runnable() {
                @Override
                public void run() {
                    playCycle();
                }
            };
            handler.postDelayed(runnable, 1000);
        }
    }

    //PLAY PREVIOUS PLAYLIST OR SONG
    public void playBack(){
        // The next two lines choose the mode: if PlaylistLab reports no active playlist, back
        // steps through mSongs; otherwise PlaylistLab chooses the previous song for the player.
        PlaylistLab pl = PlaylistLab.get(getActivity());
        mPlaylists = pl.getAllPlaylists();
        Playlist activePlaylist = pl.getActivePlaylist(mPlaylists);

        if(activePlaylist == null){
            // Stepping back from index 0 wraps to the last song: with 5 songs, 0 becomes -1 and
            // then 4. The old row is un-highlighted and marked inactive before the index moves, so
            // only one song stays active.
            if(currentPosition > -1){
                Song song = mSongs.get(currentPosition);
                song.setActiveSong(false);
                unClickView(song.getView());
                currentPosition--;
                if(currentPosition == -1){
                    currentPosition = mSongs.size() - 1;
                }
                song = mSongs.get(currentPosition);
                song.setActiveSong(true);
                mSongRecyclerView.smoothScrollToPosition(currentPosition);
                onClickView(mSongs.get(currentPosition).getView());
                playNewSong(mSongs.get(currentPosition));
                setSongName();
            }
        }else{
            // The returned song's duration goes to the duration label, and the header is rebuilt
            // from PlaylistLab's new current song.
            Song song = pl.getPreviousSong(mp);
            setTimeView((int) song.getDuration());
            setSongName();
        }
    }

    //PLAY NEXT PLAYLIST OR SONG
    private void playNext(){
        // Mirrors playBack, stepping forward instead; it is also called from the completion
        // listeners, so a finished track moves on to the next one.
        PlaylistLab pl = PlaylistLab.get(getActivity());
        mPlaylists = pl.getAllPlaylists();
        Playlist activePlaylist = pl.getActivePlaylist(mPlaylists);

        if(activePlaylist == null){
            if(currentPosition > -1){
                Song song = mSongs.get(currentPosition);
                song.setActiveSong(false);
                unClickView(song.getView());
                // Stepping past the end wraps to the start: with 5 songs, index 4 becomes 5, which
                // equals the size and is reset to 0.
                currentPosition++;
                if(currentPosition == mSongs.size()){
                    currentPosition = 0;
                }
                song = mSongs.get(currentPosition);
                song.setActiveSong(true);
                mSongRecyclerView.smoothScrollToPosition(currentPosition);
                onClickView(song.getView());
                playNewSong(mSongs.get(currentPosition));
                setSongName();
            }
        }else{
            Song song = pl.getNextSong(mp);
            setTimeView((int) song.getDuration());
            setSongName();
        }
    }

    //PLAYS SONG
    public void playNewSong(Song song){
        mSongLab.playSong(mp, song);
        playCycle();
        setTimeView(mp.getDuration());
        setSongName();
    }

    //TIME SETUP////////////////////////////////////////////////////////////////
    public void setTimeView(int time) {
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        mSongTime.setText(sdf.format(new Date(time)));
    }

    /**
     * Same mm:ss formatting as setTimeView, but for the second label, which receives the playback
     * position from the seek bar and the progress loop.
     */
    public void setTimeDuration(int time) {
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        mSongTimeDuration.setText(sdf.format(new Date(time)));
    }

    //SETUP BUTTON CLICK LISTENERS//////////////////////////////////////////////
    //RESET BACKGROUND COLOR TO ORIGINAL
    public void unClickView(View view){
        // Resets a row to the unselected look: half-transparent white with a normal black title. A
        // null view, such as a song whose row is not bound, is ignored.
        if(view != null){
            view.setBackgroundColor(Color.WHITE);
            view.getBackground().setAlpha(127);
            songTitle = (TextView) view.findViewById(R.id.list_item_song_title_text_view);
            if(songTitle != null){
                songTitle.setTypeface(null, Typeface.NORMAL);
                songTitle.setTextColor(Color.BLACK);
            }
        }
    }

    //SETS NEW VIEW BACKGROUND COLOR
    public void onClickView(View thisView){
        // Highlights a row for both the playing song and delete selection: solid blue with a bold
        // white title.
        if(thisView != null){
            thisView.setBackgroundColor(Color.BLUE);
            songTitle = (TextView) thisView.findViewById(R.id.list_item_song_title_text_view);
            if(songTitle != null){
                songTitle.setTypeface(null, Typeface.BOLD);
                songTitle.setTextColor(Color.WHITE);
            }
        }
    }

    public void onResumeListeners(){
        //SETS THE MAX TIME ON SEEK BAR
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Called when a track has been prepared; the loop only starts if the player is
                // already playing at that point.
                playCycle();
            }
        });

        //SETS THE MUSIC TO PLAY NEXT ON END
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (!isAdded()) {
                    PlaylistLab.get(getActivity()).getNextSong(mp);
                    return;
                }
                // Same completion rule as the listener set in onCreateView; setting it here again
                // makes the resumed fragment the one that handles it.
                playNext();
            }
        });

        //SEEK BAR
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
                if (fromUser) {
                    mp.seekTo(position);
                    setTimeDuration(position);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    //ADAPTER AND HOLDER/////////////////////////////////
    private class SongHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener{

        private TextView mTitleTextView;
        private Song mSong;

        public SongHolder(View itemView) {

            super(itemView);

            // Long clicks start or end delete mode; ordinary clicks either play a song or toggle
            // its delete selection.
            itemView.setLongClickable(true);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            mTitleTextView = (TextView) itemView.findViewById(R.id.list_item_song_title_text_view);
        }

        //BIND SONG TO VIEW
        public void bindSong(Song song){
            mSong = song;
            mTitleTextView.setText(getSongTitle(mSong.getPath()));
            // When one of these flags is set, the row at currentPosition is highlighted and both
            // flags are cleared.
            if(next || back){

                onClickView(mSongs.get(currentPosition).getView());

                next = false;
                back = false;
            }
        }

        //SINGLE CLICK
        @Override
        public void onClick(View thisView){
            if (delete){
                // Toggles this row's selection. Integer.valueOf makes remove drop the matching
                // position value rather than the element at that index.
                if (mListDeleteViewsPosition.contains(getAdapterPosition())){
                    unClickView(thisView);
                    mListDeleteViewsPosition.remove(Integer.valueOf(getAdapterPosition()));
                    mListDeletePaths.remove(mSongs.get(getAdapterPosition()).getPath());
                } else {
                    onClickView(thisView);
                    mListDeleteViewsPosition.add(getAdapterPosition());
                    mListDeletePaths.add(mSongs.get(getAdapterPosition()).getPath());
                }
            } else {
                // A normal tap clears any selection left over from delete mode before playing.
                if (mListDeleteViewsPosition.size() != 0){
                    setAllUnClickView();
                    mListDeleteViewsPosition = new ArrayList<>();
                    mListDeletePaths = new ArrayList<>();
                }

                PlaylistLab pl = PlaylistLab.get(getActivity());
                // Making every playlist inactive puts playback into all-songs mode, so next and
                // back then step through mSongs.
                pl.setAllPlaylistInactive();

                // The previously active song is un-highlighted and marked inactive before the
                // tapped song takes over.
                if(currentPosition >= 0){
                    Song song = mSongs.get(currentPosition);
                    unClickView(song.getView());
                    song.setActiveSong(false);
                    lastPosition = currentPosition;

                }

                currentPosition = getAdapterPosition();
                Song song = mSongs.get(currentPosition);
                song.setActiveSong(true);
                playNewSong(song);
                lastView = thisView;
                onClickView(lastView);

                count++;

                //GO TO VISUALIZER
                Intent intent = new Intent(getContext(), VisualizerActivity.class);
                startActivity(intent);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // The pressed row becomes currentPosition even when this press ends delete mode.
            currentPosition = getAdapterPosition();
            // A long press while already in delete mode clears every selection and leaves the
            // mode.
            if(delete){
                setAllUnClickView();
                mListDeletePaths = new ArrayList<>();
                mListDeleteViewsPosition = new ArrayList<>();
                addDelete.setIcon(getResources().getDrawable(R.drawable.ic_menu_add));
                delete = false;
                return true;
            }
            // Otherwise delete mode starts with only this row selected.
            setAllUnClickView();
            onClickView(view);
            mListDeletePaths.add(mSongs.get(currentPosition).getPath());
            mListDeleteViewsPosition.add(getAdapterPosition());
            addDelete.setIcon(getResources().getDrawable(R.drawable.ic_menu_delete));
            delete = true;

            return true;
        }
    }

    private class SongAdapter extends RecyclerView.Adapter<SongHolder>{

        private List<Song> mSongs;

        public SongAdapter(List<Song> songs){

            mSongs = songs;

        }

        @Override
        public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater
                    .inflate(R.layout.music_list_item_song, parent, false);
            return new SongHolder(view);
        }

        @Override
        public void onBindViewHolder(SongHolder holder, int position) {

            Song song = mSongs.get(position);
            // The row view is stored on the Song so that next, back and taps can recolour it
            // directly; a recycled row is taken from the song it showed before.
            if (holder.mSong != null) holder.mSong.setView(null);
            song.setView(holder.itemView);

            if (delete){
                if (mListDeleteViewsPosition.contains(position)){
                    onClickView(holder.itemView);
                }
                else {
                    unClickView(holder.itemView);
                }
            }
            else {
                if (currentPosition == position && currentPlaylist == null) {
                    onClickView(holder.itemView);
                } else {
                    unClickView(holder.itemView);
                }
            }
            // Bound after the colouring so that bindSong's next/back highlight comes last.
            holder.bindSong(song);

        }

        @Override
        public int getItemCount() {
            return mSongs.size();
        }
    }

    //SET ALL VIEWS BACKGROUND TO DEFAULT
    public void setAllUnClickView(){
        // Only songs that currently hold a bound row view are reset; the others are recoloured
        // when they are bound.
        for(Song song : mSongs){
            if(song.getView() != null){
                unClickView(song.getView());
            }
        }
    }

    //MAKE NEW FOLDERS ON PHONE SD CARD ROOT FOR VIDEOS AND AUDIO FILES
    public void makeDefaultStorageFolders(){

        // create a File object for the parent directory
        File videoAudioDirectory = new File(Environment
                .getExternalStorageDirectory() + "/VideoAudioEditor");
        // have the object build the directory structure, if needed.
        if (!videoAudioDirectory.exists()) {
            videoAudioDirectory.mkdir();
        }

        File videoss = new File(Environment
                .getExternalStorageDirectory() + "/VideoAudioEditor/Video");
        // have the object build the directory structure, if needed.
        if (!videoss.exists()) {
            videoss.mkdir();
        }

        File audioss = new File(Environment
                .getExternalStorageDirectory() + "/VideoAudioEditor/Audio");
        // have the object build the directory structure, if needed.
        if (!audioss.exists()) {
            audioss.mkdir();
        }

        File playlists = new File(Environment
                .getExternalStorageDirectory() + "/VideoAudioEditor/MusicPlaylists");
        // have the object build the directory structure, if needed.
        if (!playlists.exists()) {
            playlists.mkdir();
        }
    }

    private String getSongTitle(String src) {
        // Takes the text after the last slash and drops the final four characters, which fits a
        // three-letter extension: /music/run.mp3 gives "run".
        return src.substring(src.lastIndexOf("/") + 1, src.length() - 4);
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }
}
