/*
 * Previews a video with a song chosen by the user, then mixes them into a new MP4 through a chain
 * of progress screens, each of which runs an ffmpeg argument array built here. The song comes from
 * the fragment arguments or from a folder picker followed by a file picker, and a range bar picks
 * a window of the song as long as the video. On submit, durations are compared: a longer song is
 * cut to the window, while a shorter one is trimmed to the remainder and then repeated to fill the
 * video. Every step returns through onActivityResult with one request code, and the flags
 * appendAudio and addAudio choose the next step. The static MediaPlayer mp plays the song, and the
 * VideoView's own player is kept in videoMp and muted.
 */
package young.editor.mediator.AudioEditor;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.florescu.android.rangeseekbar.RangeSeekBar;

import young.editor.mediator.Music.Song;
import young.editor.mediator.Music.SongLab;
import young.editor.mediator.R;
import young.editor.mediator.VideoEditor.NoSkipSeekBar;
import young.editor.mediator.VideoPlaylists.PickVideoPlaylistActivity;

public class AddAudioFragment extends Fragment {


    private TextView mVideoName;
    private VideoView mVideoView;
    private ImageView mVideoPlay;
    private TextView mAudioTimeRight;
    private TextView mAudioTimeLeft;
    private TextView mVideoTimeRight;
    private TextView mVideoTimeLeft;
    private NoSkipSeekBar mVideoSeekBar;
    private Button mPickButton;
    private TextView mSongName;
    TextView mTimeDuration;
    TextView mTimeView;
    private RangeSeekBar rangeSeekBar;
    /**
     * Step flag for the processing chain: true once Append.mp3 has been or is being produced, so
     * the next result goes on to muxing.
     */
    private boolean appendAudio = false;
    private boolean trimmedAudio = false;
    /**
     * Step flag: true once the mux into the final video has been started, so the following result
     * removes the temporary audio files.
     */
    private boolean addAudio = false;
    private Uri mVideoUri;
    private String videoName;
    private String videoPath;

    /**
     * Start and end of the selected song window in milliseconds, kept by the range listener so
     * that right minus left equals videoDuration.
     */
    private int leftAudioTime;
    private int rightAudioTime;
    /**
     * Length of the last trim in seconds, sent to the trim progress screen under "duration".
     */
    private double trimDuration;
    private int trimLength;
    /**
     * Output file of the command built most recently; its absolute path goes out as the
     * "destination" extra.
     */
    private File dest;
    private int videoDuration;
    private int audioDuration;
    /**
     * Length in whole seconds of the concatenated or muxed output, sent as the "duration" extra.
     */
    private int duration;
    private String trimmedAudioPath;
    String filePrefix;


    /**
     * Argument array of the step about to run, rebuilt by trimAudio, appendAudio and AddAudioVideo
     * and sent under the "command" extra.
     */
    private String[] addAudioCommand;
    private NoSkipSeekBar mAudioSeekbar;
    private MediaMetadataRetriever retriever = new MediaMetadataRetriever();


    private String mCurrentSongPath;
    private static final String EXTRA_SONG_POSITION = "song_position";
    private int songPoisiton;
    Song mCurrentSong;

    private String mOriginalSongPath;
    /**
     * Shared by the video seek bar, the range listener and thumbWithinRangeAudio: set when a touch
     * or range change must cause one seek, and cleared once that seek is done.
     */
    private boolean mProgressThumbTouched = false;
    private int currentAudioFileInt;
    private String audioFolderPath;


    private static final int VIDEO_FOLDER_REQUEST_CODE = 1;
    private static final int AUDIO_FOLDER_REQUEST_CODE = 2;
    private static final int AUDIO_PATH_REQUEST_CODE = 3;
    /**
     * Every processing step (trim, concatenate, mux) returns under this code, so the flags rather
     * than the code tell the steps apart.
     */
    private static final int AUDIO_APPEND_REQUEST_CODE = 4;
    private static final String EXTRA_VIDEO_ID = "video_path";

    /**
     * Folder picked for the output, extended on submit with "/" and the typed name; null until the
     * picker returns data.
     */
    private String mSelectedEditVideo;

