/*
 * Runs the now-playing screen for the MediaPlayer shared from SongListFragment, with a waveform
 * visualizer, a title, total and elapsed times, a seek bar, and play, next and back buttons.
 * onCreate reads an optional file path argument to build a Song, then initAudio attaches an audio
 * Visualizer to the player's session and starts playback, and each waveform capture is passed to
 * VisualizerView. onCreateView wires the buttons, the track-completion handler and a phone-state
 * listener that pauses during calls. onResume refreshes the title from PlaylistLab and starts
 * playCycle, which re-posts itself every second while playing. The menu renames the current song's
 * file or opens the equalizer, and a rewarded ad may show on pause or destroy.
 */
package young.editor.mediator.Music;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import young.editor.mediator.Playlist.Playlist;
import young.editor.mediator.Playlist.PlaylistLab;
import young.editor.mediator.R;

public class VisualizerFragment extends Fragment implements RewardedVideoAdListener {

    /**
     * Bundle key under which newInstance stores the path and onCreate reads it back.
     */
    private static final String ARG_AUDIO_PATH = "song_path";

    /**
     * Static field set when this class is first initialized, so a later reassignment of
     * SongListFragment.mp is not seen here; every control in this fragment acts on this one
     * player.
     */
    public static MediaPlayer mp = SongListFragment.mp;

    private InterstitialAd mInterstitialAd;

    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Read from the default shared preferences key "reward_count" in onPause and onDestroy, and a
     * loaded rewarded ad shows only while it is below 10.
     */
    private int mRewardCount;
    AdView mAdview;

    /**
     * Built by setupVisualizerFxAndUI and released in onPause or onDestroy once the activity is
     * finishing; it stays null when the player has no session or creation throws.
     */
    private Visualizer mVisualizer;

    private SongLab mSongLab;
    /**
     * Both are refreshed from PlaylistLab by setSongName, so the Song that onCreate builds from
     * the path is replaced when onCreateView calls setSongName.
     */
    private Playlist currentPlaylist;
    private Song currentSong;

    VisualizerView mVisualizerView;
    private String audioTitle;
    private TextView mSongName;
    private TextView mSongTime;
    private TextView mSongTimeDuration;
    private Button mPlayButton;
    private Button mNextButton;
    private Button mBackButton;
    /**
     * Besides a file path it may hold the marker "playlist_rename", which skips Song creation in
     * onCreate and selects the direct rename branch in the rename dialog.
     */
    private String audioPath;
    private String folderName;
    SeekBar seekBar;

    private TelephonyManager telephonyManager;
    /**
     * Set when a ringing or off-hook state paused the player. The next idle state clears it and
     * starts the player if it is stopped.
     */
    private boolean isPauseInCall = false;
    /**
     * Registered with the TelephonyManager only on API levels above LOLLIPOP_MR1.
     */
    private PhoneStateListener phoneStateListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called so the rename and equalizer items appear.
        setHasOptionsMenu(true);

        // Initializes the ads SDK with the application context and starts loading a rewarded
        // video, so one may be ready by the time onPause or onDestroy checks isLoaded.
        MobileAds.initialize(FacebookSdk.getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(FacebookSdk.getApplicationContext());
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build());

        // Put there by newInstance. A null path or the rename marker skips building a Song from
        // the file.
        audioPath =  (String) getArguments()
                .getSerializable(ARG_AUDIO_PATH);
        if (audioPath != null && !audioPath.equals("playlist_rename")) {
           // folderName is set only in this branch and stays null for the marker or a missing
           // path.
           folderName = getFolderName(audioPath);
           currentSong = setCurrentSong(audioPath);
        }

