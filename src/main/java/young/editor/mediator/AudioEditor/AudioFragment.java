/*
 * Plays one audio file and offers editing actions on it, driving the MediaPlayer that is shared as
 * a static field with SongListFragment. onCreate splits the path argument into a folder name and a
 * title, then starts the shared player with a waveform Visualizer. onCreateView wires the play
 * button, seek bar, completion and call-state listeners, then reloads the player with the file
 * through playNewSong. playCycle reposts itself every second while playing, keeping the seek bar
 * and elapsed time in step. The options menu hands the file to the append or trim screens, or
 * renames it on disk and in the song list.
 */
package young.editor.mediator.AudioEditor;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import young.editor.mediator.Music.Song;
import young.editor.mediator.Music.SongLab;
import young.editor.mediator.Music.SongListFragment;
import young.editor.mediator.Music.VisualizerView;
import young.editor.mediator.Playlist.Playlist;
import young.editor.mediator.R;

public class AudioFragment extends Fragment{
    String mAudioFolder;
    String mAudioTitle;
    String mFullAudioPath;
    private static final String ARG_AUDIO_PATH = "audio_path";
    private Button mPlayButton;
    private Button mNextButton;
    private Button mBackButton;
    public static MediaPlayer mp = SongListFragment.mp;
    private SongLab mSongLab;
    private Song currentSong;
    private Playlist currentPlaylist;
    int songPosition = -1;
    private TextView mSongTime;
    private TextView mSongName;
    private TextView mSongTimeDuration;
    Handler handler = new Handler();
    Runnable runnable;

    private Visualizer mVisualizer;
    VisualizerView mVisualizerView;

    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    private boolean isPauseInCall = false;
    SeekBar seekBar;

    private InterstitialAd mInterstitialAd;
    AdView mAdview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The argument must have been stored by newInstance. mAudioFolder keeps only the last
        // folder name: "/sdcard/Music/Rec/take1.mp3" gives "Rec".
        mFullAudioPath = (String) getArguments().getSerializable(ARG_AUDIO_PATH);
        mAudioFolder = mFullAudioPath.substring(0,mFullAudioPath.lastIndexOf("/"));
        mAudioFolder = mAudioFolder.substring(mAudioFolder.lastIndexOf("/")+1);
        // The title drops the last four characters, so "/sdcard/Music/Rec/take1.mp3" gives
        // "take1".
        mAudioTitle = mFullAudioPath.substring(mFullAudioPath.lastIndexOf("/")+1,mFullAudioPath.length()-4);
        initAudio();

    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



        View v = inflater.inflate(R.layout.audio_editor_fragment,container,false);

        //Set the visualizer for the song
        mVisualizerView = v.findViewById(R.id.myvisualizerview);

        mSongName = v.findViewById(R.id.song_name);

        mSongTime = v.findViewById(R.id.time_view);
        mSongTime.setText(R.string.music_time_start);

        mSongTimeDuration = v.findViewById(R.id.time_duration);
        mSongTimeDuration.setText(R.string.music_time_start);