    /**
     * Static, so one song player is shared by every instance of this fragment; onCreate and
     * onPause reset it.
     */
    public static MediaPlayer mp = new MediaPlayer();
    private Runnable runnable;
    private Handler handler = new Handler();
    /**
     * How many whole copies of the song fit into the video, computed on submit for the
     * concatenation step.
     */
    private int ConcatenationCount;


    /**
     * Replaced in onPrepared by the VideoView's internal player, so later calls act on the video
     * being shown.
     */
    private MediaPlayer videoMp = new MediaPlayer();

    String original_path;
    /**
     * Loaded while the fragment is constructed; songPoisiton from the arguments indexes into this
     * list.
     */
    SongLab mSongLab = SongLab.get(getActivity());
    List<Song> mSongs = mSongLab.getAllSongs();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops any song left in the shared player from an earlier screen.
        mp.reset();
        setHasOptionsMenu(true);
        getFragmentArguments();

    }

    /**
     * A songPosition of -1 or below means no preselected song, and the fragment then shows the
     * pick button instead of the audio controls.
     */
    public static AddAudioFragment newInstance(String videoItem,int songPosition) {
        Bundle args = new Bundle();
        args.putSerializable(AddAudioFragment.EXTRA_VIDEO_ID, videoItem);
        args.putSerializable(AddAudioFragment.EXTRA_SONG_POSITION, songPosition);
        AddAudioFragment fragment = new AddAudioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void getFragmentArguments() {
        // Must run after setArguments, which newInstance does; the Integer cast unboxes the
        // autoboxed position stored there.
        videoPath = (String) getArguments().getSerializable(EXTRA_VIDEO_ID);
        songPoisiton = (Integer) getArguments().getSerializable(EXTRA_SONG_POSITION);
        // For example, position 3 takes the fourth song of mSongs and its path becomes the audio
        // source.
        if (songPoisiton > -1) {
            mCurrentSong = mSongs.get(songPoisiton);
            mCurrentSongPath = mCurrentSong.getPath();
        }
        mVideoUri = Uri.parse(videoPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.video_add_audio_fragment, container, false);
        onCreateViewFindViews(v);
        // Runs after the views are found and relies on mCurrentSong, which getFragmentArguments
        // set during onCreate.
        onCreateViewSetVisibilities();
        onCreateViewSetListeners();
        return v;
    }

    public void onCreateViewFindViews(View v) {
        mVideoView = (VideoView) v.findViewById(R.id.trimDisplayVideo);
        mVideoPlay = (ImageView) v.findViewById(R.id.trimVideoPlay);
        mAudioTimeRight = (TextView) v.findViewById(R.id.audioTimeRight);
        mAudioTimeLeft = (TextView) v.findViewById(R.id.audioTimeLeft);
        mVideoTimeRight = (TextView) v.findViewById(R.id.videoTimeRight);
        mVideoTimeLeft = (TextView) v.findViewById(R.id.videoTimeLeft);
        mVideoSeekBar = (NoSkipSeekBar) v.findViewById(R.id.videoSeekBar);
        rangeSeekBar = (RangeSeekBar) v.findViewById(R.id.seekbar);
        mPickButton = (Button) v.findViewById(R.id.pick_song_button);
        mSongName = (TextView) v.findViewById(R.id.song_name);
        mVideoName = (TextView) v.findViewById(R.id.video_name);
        mAudioSeekbar = (NoSkipSeekBar) v.findViewById(R.id.musicSeekBar);
        mTimeDuration = (TextView) v.findViewById(R.id.time_duration);
        mTimeView = (TextView) v.findViewById(R.id.time_view);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.add_audio, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final EditText input;
        switch (item.getItemId()) {
            // The folder picker is started while the name dialog is built, so the picker shows on
            // top and the dialog answers once it returns.
            case R.id.add_audio:
                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                LinearLayout lay = new LinearLayout(getContext());
                lay.setOrientation(LinearLayout.VERTICAL);


                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(50, 0, 50, 100);

                input = new EditText(getContext());
                input.setLayoutParams(lp);
                input.setGravity(Gravity.TOP | Gravity.START);
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                lay.addView(input, lp);

                alert.setMessage(R.string.set_video_name);

                alert.setMessage(R.string.change_video_name);
                alert.setView(lay);
                Intent videoPlayList = new Intent(getContext(), PickVideoPlaylistActivity.class);
                // The folder of an earlier run is not kept for this one.
                mSelectedEditVideo = null;
                startActivityForResult(videoPlayList, VIDEO_FOLDER_REQUEST_CODE);

                alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                alert.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // With no folder picked (the picker was left with Back) nothing is made.
                        if (mSelectedEditVideo == null) return;
                        // The result has no extension; AddAudioVideo adds ".mp4" when it builds
                        // the output file.
                        mSelectedEditVideo = mSelectedEditVideo + "/" + input.getText().toString();
                        // A new run starts the chain from its first step.
                        appendAudio = false;
                        addAudio = false;

                        // Both lengths are turned into seconds as doubles, so the ratio below
                        // keeps its fraction until the cast.
                        audioDuration = getAudioDuration(mCurrentSongPath);
                        double mAudioDuration = audioDuration;
                        mAudioDuration /= 1000;
                        videoDuration = videoMp.getDuration();
                        double mVideoDuration = videoDuration;
                        mVideoDuration /= 1000;


                        // Song longer than the video: the range window, which the range listener
                        // keeps video-long, is cut straight into Append.mp3, and because
                        // appendAudio is already true the result goes directly to muxing.
                        if (mAudioDuration > mVideoDuration){
                            appendAudio = true;
                            trimAudio(rangeSeekBar.getSelectedMinValue().intValue(), rangeSeekBar.getSelectedMaxValue().intValue(),"Append");
                            Intent trimAudio = new Intent(getContext(), ProgressBarTrimAudio.class);
                            trimAudio.putExtra("duration", trimDuration);
                            trimAudio.putExtra("command", addAudioCommand);
                            trimAudio.putExtra("destination", dest.getAbsolutePath());
                            startActivityForResult(trimAudio, AUDIO_APPEND_REQUEST_CODE);
                        }
                        else if (mVideoDuration >= mAudioDuration){
                            // For example, a 25000 ms video with a 10000 ms song gives a count of
                            // 2 and a trimLength of 5000, so a 5 s piece plus two full copies
                            // fills 25 s. Equal lengths give a count of 1 and a trimLength of 0.
                            ConcatenationCount = (int) (mVideoDuration/mAudioDuration);
                            trimLength = videoDuration % audioDuration;
                            // The piece is taken from the start of the song and written to
                            // Trimmed.mp3, and appendAudio stays false so the result leads to
                            // concatenation.
                            trimAudio(0,trimLength,"Trimmed");
                            Intent trimAudio = new Intent(getContext(), ProgressBarTrimAudio.class);
                            trimAudio.putExtra("duration", trimDuration);
                            trimAudio.putExtra("command", addAudioCommand);
                            trimAudio.putExtra("destination", dest.getAbsolutePath());
                            startActivityForResult(trimAudio, AUDIO_APPEND_REQUEST_CODE);
                        }


                        dialog.dismiss();
                    }
                });
                alert.show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the audio progress loop, which only goes on while the song player is playing.
        playCycle();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resetting the static player stops the song, so playCycle will not re-post itself until a
        // song is prepared and started again.
        mp.reset();
    }

    public void onCreateViewSetVisibilities() {
        // With no song yet, only the pick button and video controls can be used; every audio
        // control stays hidden until setMediaPlayer shows it.
        if (mCurrentSong == null) {
            mPickButton.setVisibility(View.VISIBLE);
            mAudioTimeLeft.setVisibility(View.INVISIBLE);
            mAudioTimeRight.setVisibility(View.INVISIBLE);
            rangeSeekBar.setVisibility(View.INVISIBLE);
            mAudioSeekbar.setVisibility(View.INVISIBLE);
            mSongName.setVisibility(View.INVISIBLE);
        } else {
            mPickButton.setVisibility(View.INVISIBLE);
            mSongName.setVisibility(View.VISIBLE);
            mAudioSeekbar.setVisibility(View.VISIBLE);
            mAudioTimeLeft.setVisibility(View.VISIBLE);
            mAudioTimeRight.setVisibility(View.VISIBLE);
            rangeSeekBar.setVisibility(View.VISIBLE);
            mSongName.setVisibility(View.VISIBLE);
            mSongName.setText(mCurrentSong.getTitle());
        }
        mVideoPlay.setVisibility(View.INVISIBLE);
    }

    /**
     * Polls the song player every 200 ms while it plays and moves the audio seek bar to match. The
     * loop ends by itself when playback stops, because no new post is made.
     */
    public void playCycle() {
        if (mp.isPlaying()) {
            {

                mAudioSeekbar.setMax(mp.getDuration());
                mAudioSeekbar.setProgress(mp.getCurrentPosition());
                // The left audio label shows the range start plus the video position, that is,
                // where the song is within the selected window.
                setTimeAudioLeft((Integer) rangeSeekBar.getSelectedMinValue() + mVideoSeekBar.getProgress());
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        playCycle();
                    }
                };
                handler.postDelayed(runnable, 200);
            }
        }

    }

    private void onCreateViewSetListeners() {
        mPickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the two-step pick: the folder picker, then requestAudio opens the file
                // picker for the folder it returns.
                Intent audioFolder = PickAudioFolderActivity.newIntent(getContext(), "folder_request");
                startActivityForResult(audioFolder, AUDIO_FOLDER_REQUEST_CODE);
            }

        });
        // Keeps only the last path segment; for a path without "/", lastIndexOf gives -1 and the
        // whole string is kept.
        videoName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
        mVideoName.setText(videoName);


        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView.isPlaying()) {
                    mp.pause();
                    mVideoView.pause();
                    mVideoPlay.setVisibility(View.VISIBLE);
                } else {

                    // When the song has reached the end of the selected window, a tap rewinds both
                    // players to the window start and leaves them paused instead of playing on.
                    if (rangeSeekBar.getSelectedMaxValue().intValue() == mAudioSeekbar.getProgress()) {
                        mVideoView.seekTo(0);
                        mAudioSeekbar.setProgress(rangeSeekBar.getSelectedMinValue().intValue());
                        mp.seekTo(rangeSeekBar.getSelectedMinValue().intValue());
                        mp.pause();
                        mVideoView.pause();
                    }
                    else {
                        mVideoView.start();
                        mp.start();
                        playCycle();
                        mVideoPlay.setVisibility(View.INVISIBLE);
                    }
                }
            }

        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoMp = mp;
                videoDuration = mp.getDuration();
                // Mutes the video's own soundtrack in the preview so that only the chosen song is
                // heard.
                mp.setVolume(0, 0);
                setTimeVideoLeft(0);
                setTimeVideoRight(videoDuration);
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer player) {
                // At the end of the video, the song goes back to the window start and the video to
                // 0, ready for the next play.
                mp.pause();
                mAudioSeekbar.setProgress((Integer) rangeSeekBar.getSelectedMinValue());
                mp.seekTo((Integer) rangeSeekBar.getSelectedMinValue());
                setTimeAudioLeft((Integer) rangeSeekBar.getSelectedMinValue());
                player.seekTo(0);
                player.pause();
                mVideoPlay.setVisibility(View.VISIBLE);
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer m) {
                // When the song ends, the right audio label shows the full song length.
                setTimeAudioRight(m.getDuration());
            }
        });


        mVideoView.setVideoURI(mVideoUri);
        mVideoView.start();


        // Starts the 200 ms timer that keeps the video seek bar in step with playback.
        updateSeekBar();
    }

    /**
     * Updates the video seek bar and re-posts itself every 200 ms. Each run also sets the seek bar
     * listener again, and touches on the bar pause this timer until the user lets go.
     */
    public Runnable upDateTimeTask = new Runnable() {
        public void run() {
            mVideoSeekBar.setProgress(mVideoView.getCurrentPosition());
            mVideoSeekBar.setMax(mVideoView.getDuration());
            handler.postDelayed(this, 200);
            mVideoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    setTimeVideoLeft(progress);
                    // The flag makes only the first progress change after a touch seek the video;
                    // later changes just update the label.
                    if (mProgressThumbTouched) {
                        mProgressThumbTouched = false;
                        mVideoView.seekTo(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Stops the timer so its updates do not fight the user's drag.
                    handler.removeCallbacks(upDateTimeTask);
                    mProgressThumbTouched = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    handler.removeCallbacks(upDateTimeTask);
                    mVideoView.seekTo(seekBar.getProgress());
                    mProgressThumbTouched = false;
                    // Restarts the timer after the drag, once the video is at the dropped
                    // position.
                    updateSeekBar();
                }
            });
        }
    };

    public void updateSeekBar() {
        handler.postDelayed(upDateTimeTask, 200);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the video seek bar timer so it does not run after the views are gone.
        handler.removeCallbacks(upDateTimeTask);
    }

    public void setTimeVideoRight(int duration) {
        // The UTC zone makes Date(ms) format as elapsed time, so 65500 ms shows as "01:05.500".
        // The mm field starts again at 00 after 59 minutes.
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss.SSS");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        mVideoTimeRight.setText(formatter.format(new Date(duration)));
    }

    public void setTimeVideoLeft(int duration) {
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss.SSS");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        mVideoTimeLeft.setText(formatter.format(new Date(duration)));
    }

    public void setTimeAudioRight(int duration) {
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss.SSS");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        mAudioTimeRight.setText(formatter.format(new Date(duration)));
    }

    public void setTimeAudioLeft(int duration) {
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss.SSS");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        mAudioTimeLeft.setText(formatter.format(new Date(duration)));
    }

    public String getTimeView(int duration) {
        // Includes hours so that ffmpeg-style time arguments also hold lengths of an hour or more;
        // 3723000 ms gives "01:02:03.000".
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(new Date(duration));
    }

    public String getTrimTimeView(int duration) {
        // Puts a colon before the milliseconds, so 65500 ms gives "01:05:500".
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss:SSS");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(new Date(duration));
    }

    /**
     * Prepares the song synchronously; if prepare throws an IOException the method returns before
     * start, leaving the player reset and silent.
     */
    public void playNewSong(String songToPlay) {
        mp.reset();
        try {
            mp.setDataSource(songToPlay);
            mp.prepare();
        } catch (IOException e) {
            return;
        }
        mp.start();
        playCycle();
        setTimeVideoRight(mp.getDuration());

    }

    private void setMediaPlayer() {
        // Uses the file name after the last "/" as the displayed song title.
        String songName = mCurrentSongPath.substring(mCurrentSongPath.lastIndexOf("/") + 1);
        mPickButton.setVisibility(View.INVISIBLE);
        mAudioTimeLeft.setVisibility(View.VISIBLE);
        mAudioTimeRight.setVisibility(View.VISIBLE);
        mSongName.setVisibility(View.VISIBLE);
        mAudioSeekbar.setVisibility(View.VISIBLE);
        rangeSeekBar.setVisibility(View.VISIBLE);

        mSongName.setText(songName);
        mVideoView.seekTo(0);
        mVideoView.start();
        playNewSong(mCurrentSongPath);
        setTimeAudioRight(getVideoDuration());

        rangeSeekBar.bringToFront();
        // The bar spans the whole song; the selection is then narrowed so the initial window runs
        // from 0 to videoDuration.
        rangeSeekBar.setRangeValues(0, mp.getDuration());
        rangeSeekBar.setEnabled(true);
        // Keeps the selected audio range as long as the video, clamped to the song bounds
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                mVideoView.pause();
                mp.pause();

                // A changed minimum means the left thumb moved; the window is then rebuilt from
                // the left edge, otherwise from the right edge. For example, with a 60000 ms song
                // and a 20000 ms video, moving the left thumb to 50000 would end at 70000, so the
                // window is clamped to 40000–60000.
                if (leftAudioTime != (Integer) bar.getSelectedMinValue()) {
                    leftAudioTime = (Integer) bar.getSelectedMinValue();
                    rightAudioTime = leftAudioTime + videoDuration;
                    if (rightAudioTime >= mp.getDuration()) {
                        rightAudioTime = mp.getDuration();
                        bar.setSelectedMaxValue(mp.getDuration());
                        leftAudioTime = rightAudioTime - videoDuration;
                        if (leftAudioTime <= 0) {
                            leftAudioTime = 0;
                        }
                        bar.setSelectedMinValue(leftAudioTime);
                    } else {
                        bar.setSelectedMaxValue(rightAudioTime);
                        bar.setSelectedMinValue(rightAudioTime - videoDuration);
                    }
                    leftAudioTime = rightAudioTime - videoDuration;
                } else {
                    // Right thumb moved: with the same 60000 ms song and 20000 ms video, a max of
                    // 15000 gives a left of -5000, so the window is clamped to 0–20000.
                    rightAudioTime = (Integer) bar.getSelectedMaxValue();
                    leftAudioTime = rightAudioTime - videoDuration;
                    if (leftAudioTime <= 0) {
                        leftAudioTime = 0;
                        bar.setSelectedMinValue(leftAudioTime);
                        rightAudioTime = leftAudioTime + videoDuration;
                        if (rightAudioTime >= mp.getDuration()) {
                            rightAudioTime = mp.getDuration();
                        }
                        bar.setSelectedMaxValue(rightAudioTime);
                    } else {
                        bar.setSelectedMinValue(leftAudioTime);
                        bar.setSelectedMaxValue(leftAudioTime + videoDuration);
                    }
                    rightAudioTime = leftAudioTime + videoDuration;
                }

                // Setting the flag lets thumbWithinRangeAudio jump to the window start if the
                // audio thumb is now before it.
                mProgressThumbTouched = true;
                thumbWithinRangeAudio();
                mAudioSeekbar.setProgress(leftAudioTime);
                // After any range change, the song is placed at the window start and the video at
                // 0, so the preview starts aligned.
                mp.seekTo(leftAudioTime);
                videoMp.seekTo(0);
                setTimeAudioLeft(leftAudioTime);
            }
        });
        // Sets the first window end; the listener keeps the window width equal to videoDuration
        // from then on.
        rangeSeekBar.setSelectedMaxValue(videoDuration);

        mAudioSeekbar.setMax(mp.getDuration());
        mAudioSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mp.seekTo(progress);
                    // Keeps a dragged audio position inside the selected window.
                    thumbWithinRangeAudio();
                    setTimeAudioLeft(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Maps the song position to a video position as an offset from the window start;
                // with a start of 40000 and a progress of 45000, the video seeks to 5000.
                if (seekBar.getProgress() < (Integer) rangeSeekBar.getSelectedMinValue()) {
                    seekBar.setProgress((Integer) rangeSeekBar.getSelectedMinValue());
                    mp.seekTo((Integer) rangeSeekBar.getSelectedMinValue());
                    mVideoView.seekTo(0);
                } else {
                    mVideoView.seekTo(seekBar.getProgress() - (Integer) rangeSeekBar.getSelectedMinValue());
                }
                // A drop past the window end snaps both players back to the window start.
                if (seekBar.getProgress() > (Integer) rangeSeekBar.getSelectedMaxValue()) {
                    seekBar.setProgress((Integer) rangeSeekBar.getSelectedMinValue());
                    mp.seekTo((Integer) rangeSeekBar.getSelectedMinValue());
                    mVideoView.seekTo(0);
                } else {
                    mVideoView.seekTo(seekBar.getProgress() - (Integer) rangeSeekBar.getSelectedMinValue());
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The folder path is kept for the name dialog's submit; a null result, such as after Back,
        // leaves mSelectedEditVideo null.
        if (requestCode == VIDEO_FOLDER_REQUEST_CODE) {
            if (data != null) {
                mSelectedEditVideo = data.getStringExtra("saved_video_folder");
            }
        }
        if (requestCode == AUDIO_FOLDER_REQUEST_CODE) {
            requestAudio(data);
        }
        if (requestCode == AUDIO_PATH_REQUEST_CODE) {
            if (data != null) {
                // The song picked from the file picker becomes the source for the preview and for
                // every later trim.
                mCurrentSongPath = data.getStringExtra("full_audio_path");
                mOriginalSongPath = mCurrentSongPath;
                setMediaPlayer();
            }
        }
        // Steps chain here: after a trim with appendAudio false, concatenation runs; after
        // concatenation or a direct cut, muxing runs; after muxing, the temporary files and folder
        // are deleted. resultCode is not read.
        if (requestCode == AUDIO_APPEND_REQUEST_CODE) {
            if (!appendAudio) appendAudioRequest();
            else if (!addAudio) addAudioRequest();
            else {
                File trimmedFile = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/Audio/DeleteAudio/Trimmed.mp3");
                File appendFile = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/Audio/DeleteAudio/Append.mp3");
                File deleteFolder = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/Audio/DeleteAudio");

                // The folder delete comes last, because File.delete only removes an empty
                // directory.
                trimmedFile.delete();
                appendFile.delete();
                deleteFolder.delete();
            }
        }


    }

    public void addAudioRequest() {
        // Set before the screen starts, so its result goes to the cleanup branch.
        addAudio = true;
        AddAudioVideo(mSelectedEditVideo);
        Intent addAudioIntent = new Intent(getContext(), ProgressBarAddAudio.class);
        addAudioIntent.putExtra("duration", duration);
        addAudioIntent.putExtra("command", addAudioCommand);
        addAudioIntent.putExtra("destination", dest.getAbsolutePath());
        startActivityForResult(addAudioIntent, AUDIO_APPEND_REQUEST_CODE);
    }

    public void appendAudioRequest() {
        // Set first, so the result of this step goes on to addAudioRequest.
        appendAudio = true;
        appendAudio(ConcatenationCount);
        Intent appendAudioIntent = new Intent(getContext(), ProgressBarAppendAudio.class);
        appendAudioIntent.putExtra("duration", duration);
        appendAudioIntent.putExtra("command", addAudioCommand);
        appendAudioIntent.putExtra("destination", dest.getAbsolutePath());
        startActivityForResult(appendAudioIntent, AUDIO_APPEND_REQUEST_CODE);
    }


    /**
     * A null result (picker left with Back) ends the pick chain without opening the file picker.
     */
    public void requestAudio(Intent data) {
        if (data != null) {
            audioFolderPath = data.getStringExtra("saved_audio_folder");
            Intent audioFile = PickAudioActivity.newIntent(getContext(), audioFolderPath, "editPick");
            startActivityForResult(audioFile, AUDIO_PATH_REQUEST_CODE);
        }
    }


    public void thumbWithinRangeAudio() {
        // At or past the window end, the song stops at the end and the video is paused and
        // rewound, so the preview never plays past the selection.
        if (mAudioSeekbar.getProgress() >= rangeSeekBar.getSelectedMaxValue().intValue()) {
            mp.seekTo(rangeSeekBar.getSelectedMaxValue().intValue());
            mp.pause();
            videoMp.pause();
            videoMp.seekTo(0);

        }
        // The jump to the window start happens only once per touch or range change, since the flag
        // is cleared here.
        if (mAudioSeekbar.getProgress() < rangeSeekBar.getSelectedMinValue().intValue() && mProgressThumbTouched) {
            mProgressThumbTouched = false;
            mp.seekTo(rangeSeekBar.getSelectedMinValue().intValue());
        }
    }

    /**
     * min and max are song positions in milliseconds; the piece is written to
     * DeleteAudio/<addedString>.mp3, either "Trimmed" or "Append". For example, min 0 and max 5000
     * give a trimDuration of 5.0 seconds.
     */
    private void trimAudio(int min, int max,String addedString) {
        Log.d("startMs","startms" + max);

        trimmedAudio = true;
        String folder_main = "VideoAudioEditor";
        // The temporary folder is created if missing, so later steps can write into it and cleanup
        // can remove it.
        File f = new File(Environment.getExternalStorageDirectory() + "/" + folder_main + "/Audio/DeleteAudio");
        if (!f.exists()) {
            f.mkdirs();
        }

        filePrefix = addedString;

        String extension;
        extension = ".mp3";

        dest = new File(f, filePrefix + extension);
        original_path = mCurrentSongPath;
        File src = new File(original_path);


        int trimDurationMsInt = (max - min);
        trimDuration = trimDurationMsInt;
        trimDuration=trimDuration/1000;


        // -ss and -t take the start and length as HH:mm:ss.SSS, so 65500 ms becomes
        // "00:01:05.500". "-acodec copy" cuts without re-encoding.
        addAudioCommand = new String[]{"-i", src.getAbsolutePath(), "-ss", getTimeView(min), "-t", getTimeView(trimDurationMsInt), "-acodec", "copy", dest.getAbsolutePath()};
    }

    /**
     * Muxes the video with Append.mp3: "-c:v copy" keeps the video stream as it is, the audio is
     * encoded to AAC, and the two -map options take video from the first input and audio from the
     * second, so the original soundtrack is left out.
     */
    private void AddAudioVideo(String save_video_name) {

        String folder_main = "VideoAudioEditor";
        File f = new File(Environment.getExternalStorageDirectory() + "/" + folder_main + "/Video/");
        if (!f.exists()) {
            f.mkdirs();
        }

        String extension = ".mp4";
        String filePrefix;
        filePrefix = save_video_name;


        dest = new File(f, filePrefix + extension);
        original_path = videoPath;
        File src = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/Audio/DeleteAudio/Append.mp3");
        File videoAppendPath = new File(videoPath);
        // Integer division truncates, so a 25900 ms audio file counts as 25 seconds for the
        // progress screen.
        duration = getAudioDuration(src.getAbsolutePath()) / 1000;
        addAudioCommand = new String[]{"-i", videoAppendPath.getAbsolutePath(), "-i", src.getAbsolutePath(), "-c:v", "copy", "-c:a", "aac", "-map", "0:v:0", "-map", "1:a:0", dest.getAbsolutePath()};
    }

    /**
     * Reads the duration metadata in milliseconds as a string and parses it; any failure of
     * release is caught and ignored.
     */
    private int getVideoDuration() {
        retriever = new MediaMetadataRetriever();
        File fileDuration = new File(videoPath);
        Uri uriDuration = Uri.fromFile(fileDuration);
        retriever.setDataSource(getContext(), uriDuration);
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
        }
        return Integer.valueOf(time);
    }

    /**
     * Same reading as getVideoDuration, but for any audio path; callers divide the result by 1000
     * for seconds.
     */
    private int getAudioDuration(String audioPath) {
        retriever = new MediaMetadataRetriever();
        File fileDuration = new File(audioPath);
        Uri uriDuration = Uri.fromFile(fileDuration);
        retriever.setDataSource(getContext(), uriDuration);
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
        }
        return Integer.valueOf(time);
    }

    // Builds an ffmpeg command that concatenates the trimmed piece with the song repeated ConcatenationCount times
    private void appendAudio(int ConcatenationCount){
        appendAudio=true;
        String folder_main = "VideoAudioEditor";
        File f = new File(Environment.getExternalStorageDirectory() + "/" + folder_main + "/Audio/DeleteAudio");
        if (!f.exists()) {
            f.mkdirs();
        }

        String extension;
        String filePrefix;
        extension = ".mp3";
        filePrefix = "Append";
        dest = new File(f, filePrefix + extension);
        File src = new File(mCurrentSongPath);
        File trimmedSrc = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/Audio/DeleteAudio/Trimmed.mp3");
        // Expected length in seconds: each full copy and the trimmed piece are truncated on their
        // own, so 10000 ms ×2 plus 5000 ms gives 25.
        duration = getAudioDuration(mCurrentSongPath)/1000 * (ConcatenationCount) + getAudioDuration(trimmedSrc.getAbsolutePath())/1000;
        String mInputString = src.getAbsolutePath();
        String [] songInputs = new String[2*ConcatenationCount];
        // Each pass fills two slots, since the loop's i++ and the inner ++i both advance; a count
        // of 2 gives "-i", song, "-i", song.
        for (int i = 0; i < 2*ConcatenationCount; i++) {
            songInputs[i] = "-i";
            songInputs[++i] = mInputString;
        }
        // The concat count n is the copies plus the trimmed piece, so a count of 2 gives n=3.
        addAudioCommand = new String[]{"-i", trimmedSrc.getAbsolutePath(), "-filter_complex", "[0:0] [1:0]concat=n=" + (ConcatenationCount+1) + ":v=0:a=1[out]", "-map", "[out]", dest.getAbsolutePath()};

        List<String> left          = new ArrayList<String>();
        Collections.addAll(left, songInputs);

        List<String> right         = new ArrayList<String>();
        Collections.addAll(right, addAudioCommand);

        left.addAll(right);

        // The song inputs come first and the trimmed input after them, so a count of 2 gives: -i
        // song -i song -i Trimmed.mp3 -filter_complex … -map [out] Append.mp3.
        addAudioCommand = left.toArray(new String[left.size()]);

    }

}