        // Runs whether or not a path was given, because it depends only on the shared player's
        // audio session.
        initAudio();

    }

    /**
     * Returns the last directory name, for example "/sdcard/Music/Rock/a.mp3" is cut to
     * "/sdcard/Music/Rock" and then to "Rock"; a path with no slash makes the first substring
     * throw.
     */
    private String getFolderName(String filePath) {

        String path = filePath.substring(0, filePath.lastIndexOf("/"));
        return path.substring(path.lastIndexOf("/") + 1);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Needs the views from onCreateView, which always runs before onResume, and restarts the
        // one-second playCycle loop, which stops whenever playback is paused.
        setSongName();
        setPlayButton();
        onResumeListener();

    }

    /**
     * Stores the path as a Serializable argument so it is restored together with the fragment.
     */
    public static VisualizerFragment newInstance(String path) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_AUDIO_PATH, path);

        VisualizerFragment fragment = new VisualizerFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.music_visualizer_fragment,container,false);

        mVisualizerView = (VisualizerView) view.findViewById(R.id.myvisualizerview);

        // Song name view
        mSongName = view.findViewById(R.id.song_name);
        // Also refreshes currentSong and currentPlaylist, which the click handler below depends
        // on.
        setSongName();

        mSongName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity is finished in every case; the song list is opened only when
                // no playlist is active, with the current title passed when a song is known.
                getActivity().finish();
                if (currentPlaylist == null) {
                    if (currentSong != null) {
                        Intent intent = SongListActivity.newIntent(getActivity(), currentSong.getTitle());
                        startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(getContext(), SongListActivity.class);
                        startActivity(intent);
                    }

                }
            }
        });

        // Song Time View
        mSongTime = view.findViewById(R.id.time_view);
        mSongTime.setText(R.string.music_time_start);

        mSongTimeDuration = view.findViewById(R.id.time_duration);
        mSongTimeDuration.setText(R.string.music_time_start);

        // Song Buttons
        mPlayButton = view.findViewById(R.id.play);
        setPlayButton();
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming calls playCycle again because the loop ends itself as soon as it finds
                // the player paused.
                if (mp.isPlaying()) {
                    mp.pause();
                    mPlayButton.setText(R.string.play_button);
                }
                else {
                    mp.start();
                    mPlayButton.setText(R.string.pause_button);
                    playCycle();
                }
            }
        });

        mNextButton = view.findViewById(R.id.next);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNext();

            }
        });

        mBackButton = view.findViewById(R.id.back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playBack();

            }
        });

        // mSongTime shows the track's total length, while mSongTimeDuration is used for the
        // elapsed position.
        setTimeView(mp.getDuration());

        // Replaces the empty completion listener set in initAudio. If the fragment is attached,
        // playNext also updates the times and title; otherwise PlaylistLab only advances the
        // player.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (!isAdded()) {
                    PlaylistLab.get(getActivity()).getNextSong(mp);
                    return;
                }
                playNext();
            }
        });
        // Assigned here, so onResume, which runs later and reads seekBar, can set its range and
        // listener.
        seekBar = view.findViewById(R.id.seekBar);

        // Set telephony for phone call
        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        if(telephonyManager != null) {
            phoneStateListener = new PhoneStateListener () {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    // Ringing or off-hook pauses only a playing track and records that with
                    // isPauseInCall; idle resumes only when that flag is set, so a track the user
                    // paused is not started when a call ends.
                    if (state != TelephonyManager.CALL_STATE_IDLE) {
                        if ((state == TelephonyManager.CALL_STATE_OFFHOOK ||
                                state == TelephonyManager.CALL_STATE_RINGING) && mp != null) {
                            if (mp.isPlaying()) {
                                mp.pause();
                                isPauseInCall = true;
                            }
                        }

                    } else if (mp != null && isPauseInCall) {
                        isPauseInCall = false;
                        if (!mp.isPlaying()) {
                            mp.start();
                        }
                    }
                }
            };
            // At API level LOLLIPOP_MR1 and below no listener is registered, and the player is
            // paused instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
            else {
                mp.pause();
            }

        }
        return view;
    }

    private void onResumeListener() {
        // The range is in milliseconds, the same unit as seekTo and getCurrentPosition.
        seekBar.setMax(mp.getDuration());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Seeks only on user drags, so the setProgress calls from playCycle do not send
                // the player back to its own position.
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

        playCycle();
    }

    /**
     * Keeps the label in step with the player, which may have been started or paused elsewhere,
     * such as in initAudio or by the call listener.
     */
    private void setPlayButton() {
        if (mp.isPlaying()) {
            mPlayButton.setText(R.string.pause_button);
        }
        else {
            mPlayButton.setText(R.string.play_button);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.visualizer_menu, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_item_rename:
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                LinearLayout layout = new LinearLayout(getContext());
                layout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels: 50 at each side and 100 below the input.
                params.setMargins(50, 0, 50, 100);
                final EditText input = new EditText(getContext());
                input.setLayoutParams(params);
                input.setGravity(Gravity.START | Gravity.TOP);
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                layout.addView(input, params);
                builder.setMessage(R.string.set_song_name);
                // The second setMessage replaces the first, so the dialog shows only
                // change_song_name.
                builder.setMessage(R.string.change_song_name);
                builder.setView(layout);
                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.setPositiveButton(R.string.submit,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                String newName = input.getText().toString();
                                // Shows the bare new name without the playlist prefix until
                                // setSongName runs again.
                                mSongName.setText(newName);
                                if (currentSong != null) {
                                    currentSong.setTitle(newName);
                                    if (audioPath != null) {
                                        // With the marker the file is renamed in place, but the
                                        // media store and the Song's path are left unchanged;
                                        // otherwise renameFile updates both. For example,
                                        // "/m/Rock/old.mp3" renamed to "New" becomes
                                        // "/m/Rock/New.mp3".
                                        if (audioPath.equals("playlist_rename")) {
                                            String pathName = currentSong.getPath();
                                            File lastFile = new File(pathName);
                                            int offset = pathName.lastIndexOf("/") + 1;
                                            String folderName = pathName.substring(0, offset);
                                            String newFileName = folderName + newName + ".mp3";
                                            File song = new File(newFileName);
                                            lastFile.renameTo(song);
                                        }
                                        else {
                                            File newFile = renameFile(newName);
                                            currentSong.setPath(newFile.getAbsolutePath());

                                        }
                                    }
                                    else {
                                        File newFile = renameFile(newName);
                                        currentSong.setPath(newFile.getAbsolutePath());

                                    }

                                }
                                dialog.dismiss();

                            }
                        });

                builder.show();
                // The dialog is asynchronous, so this returns at once and the rename happens later
                // in the positive-button callback.
                return super.onOptionsItemSelected(item);

            case R.id.menu_item_equalizer_playlist:
                // Finishes this screen before opening the equalizer, so going back does not return
                // here.
                getActivity().finish();
                Intent eqIntent = new Intent(getContext(), EqualizerActivity.class);
                startActivity(eqIntent);
                return super.onOptionsItemSelected(item);
            // Any other item, including the home button, is reported as handled without further
            // action.
            default:
                    return true;
        }
    }

    /**
     * The media store is updated only when File.renameTo succeeds: the old path's row is deleted
     * and the new file is queued for scanning. The return value passes that result on.
     */
    public static boolean renameSongFile(Context context, File oldFile, File newFile) {
        if (oldFile.renameTo(newFile)) {
            // Rename is successful, remove old media and add new.
            removeMedia(context, oldFile);
            addMedia(context, newFile);
            return true;
        }

        return false;
    }

    public static void addMedia(Context context, File file) {
        // Broadcasting a scan request asks the media scanner to index the file so it appears in
        // MediaStore queries.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(scanIntent);
    }

    private static void removeMedia(Context context, File file) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // Deletes every external audio row whose DATA column equals the absolute path of the old
        // file.
        resolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});


    }

    /**
     * Keeps the directory up to and including the last "/", then appends the new name and ".mp3"
     * whatever the old extension was. The returned File is the target even when the rename failed,
     * and the caller stores its path in the Song.
     */
    public File renameFile(String newName) {
       String pathname = currentSong.getPath();
       File lastFile = new File(pathname);
        int offset = pathname.lastIndexOf("/") + 1;
        String folderName = pathname.substring(0, offset);
        String newFileName = folderName + newName + ".mp3";
       File song = new File(newFileName);
        Log.d("Visualizer Rename: ",newFileName);
        renameSongFile(getContext(),lastFile, song);
        return song;


    }

    @Override
    public void onPause() {
        super.onPause();
        // Finishing the activity on every pause means leaving this screen closes it, so the
        // Visualizer is released here rather than kept alive.
        getActivity().finish();
        if (getActivity().isFinishing() && mp != null) {
            if (mVisualizer != null) {
                mVisualizer.release();
            }

        }

        // The same ad check runs in onDestroy, so an ad loaded after onPause can still show then.
        mRewardCount = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext()).getInt("reward_count",0);

        if (mRewardCount < 10) {
            if (mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the Visualizer again when the activity is finishing, before super.onDestroy.
        if (getActivity().isFinishing() && mp != null) {
            if (mVisualizer != null) {
                mVisualizer.release();
            }

        }

        mRewardCount = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext()).getInt("reward_count",0);

        if (mRewardCount < 10) {
            if (mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
            }
        }

        super.onDestroy();
    }

    private void initAudio() {
        // A session ID of 0 means the player has no audio session, so no visualizer is attached
        // and playback is not started here.
        int audioSession = mp.getAudioSessionId();

        if (audioSession != 0 ) {
            // Makes the hardware volume keys adjust the music stream while this activity is in
            // front.
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

            setupVisualizerFxAndUI();

            // Enable Visualizer
            if (mVisualizer != null) mVisualizer.setEnabled(true);

            // Set listener for complete event
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                }
            });

            mp.start();
        }

    }

    /**
     * The capture size is set to the top of the supported range. Only waveform data is requested,
     * at half the maximum capture rate. Any exception is swallowed, which can leave mVisualizer
     * null or not listening, and the screen then shows no waveform.
     */
    private void setupVisualizerFxAndUI() {
        if (mp.getAudioSessionId() != 0) {
            try {
                // Create new object to pass the audio
                mVisualizer = new Visualizer(mp.getAudioSessionId());

                // Set capture size to max
                mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);

                // Listen for waveform.
                // This is built in function in visualizer class.
                mVisualizer.setDataCaptureListener(
                        new Visualizer.OnDataCaptureListener() {
                            // Each capture is handed to the custom view, which stores it and
                            // redraws.
                            public void onWaveFormDataCapture(Visualizer visualizer,
                                                              byte[] bytes, int samplingRate) {
                                // Set view. This is on My custom class
                                // We pass byte[]
                                mVisualizerView.updateVisualizer(bytes);
                            }

                            public void onFftDataCapture(Visualizer visualizer,
                                                         byte[] bytes, int samplingRate) {

                            }

                            // Capture waveform only, at half the maximum rate.
                        }, Visualizer.getMaxCaptureRate() / 2, true, false);
            }
            catch (Exception e) {
                // No action
            }
        }
    }
    /**
     * Three label forms: no_song when nothing is playing, all_songs followed by the title when no
     * playlist is active, and otherwise the playlist name, ": " and the title. The null check
     * covers calls made before onCreateView.
     */
    private void setSongName() {
        PlaylistLab mPlaylistLab = PlaylistLab.get(getActivity());
        currentPlaylist = mPlaylistLab.getActivePlaylist(mPlaylistLab.getAllPlaylists());
        currentSong = mPlaylistLab.getCurrentSong();
        if (mSongName != null) {
            if (currentSong == null) {
                mSongName.setText(getString(R.string.no_song));
            } else if (currentPlaylist == null) {
                mSongName.setText(getString(R.string.all_songs) + " " + currentSong.getTitle());
            } else {
                mSongName.setText(currentPlaylist.getPlaylistName() + ": " + currentSong.getTitle());
            }

        }

    }

    /**
     * Does nothing without a current song or with an empty library. PlaylistLab.getNextSong
     * switches the shared player, and the total time is refreshed only when it returns a song,
     * though the title is refreshed either way.
     */
    private void playNext() {
        if (currentSong != null) {
            Song nextSong;
            PlaylistLab mPlaylistLab = PlaylistLab.get(getActivity());
            int size = SongLab.get(getActivity()).getAllSongs().size();
            if (size != 0) {
                nextSong = mPlaylistLab.getNextSong(mp);
                if (nextSong != null) {
                    setTimeView(mp.getDuration());

                }
            }
            setSongName();

        }
    }

    /**
     * Mirrors playNext, with PlaylistLab.getPreviousSong choosing the track.
     */
    public void playBack() {
        if (currentSong != null) {
            Song previousSong;
            PlaylistLab mPlaylistLab = PlaylistLab.get(getActivity());
            int size = SongLab.get(getActivity()).getAllSongs().size();
            if (size != 0) {
                previousSong = mPlaylistLab.getPreviousSong(mp);
                if (previousSong != null) {
                    setTimeView(mp.getDuration());
                }

            }
            setSongName();
        }

    }

    /**
     * The no-argument Handler uses the looper of the thread that constructs the fragment, so the
     * ticks run on that thread and can update views.
     */
    Handler handler = new Handler();
    Runnable runnable;

    /**
     * Each tick copies the duration and position into the seek bar and elapsed label, then posts
     * itself one second later. When the player is not playing it posts nothing, which ends the
     * loop until something calls it again.
     */
    public void playCycle() {
        if (mp.isPlaying()) {
            // Set seekbar to duration of mediaplayer
            seekBar.setMax(mp.getDuration());

            // Get the position of the mediaplayer
            seekBar.setProgress(mp.getCurrentPosition());

            // Set Duration Time View
            setTimeDuration(mp.getCurrentPosition());

            // Refresh again after a second
            runnable = new Runnable() {
                @Override
                public void run() {
                    playCycle();
                }
            };
            handler.postDelayed(runnable, 1000);
        }


    }

    /**
     * SongLab.playSong switches the shared player to the given song, after which the loop and the
     * total time are refreshed.
     */
    public void playNewSong(Song newSong) {
        SongLab mSongLab = SongLab.get(getActivity());
        mSongLab.playSong(mp, newSong);
        playCycle();
        setTimeView(mp.getDuration());
    }

    public void setTimeView(int time) {
        // Formatting in UTC turns milliseconds into minutes and seconds with no local-zone offset,
        // for example 215000 becomes "03:35". The minutes wrap after 59, so 3600000 shows "00:00".
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        mSongTime.setText(format.format(new Date(time)));
    }

    public void setTimeDuration(int time) {
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        // Same formatting as setTimeView, but for the elapsed position shown in mSongTimeDuration.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        mSongTimeDuration.setText(format.format(new Date(time)));
    }

    /**
     * All rewarded-ad callbacks are empty, so nothing in this class changes the stored reward
     * count.
     */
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

    private String getSongTitle(String songPath) {
        // Drops everything up to the last "/" and the last four characters, so "/m/Rock/Song.mp3"
        // gives "Song"; this assumes a dot and a three-letter extension.
        int offset1 = songPath.lastIndexOf("/") + 1;
        int offset2 = songPath.length() - 4;
        return songPath.substring(offset1,offset2);
    }


    /**
     * Builds a Song straight from the file, without PlaylistLab: the title comes from the file
     * name and the duration from the media metadata.
     */
    private Song setCurrentSong(String audioPath) {
        Song audioSong = new Song();
        audioSong.setPath(audioPath);
        audioSong.setTitle(getSongTitle(audioPath));
        audioSong.setDuration(getDuration(audioPath));
        Log.d("Title of song", audioSong.getTitle());
        return audioSong;
    }

    /**
     * The metadata duration is a string in milliseconds and is converted to whole seconds, so
     * "215000" gives 215. A file without that key yields null, and Integer.valueOf then throws.
     */
    private int getDuration(String mPath) {

        MediaMetadataRetriever mediaMetadataRetriever =
                new MediaMetadataRetriever();
        File mSong = new File(mPath);
        Uri mp3Uri = Uri.fromFile(mSong);
        mediaMetadataRetriever.setDataSource(getContext(), mp3Uri);

        String duration = mediaMetadataRetriever.
                extractMetadata(MediaMetadataRetriever.
                        METADATA_KEY_DURATION);

        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
        }
        return Integer.valueOf(duration) / 1000;
    }

    /**
     * Returns the title tag from the file's metadata, or null if the file has none.
     */
    private String getTitle(String mPath) {

        MediaMetadataRetriever mediaMetadataRetriever =
                new MediaMetadataRetriever();
        File mSong = new File(mPath);
        Uri mp3Uri = Uri.fromFile(mSong);
        mediaMetadataRetriever.setDataSource(getContext(), mp3Uri);

        String title = mediaMetadataRetriever.
                extractMetadata(MediaMetadataRetriever.
                        METADATA_KEY_TITLE);

        mediaMetadataRetriever.setDataSource(getSongTitle(mPath));
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
        }
        return title;
    }

}