        mPlayButton = v.findViewById(R.id.play);
        // The label follows the player's current state here, but it is set to "pause" again before
        // playNewSong at the end of this method.
        setPlayButton();

        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // playCycle is called again on resume because its self-posting loop stops as soon
                // as the player is not playing.
                if(mp.isPlaying()){
                    mp.pause();

                    mPlayButton.setText(R.string.play_button);
                }else {
                    mp.start();
                    mPlayButton.setText(R.string.pause_button);
                    playCycle();
                }
            }
        });

        // setTimeView writes to the time_view label, which therefore shows the total length; the
        // elapsed time goes to time_duration through setTimeDuration.
        setTimeView(mp.getDuration());

        seekBar = v.findViewById(R.id.seekBar); // make seekbar object
        // Seek bar units are milliseconds, so progress can be passed straight to seekTo.
        seekBar.setMax(mp.getDuration()); // Set the maximum value of the seekbar

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek the player; the setProgress calls from playCycle
                // arrive with fromUser false, so they cause no seek.
                if(fromUser){
                    mp.seekTo(progress);
                    setTimeDuration(progress);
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

        // This replaces the empty completion listener set in initAudio. At the end of the track
        // the player pauses and the button offers "play" again.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp){
                mp.pause();
                mPlayButton.setText(R.string.play_button);
            }
        });

        telephonyManager = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        if(telephonyManager != null){
            phoneStateListener = new PhoneStateListener(){
                @Override public void onCallStateChanged(int state, String incomingNumber) {
                    // Playback resumes only if the pause came from a call, as tracked by
                    // isPauseInCall, so a pause made by the user stays paused after the call.
                    if(state == TelephonyManager.CALL_STATE_IDLE){
                        // Phone is idle
                        if(mp != null && isPauseInCall){
                            isPauseInCall = false;
                            if(!mp.isPlaying()){
                                mp.start();
                            }
                        }
                    }else if(state ==TelephonyManager.CALL_STATE_OFFHOOK ||
                            state == TelephonyManager.CALL_STATE_RINGING){
                        if(mp != null){
                            // Phone is busy ringing or on a call
                            if(mp.isPlaying()){
                                mp.pause();
                                isPauseInCall = true;
                            }
                        }
                    }
                }
            };
            // The listener is registered only above API 22; on older versions the player is paused
            // instead and no call events arrive.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
                telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
            } else{
                mp.pause();
            }
        }

        // The label is set ahead of time because playNewSong starts playback.
        mPlayButton.setText(R.string.pause_button);
        playNewSong(mFullAudioPath);

        return v;
    }

    /**
     * The path is stored as a Serializable so that onCreate can read it back with getSerializable.
     */
    public static AudioFragment newInstance(String audioPath){
        Bundle args = new Bundle();
        args.putSerializable(ARG_AUDIO_PATH, audioPath);
        AudioFragment fragment = new AudioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setPlayButton(){

        if(mp.isPlaying()){
            mPlayButton.setText(R.string.pause_button);
        }else {
            mPlayButton.setText(R.string.play_button);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu,inflater);
        inflater.inflate(R.menu.drop_down_audio,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Append and trim open another activity and finish the host. Append receives only the
        // folder name, with the mode "edit".
        switch(item.getItemId()){
            case R.id.append_menu:
                startActivity(AudioPickAppendActivity.newIntent(getContext(),mAudioFolder,"edit"));
                getActivity().finish();
                return super.onOptionsItemSelected(item);
            case R.id.rename_menu:
                renameSong();
                return super.onOptionsItemSelected(item);
            case R.id.trim_menu:
                startActivity(AudioTrimActivity.newIntent(getContext(),mFullAudioPath));
                getActivity().finish();
                return super.onOptionsItemSelected(item);

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    public void renameSong(){
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lparams.setMargins(50,0,50,100);


        final EditText input = new EditText(getContext());
        input.setLayoutParams(lparams);
        input.setGravity(Gravity.TOP|Gravity.START);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        layout.addView(input,lparams);

        alert.setMessage(R.string.set_song_name);
        alert.setMessage(R.string.change_song_name);
        alert.setView(layout);

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        alert.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                final String fileName = input.getText().toString();

                mSongLab = new SongLab(getActivity());
                List<Song> songs = mSongLab.getAllSongs();
                // The song is looked up by the title derived from the current path, in the same
                // way as mAudioTitle in onCreate.
                songPosition = mSongLab.getSongPositionFromTitle(mFullAudioPath.substring(mFullAudioPath.lastIndexOf("/")+1,mFullAudioPath.length()-4));

                // If the song is found, renameFile also updates the media store, and the Song
                // object gets the new path and title; otherwise the file alone is renamed, and the
                // path changes only when renameTo succeeds.
                if(songPosition >= 0){
                    Song song = songs.get(songPosition);
                    String temp = "";
                    temp = renameFile(fileName).getAbsolutePath();
                    song.setPath(temp);
                    song.setTitle(fileName);
                    mFullAudioPath = temp;
                } else{
                    String temp = mFullAudioPath;
                    String temp2 = "";

                    File oldFile = new File(temp);
                    // The extension is always ".mp3": "/sdcard/Music/Rec/take1.mp3" renamed to
                    // "intro" becomes "/sdcard/Music/Rec/intro.mp3".
                    temp2 = mFullAudioPath.substring(0,temp.lastIndexOf("/")+1) + fileName +".mp3";
                    File newFile = new File(temp2);
                    if (oldFile.renameTo(newFile)) mFullAudioPath = temp2;
                }
                mSongName.setText(mAudioFolder+": "+input.getText().toString()+".mp3");
                dialog.dismiss();
            }
        });

        alert.show();
    }

    /**
     * Returns the result of renameTo. Only on success is the old path's MediaStore row removed and
     * the new file sent to the scanner.
     */
    public static boolean renameSongFile(Context context, final File oldFile, final File newFile)
    {
        boolean success;

        success = oldFile.renameTo(newFile);
        if (success) {
            removeMedia(context, oldFile);

            addMedia(context, newFile);
        }
        return success;
    }

    public static void addMedia(Context context, File file)
    {
        // Asks the media scanner to index the given file so that it shows up in MediaStore
        // queries.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    private static void removeMedia(Context context, File file)
    {
        ContentResolver resolver = context.getContentResolver();
        // Deletes every audio row whose DATA column equals the file's absolute path.
        resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.DATA + "=?", new String[] { file.getAbsolutePath() });
    }

    /**
     * The new File is returned whether or not the rename succeeded; the caller takes its path
     * either way.
     */
    public File renameFile(String newFileName)
    {
        Context context = getContext();
        String path = mFullAudioPath;
        File oldFile = new File(path);
        String newPath = mFullAudioPath.substring(0,path.lastIndexOf("/")+1) + newFileName +".mp3";
        File newFile = new File(newPath);
        renameSongFile(context, oldFile, newFile);

        return newFile;
    }


    @Override
    public void onPause(){
        super.onPause();
        // Leaving the screen pauses playback and finishes the activity, so this screen is not kept
        // in the background. The visualizer is released once finishing.
        mp.pause();
        getActivity().finish();
        if (getActivity().isFinishing() && mp != null && mVisualizer != null) {
            mVisualizer.release();
        }
    }

    @Override
    public void onDestroy(){
        // LISTEN_NONE unregisters the call listener so that no call callbacks reach this fragment
        // after it is destroyed.
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (getActivity().isFinishing() && mp != null && mVisualizer != null) {
            mVisualizer.release();
        }
        super.onDestroy();
    }

    private void initAudio(){
        // With a session id of 0, the method returns before the volume stream is set, before
        // visualizer setup and before start.
        int audioSessionId = mp.getAudioSessionId();
        if (audioSessionId != 0)
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        else
            return;

        setupVisualizerFxAndUI();
        if (mVisualizer != null) {
            mVisualizer.setEnabled(true);
        }

        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
            }
        });
        // This starts whatever source the shared player already holds; playNewSong later resets it
        // to this fragment's file.
        mp.start();
    }

    private void setupVisualizerFxAndUI(){
        if(mp.getAudioSessionId() != 0) {
            try{
                mVisualizer = new Visualizer(mp.getAudioSessionId());

                // Attach the visualizer to the media player's output
                mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                // Waveform data is captured at half the maximum rate and FFT capture is off (the
                // true and false flags). Each waveform buffer goes to the visualizer view.
                mVisualizer.setDataCaptureListener(
                        new Visualizer.OnDataCaptureListener(){
                            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                                              int samplingRate){

                                mVisualizerView.updateVisualizer(bytes);
                            }
                            public void onFftDataCapture(Visualizer visualizer,
                                                         byte[] bytes, int samplingRate){}
                        }, Visualizer.getMaxCaptureRate()/2, true, false);
            }catch(Exception e){}
        }
    }

    private void setSongName(){
        mSongName.setText(mAudioFolder+": "+mFullAudioPath.substring(mFullAudioPath.lastIndexOf("/")+1));
    }
    public void playNewSong(String filePath){
        // Play song
        mp.reset();
        try {
            mp.setDataSource(filePath);
            mp.prepare();
        } catch (IOException e){
            return;
        }
        mp.start();

        playCycle();
        setTimeView(mp.getDuration());

        setSongName();
    }

    //Updates the seek bar and elapsed time every second while the song plays
    public void playCycle(){
        // Each pass posts a fresh runnable one second ahead, and the loop ends when the player
        // stops playing.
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

    //Sets the time for the audio player
    public void setTimeView(int milli){
        // UTC keeps the local time offset out, so milliseconds print as mm:ss; 125000 gives
        // "02:05". Minutes wrap after an hour, so 3725000 also gives "02:05".
        SimpleDateFormat timeFormater = new SimpleDateFormat("mm:ss");
        timeFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
        mSongTime.setText(timeFormater.format(new Date(milli)));
    }

    //Sets the time when the audio plays
    public void setTimeDuration(int milli){
        SimpleDateFormat timeFormater = new SimpleDateFormat("mm:ss");
        timeFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
        mSongTimeDuration.setText(timeFormater.format(new Date(milli)));
    }
}
