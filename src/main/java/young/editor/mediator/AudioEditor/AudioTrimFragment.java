/*
 * Trims one audio file picked by path: it plays the file on the media player shared with
 * SongListFragment, lets the user pick a start and end on a range bar, and builds command-line
 * style trim arguments for another screen. A progress bar follows playback through a 200 ms
 * repeating task, and thumbWithinRange keeps the playhead inside the chosen range. A visualizer
 * draws the player's waveform, and a phone-state listener pauses playback during calls. The trim
 * menu item first opens a folder picker, whose result arrives in onActivityResult, and then a name
 * dialog whose Submit starts ProgressBarTrimAudio with the command.
 */
package young.editor.mediator.AudioEditor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.florescu.android.rangeseekbar.RangeSeekBar;

import young.editor.mediator.Music.SongListFragment;
import young.editor.mediator.Music.VisualizerView;
import young.editor.mediator.R;
import young.editor.mediator.VideoEditor.NoSkipSeekBar;

public class AudioTrimFragment extends Fragment {
    /**
     * A static alias of SongListFragment's player, taken when the class loads. Every method here
     * drives that same instance, and playNewSong resets it.
     */
    public static MediaPlayer mp = SongListFragment.mp;
    private static final String EXTRA_AUDIO_ID = "audio_path";
    private String mAudioTitle;
    private String mAudioFolder;
    private String mFullAudioPath;
    private TextView mRight;
    private TextView mLeft;
    private NoSkipSeekBar mSeekBar;
    private TextView mSongName;
    private Button mPlayButton;
    private boolean isPauseInCall = false;
    private RangeSeekBar rangeSeekBar;
    private double duration;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    /**
     * Marks that the next progress change comes from the user or the range bar rather than the
     * timer. It is set by a touch or a range change and cleared once a seek has been done for it.
     */
    private boolean mProgressThumbTouched = false;
    VisualizerView mVisualizerView;
    String[] command;
    File dest;
    private Visualizer mVisualizer;
    String original_path;
    private static final int FOLDER_REQUEST_CODE = 1;
    Uri uri;
    String filePrefix;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The path is read back from the key newInstance stored it under. Example:
        // "/sdcard/Music/song.mp3" gives folder "Music" and title "song"; the title drops the last
        // four characters, which assumes a three-letter extension.
        mFullAudioPath = (String) getArguments().getSerializable(EXTRA_AUDIO_ID);
        //get parent folder
        String temp_folder = mFullAudioPath.substring(0, mFullAudioPath.lastIndexOf("/"));
        //get folder name
        mAudioFolder = temp_folder.substring(temp_folder.lastIndexOf("/") + 1);
        //get name of file
        mAudioTitle = mFullAudioPath.substring(mFullAudioPath.lastIndexOf("/") + 1, mFullAudioPath.length() - 4);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.audio_trim_fragment, container, false);

        //button to pause and play
        mPlayButton = (Button) v.findViewById(R.id.play);
        mPlayButton.setText("Pause");

        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mp.isPlaying()) {
                    mp.pause();
                    mPlayButton.setText(R.string.play_button);
                } else {
                    // If playback stopped at the range end, or the playhead is at or before the
                    // range start, play restarts from the start. Example: with a range of
                    // 2000–9000 ms and the progress at 9000, it seeks to 2000 before starting.
                    if (rangeSeekBar.getSelectedMaxValue().intValue() == mSeekBar.getProgress() ||
                            mSeekBar.getProgress() <= rangeSeekBar.getSelectedMinValue().intValue()) {
                        mp.seekTo(rangeSeekBar.getSelectedMinValue().intValue());
                    }
                    mp.start();
                    mPlayButton.setText(R.string.pause_button);
                }


            }
        });

        mSongName = (TextView) v.findViewById(R.id.song_name);

        //visualizer
        mVisualizerView = (VisualizerView) v.findViewById(R.id.myvisualizerview);
        mRight = (TextView) v.findViewById(R.id.tvvRight);
        mLeft = (TextView) v.findViewById(R.id.tvvLeft);

        //seek bar
        mSeekBar = (NoSkipSeekBar) v.findViewById(R.id.audioSeekBar);

        rangeSeekBar = (RangeSeekBar) v.findViewById(R.id.seekbar);

        // The prepared listener is set here, before playNewSong prepares the new source, and the
        // progress timer is queued at the same time.
        setListeners();
        updateSeekBar();

        initAudio();

        // This is set after initAudio, so it replaces the empty completion listener that initAudio
        // installs. At the end of the track, playback pauses and the button reads Play again.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.pause();
                mPlayButton.setText("Play");
            }
        });

        //Handle audio in call
        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // Create a new PhoneStateListener
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    // Ringing or an answered call pauses playback only if it is playing, and
                    // records that. Idle resumes playback only when the pause came from a call, so
                    // a track the user paused stays paused.
                    switch (state) {
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                        case TelephonyManager.CALL_STATE_RINGING:
                            if (mp != null) {
                                if (mp.isPlaying()) {
                                    mp.pause();
                                    isPauseInCall = true;
                                }
                            }
                            break;
                        case TelephonyManager.CALL_STATE_IDLE:
                            if (mp != null) {
                                if (isPauseInCall) {
                                    isPauseInCall = false;
                                    if (mp != null) {
                                        if (!mp.isPlaying()) {
                                            mp.start();
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            };

            // The listener is registered only above API 22. On older versions no call events
            // arrive, and the player is just paused here.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                // Register the listener with the telephony manager
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
            else {
                mp.pause();
            }

        }

        playNewSong(mFullAudioPath);

        return v;
    }

    /**
     * The path goes into the arguments bundle so that onCreate can read it back, also when the
     * system recreates the fragment.
     */
    public static AudioTrimFragment newInstance(String audioPath) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_AUDIO_ID, audioPath);
        AudioTrimFragment fragment = new AudioTrimFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * listener’s to capture the media file show it's play in a specific range
     */
    private void setListeners() {

        // When the source is ready, the range bar spans 0 to the duration in ms and the right
        // label shows the full length. Each range change marks the change as touched so
        // thumbWithinRange may move the playhead, and then updates both labels with the new
        // bounds.
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mLeft.setText(R.string.video_time_start);
                rangeSeekBar.bringToFront();
                setTimeView(mp.getDuration());
                rangeSeekBar.setRangeValues(0, mp.getDuration());
                rangeSeekBar.setEnabled(true);
                rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                    @Override
                    public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                        mProgressThumbTouched = true;
                        thumbWithinRange();
                        mLeft.setText(getTime(((Integer) bar.getSelectedMinValue())));
                        mRight.setText(getTime(((Integer) bar.getSelectedMaxValue())));
                    }
                });
            }
        });


        mp.start();

    }

    Handler handler = new Handler();
    /**
     * Every 200 ms this copies the player's position and duration into the progress bar and posts
     * itself again. It also installs the bar's change listener on each pass.
     */
    public Runnable upDateTimeTask = new Runnable() {
        @Override
        public void run() {
            mSeekBar.setProgress(mp.getCurrentPosition());
            mSeekBar.setMax(mp.getDuration());
            handler.postDelayed(this, 200);

            /**
             * set listeners to update your view according to media progress seekBar
             */
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The timer's setProgress also lands here, so the left label tracks playback.
                    // A seek happens only when the touched flag is set.
                    setTimeDuration(progress);//calculate time for left view
                    if (mProgressThumbTouched)
                    {
                        mProgressThumbTouched = false;
                        mp.seekTo(progress);
                    }
                    thumbWithinRange();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // The timer stops while the finger is down, so it can't pull the thumb back to
                    // the player position during a drag.
                    handler.removeCallbacks(upDateTimeTask);
                    mProgressThumbTouched = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    handler.removeCallbacks(upDateTimeTask);
                    // On release, the player jumps to the dropped position, that position is
                    // checked against the range, and the timer is restarted.
                    mp.seekTo(seekBar.getProgress());
                    thumbWithinRange();
                    mProgressThumbTouched = false;
                    updateSeekBar();
                }
            });
        }
    };

    public void updateSeekBar() {
        // This only queues the first run, and the task keeps itself going from there. The
        // callbacks removed in onDestroyView and in the touch handlers end it.
        handler.postDelayed(upDateTimeTask, 200);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending timer runs are dropped, so the task does not touch views of a destroyed layout.
        handler.removeCallbacks(upDateTimeTask);
    }

    /**
     * method to set if media progress thumb within the selected range or not and update the listener accordingly
     */
    public void thumbWithinRange() {
        // If the playhead is past the range end, it is moved back to the end and playback pauses.
        // Example: with a range of 2000–9000 and progress 9200, it seeks to 9000. The move to the
        // range start is done only for a touched change, so normal playback before the start is
        // left alone.
        if (mSeekBar.getProgress() > rangeSeekBar.getSelectedMaxValue().intValue()) {
            mp.seekTo(rangeSeekBar.getSelectedMaxValue().intValue());
            mPlayButton.setText("Play");
            mp.pause();
        }

        if (rangeSeekBar.getSelectedMinValue().intValue() > mSeekBar.getProgress()) {
            if (mProgressThumbTouched)
            {
                mProgressThumbTouched = false;
                mp.seekTo(rangeSeekBar.getSelectedMinValue().intValue());
            }
        }

    }

    public void displayVideo(String path) {

    }

    public void setTimeView(int time) {
        // The formatter uses UTC, so a millisecond count prints as a plain length and not as a
        // local clock time. Example: 83456 gives "01:23.456"; lengths of an hour or more wrap in
        // the minutes field.
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss.SSS");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        mRight.setText(formatter.format(new Date(time)));
    }


    /**
     * method to set time for left view while playing and update its progress
     *
     * @param time left time
     */
    public void setTimeDuration(int time) {
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss.SSS");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        mLeft.setText(formatter.format(new Date(time)));
    }


    /**
     * method to set the time for a given time duration
     *
     * @param time audio time
     * @return time as mm:ss.SSS
     */
    public String getTime(int time) {
        // Example: 5000 gives "00:05.000".
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss.SSS");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(new Date(time));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.trim:
                // The folder picker starts at once, and the name dialog is built and shown under
                // it. filePrefix is filled from the picker's result before the user can press
                // Submit.
                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                LinearLayout layout = new LinearLayout(getContext());
                layout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(50, 0, 50, 100);
                final EditText input = new EditText(getContext());
                input.setLayoutParams(lp);
                input.setGravity(Gravity.TOP | Gravity.START);
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                layout.addView(input, lp);
                alert.setMessage(R.string.set_audio_name);
                alert.setMessage(R.string.change_audio_name);
                alert.setView(layout);

                Intent folderIntent = new Intent(getContext(), PickAudioFolderActivity.class);
                startActivityForResult(folderIntent, FOLDER_REQUEST_CODE);

                alert.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                alert.setPositiveButton(R.string.submit,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // With no folder picked (the picker was left with Back) nothing is made.
                                if (filePrefix == null) return;
                                // The typed name is added to the picked folder value. trimAudio
                                // then fills command, duration and dest, which the progress screen
                                // receives, and this activity is finished.
                                filePrefix += "/" + input.getText().toString();
                                trimAudio(rangeSeekBar.getSelectedMinValue().intValue(), rangeSeekBar.getSelectedMaxValue().intValue(), filePrefix);
                                Intent intent = new Intent(getContext(), ProgressBarTrimAudio.class);
                                intent.putExtra("duration", duration);
                                intent.putExtra("command", command);
                                intent.putExtra("destination", dest.getAbsolutePath());
                                startActivity(intent);
                                getActivity().finish();
                                dialog.dismiss();
                            }
                        });
                alert.show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * @param start audio time start while trim
     * @param end   audio time end while trim
     */
    private void trimAudio(int start, int end, String filePrefix) {
        Log.d("startMs", "startms" + end);
        // Output always goes under VideoAudioEditor/Audio on external storage. mkdirs creates any
        // missing parent folders.
        File folder = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/Audio");
        if (!folder.exists())
            folder.mkdirs();
        this.filePrefix = filePrefix;
        dest = new File(folder, this.filePrefix + ".mp3");
        original_path = mFullAudioPath;
        File src = new File(original_path);
        // Example: start 5000 and end 20000 give a length of 15000 ms, so duration is 15.0 s. The
        // arguments become -ss 00:00:05.000 -t 00:00:15.000, with the audio codec copied unchanged
        // into dest.
        int duration_trim = end - start;
        duration = duration_trim / (double) 1000;
        command = new String[]{"-i", src.getAbsolutePath(), "-ss", getTrimTimeView(start), "-t", getTrimTimeView(duration_trim), "-acodec", "copy", dest.getAbsolutePath()};
    }

    public String getTrimTimeView(int time) {
        // Hours are included here, unlike the labels, so the trim arguments are full timestamps.
        // Example: 83456 gives "00:01:23.456".
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(new Date(time));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked. Any reply that carries data sets filePrefix from the
        // saved_audio_folder extra.
        if (requestCode == FOLDER_REQUEST_CODE && data != null) {
            filePrefix = data.getStringExtra("saved_audio_folder");
        }
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //  Let the fragment add items to the action bar
        super.onCreateOptionsMenu(menu,inflater);
        inflater.inflate(R.menu.trim, menu);
    }

    @Override
    public void onDestroy() {
       if (telephonyManager != null) {
           // LISTEN_NONE unregisters the call listener, so it does not keep controlling the shared
           // player after the fragment is gone.
           telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
       }
       // The visualizer is released with the fragment, also when a rotation recreates it.
       if (mp != null && mVisualizer != null)
       {
           mVisualizer.release();
       }
        super.onDestroy();
    }

    private void initAudio()
    {
        int audioSessionId = mp.getAudioSessionId();
        // A session id of 0 means the player has no session yet. In that case there is no
        // visualizer and no start here.
        if (audioSessionId != 0)
        {
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            setupVisualizerFxAndUI();
            if (mVisualizer != null) {
                mVisualizer.setEnabled(true);
            }
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                }
            });
            mp.start();
        }


    }

    private void setupVisualizerFxAndUI()
    {

        //get audio id to create visualizer to play
        if (mp.getAudioSessionId() != 0)
        {
            try {
                // Create the Visualizer object and attach it to our media player.
                mVisualizer = new Visualizer(mp
                        .getAudioSessionId());
                // Index 1 of getCaptureSizeRange is the largest capture size. Captures come at
                // half the maximum rate, waveform only, with no FFT.
                mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                    @Override
                    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int i) {
                        mVisualizerView.updateVisualizer(bytes);
                    }

                    @Override
                    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int i) {

                    }
                }, Visualizer.getMaxCaptureRate() / 2,true,false);
            }
            catch (Exception e){

            }
        }
    }

    public void playNewSong(String path){
        // reset returns the shared player to its idle state, as setDataSource needs, whatever the
        // previous screen left it in. prepare is synchronous, so getDuration is valid below. On an
        // IOException the method returns before starting playback or setting the labels.
        mp.reset();
        try{
            mp.setDataSource(path);
            mp.prepare();
        }catch (IOException e) {
            return;
        }

        mp.start();
        updateSeekBar();
        setTimeView(mp.getDuration());
        setSongName();
    }

    private void setSongName() {
        // Example: folder "Music" and path ".../Music/song.mp3" give "Music: song.mp3".
        mSongName.setText(mAudioFolder + ": " + mFullAudioPath.substring(mFullAudioPath.lastIndexOf("/") + 1));
    }



}
