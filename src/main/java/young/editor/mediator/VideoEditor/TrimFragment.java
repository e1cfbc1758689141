/*
 * Plays one video and lets the user choose a start and an end with a range bar, then builds an
 * ffmpeg argument list for that span and hands it to ProgressBarActivity. newInstance stores the
 * path in the arguments, onCreate turns it into a Uri, and onCreateView wires the listeners and
 * starts a 200 ms polling task that moves the progress bar with playback. The progress bar, the
 * range bar and the flag mProgressThumbTouched work together through thumbWithinRange to hold
 * playback inside the chosen span. The trim menu item first opens a folder picker, whose result
 * sets filePrefix, then a name dialog whose submit builds the command and leaves this screen.
 */
package young.editor.mediator.VideoEditor;

import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.florescu.android.rangeseekbar.RangeSeekBar;

import young.editor.mediator.R;
import young.editor.mediator.VideoPlaylists.PickVideoPlaylistActivity;

public class TrimFragment extends Fragment
{
    private VideoView mVideoView;
    private ImageView mVideoPlay;
    private TextView mRight;
    private TextView mLeft;
    /**
     * Shows the playback position in milliseconds; the polling task sets its max to the video
     * duration on each run.
     */
    private NoSkipSeekBar mSeekBar;
    /**
     * Spans 0 to the video length in milliseconds once the video is prepared; its selected min and
     * max are the trim start and end.
     */
    private RangeSeekBar rangeSeekBar;
    private String videoPath;
    /**
     * Trim length in whole seconds, set by trimVideo and sent to ProgressBarActivity.
     */
    private int duration;
    private static final String EXTRA_VIDEO_ID = "video_path";

    private static final int FOLDER_REQUEST_CODE = 1;
    /**
     * Set when the user touches either bar. The next progress change, or a below-start check, uses
     * it to seek once and then clears it.
     */
    private boolean mProgressThumbTouched = false;

    String original_path;
    Uri uri;
    File dest;
    /**
     * Holds the folder returned by the picker, and null while none has come back; submit appends
     * "/" and the typed name to it.
     */
    String filePrefix;
    /**
     * ffmpeg arguments built by trimVideo and read by the submit handler right after.
     */
    String command[];
    MediaPlayer mediaPlayerCopy = new MediaPlayer();
    /**
     * Bound to the looper of the thread that constructs the fragment; it schedules upDateTimeTask.
     */
    Handler handler = new Handler();


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Needs the arguments set by newInstance; without them getArguments() returns null and
        // this line throws.
        videoPath = (String) getArguments().getSerializable(EXTRA_VIDEO_ID);
        uri = Uri.parse(videoPath);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.video_trim_fragment, container, false);


        mVideoView = (VideoView) view.findViewById(R.id.trimDisplayVideo);
        mVideoPlay = (ImageView) view.findViewById(R.id.trimVideoPlay);

        mRight = (TextView) view.findViewById(R.id.tvvRight);
        mLeft = (TextView) view.findViewById(R.id.tvvLeft);

        mSeekBar = (NoSkipSeekBar)view.findViewById(R.id.videoSeekBar);
        rangeSeekBar = (RangeSeekBar)view.findViewById(R.id.seekbar);

        // The play icon starts hidden because setListeners begins playback at once.
        mVideoPlay.setVisibility(View.INVISIBLE);

        setListeners();
        updateSeekBar();
        return view;
    }

    public static TrimFragment newInstance(String videoPath)
    {
        Bundle args = new Bundle();
        // Stored as a Serializable under the same key that onCreate reads back.
        args.putSerializable(EXTRA_VIDEO_ID, videoPath);
        TrimFragment fragment = new TrimFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setListeners()
    {
        mVideoView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // While playing, a tap pauses and shows the play icon. While paused, a tap
                // resumes, unless playback sits at the range end.
                if (mVideoView.isPlaying())
                {
                    mVideoView.pause();
                    mVideoPlay.setVisibility(View.VISIBLE);

                }
                else
                {
                    // When progress equals the selected max, the tap rewinds to the selected start
                    // and stays paused instead of playing past the end.
                    if (rangeSeekBar.getSelectedMaxValue().intValue() == mSeekBar.getProgress())
                    {
                        mVideoView.seekTo(rangeSeekBar.getSelectedMinValue().intValue());
                        mVideoView.pause();
                    }
                    else
                    {
                        mVideoView.start();
                        mVideoPlay.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // Runs once the video is loaded, so the duration is known. For example, a 75,250
                // ms clip gives a range of 0..75250 and a right label of "01:15.250".
                mLeft.setText(R.string.video_time_start);
                rangeSeekBar.bringToFront();
                setTimeView(mp.getDuration());
                rangeSeekBar.setRangeValues(0, mp.getDuration());
                rangeSeekBar.setEnabled(true);
                rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener()
                {
                    @Override
                    public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue)
                    {
                        // Dragging a range thumb pauses playback and sets the flag, so
                        // thumbWithinRange can jump to a new start. The labels then show the
                        // chosen start and end.
                        mVideoView.pause();
                        mProgressThumbTouched = true;
                        thumbWithinRange();
                        mLeft.setText(getTime((Integer) bar.getSelectedMinValue()));
                        mRight.setText(getTime((Integer) bar.getSelectedMaxValue()));
                    }
                });
            }
        });
        // Both listeners are registered before the URI is set, so the prepared callback is in
        // place when loading finishes.
        mVideoView.setVideoURI(uri);

        mVideoView.start();

    }

    public void updateSeekBar()
    {
        // The first run comes after 200 ms; from then on the task reposts itself.
        handler.postDelayed(upDateTimeTask, 200);
    }

    public Runnable upDateTimeTask = new Runnable()
    {

        public void run()
        {

            // Copies the current position and duration, both in ms, into the progress bar. The
            // listener below is registered again on every run.
            mSeekBar.setProgress(mVideoView.getCurrentPosition());
            mSeekBar.setMax(mVideoView.getDuration());

            // Reposting keeps the polling going until removeCallbacks stops it.
            handler.postDelayed(this, 200);
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {

                    // The left label follows progress, which replaces the start time the range bar
                    // wrote there.
                    setTimeDuration(progress);
                    // Only the first change after a touch seeks the video, and it clears the flag.
                    // Later drag steps just move the thumb, and onStopTrackingTouch seeks to the
                    // final spot.
                    if (mProgressThumbTouched)
                    {
                        mProgressThumbTouched = false;
                        mVideoView.seekTo(progress);
                    }
                    thumbWithinRange();


                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                    // Polling pauses during a drag so it cannot pull the thumb back to the
                    // playback position.
                    handler.removeCallbacks(upDateTimeTask);
                    mProgressThumbTouched = true;

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                    // The task is removed before updateSeekBar queues it again, so only one copy
                    // of it runs.
                    handler.removeCallbacks(upDateTimeTask);
                    mVideoView.seekTo(seekBar.getProgress());
                    thumbWithinRange();
                    mProgressThumbTouched = false;
                    updateSeekBar();
                }
            });
        }
    };

    public void thumbWithinRange()
    {
        // Past the range end, playback seeks to the end and pauses. For example, progress 16,000
        // with an end of 15,500 seeks to 15,500.
        if (mSeekBar.getProgress() > rangeSeekBar.getSelectedMaxValue().intValue())
        {
            mVideoView.seekTo(rangeSeekBar.getSelectedMaxValue().intValue());
            mVideoView.pause();
        }

        // Before the start, a seek happens only after a user touch, and only once. For example, a
        // start of 5,000 with progress 2,000 seeks to 5,000 and clears the flag.
        if (rangeSeekBar.getSelectedMinValue().intValue() > mSeekBar.getProgress() && mProgressThumbTouched)
        {
            mProgressThumbTouched = false;
            mVideoView.seekTo(rangeSeekBar.getSelectedMinValue().intValue());
        }
    }

    public void setTimeView(int duration)
    {

        // The UTC zone makes the millisecond count print as elapsed time with no local offset. mm
        // is the minute within the hour, so 3,675,000 ms prints as "01:15.000".
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss.SSS");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(duration);
        String dateFormatted = formatter.format(date);
        mRight.setText(dateFormatted);


    }

    public void setTimeDuration(int mill)
    {
        // Same format as setTimeView, written to the left label; 5,000 gives "00:05.000".
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss.SSS");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(mill);
        String dateFormatted = formatter.format(date);
        mLeft.setText(dateFormatted);
    }

    public String getTime(int mill)
    {

        // Returns the string instead of setting a label; the range listener uses it for both
        // labels.
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss.SSS");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(mill);

        return formatter.format(date);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.trim:
                // The dialog holds one text field for the output name, with side margins of 50 and
                // a bottom margin of 100.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                LinearLayout layout = new LinearLayout(getContext());
                layout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                params1.setMargins(50, 0, 50, 100);

                final EditText input = new EditText(getContext());
                input.setLayoutParams(params1);
                input.setGravity(Gravity.TOP | Gravity.START);
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                layout.addView(input, params1);

                builder.setMessage(R.string.set_video_name);
                builder.setMessage(R.string.change_video_name);
                builder.setView(layout);

                // The folder picker is launched here, before the dialog is shown. Its result sets
                // filePrefix through onActivityResult, and submit checks that value.
                Intent intent = new Intent(getContext(), PickVideoPlaylistActivity.class);
                startActivityForResult(intent, FOLDER_REQUEST_CODE);

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });

                builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // With no folder picked (the picker was left with Back) nothing is made.
                        if (filePrefix == null)
                        {
                            return;
                        }
                        // If the picker returned "Trips" and the name is "beach", this gives
                        // "Trips/beach", which trimVideo turns into
                        // .../VideoAudioEditor/Video/Trips/beach.mp4.
                        filePrefix = filePrefix +"/"+ input.getText().toString();
                        trimVideo(rangeSeekBar.getSelectedMinValue().intValue(), rangeSeekBar.getSelectedMaxValue().intValue(), filePrefix);

                        // trimVideo must run first, because it fills command, duration and dest,
                        // which are read here.
                        Intent intent = new Intent(getContext(), ProgressBarActivity.class);
                        intent.putExtra("duration", duration);
                        intent.putExtra("command", command);
                        intent.putExtra("destination", dest.getAbsolutePath());
                        startActivity(intent);
                        // The host activity is finished after the hand-off, leaving
                        // ProgressBarActivity in front.
                        getActivity().finish();
                        dialog.dismiss();
                    }
                });
                builder.show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the picker's request is handled. A null data leaves filePrefix as it was.
        if (requestCode == FOLDER_REQUEST_CODE && data != null)
        {
            filePrefix = data.getStringExtra("saved_video_folder");
        }
    }

    private void trimVideo(int startMs, int endMs, String savedFolder)
    {

        //Setting a file with a certain root or folder

        File root = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/Video/");
        // Output goes under VideoAudioEditor/Video on external storage, and that directory is made
        // when absent.
        if (!root.exists())
        {
            root.mkdir();
        }
        filePrefix = savedFolder;
        //Adding extension to filePrefix
        dest = new File(root, filePrefix + ".mp4");

        /**
         * Taking command line and converting like that
         *
         *
         * ffmpeg -ss 00:00:00 -y -i input.mp4 -t 00:00:10.000 -vcodec mpeg4 -b:v 2097152 -b:a 48000 -ac 2 -ar 22050 Outputname.mp4
         */
        //setting the video path
        original_path = videoPath;
        //duration defines the start time to ending time
        duration = (endMs - startMs);
        // The result is truncated to whole seconds: a start of 5,000 and an end of 15,500 give
        // 10,500 ms, then 10.
        duration = duration / 1000;

        Log.d("trim", "trim" + original_path);
        // Start 5,000 and end 15,500 give "-ss 00:00:05.000" and "-t 00:00:10.500", a length rather
        // than an end time. The -y flag overwrites an existing file at dest.
        command = new String[]{"-ss", "" + getTrimTimeView(startMs), "-y",
                "-i", original_path, "-t",
                "" + getTrimTimeView(endMs - startMs),
                "-vcodec", "mpeg4", "-b:v", "2097152",
                "-b:a", "48000", "-ac", "2", "-ar", "22050",
                dest.getAbsolutePath()};

    }

    /**
     * Like getTime, but with hours, so starts and lengths of an hour or more keep them.
     */
    public String getTrimTimeView(int duration)
    {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(duration);

        return formatter.format(date);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // This menu supplies the R.id.trim item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.trim, menu);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Stops the polling so the task no longer reads or writes views that have been destroyed.
        handler.removeCallbacks(upDateTimeTask);
    }

    public void displayVideo(String videoFile)
    {
        // Loads another file and readies it with start then pause, showing the play icon. A null
        // path leaves the view unchanged.
        if (videoFile != null)
        {
            mVideoView.setVideoPath(videoFile);
            mVideoView.requestFocus();
            mVideoView.start();
            mVideoView.pause();
            mVideoPlay.setVisibility(View.VISIBLE);
            mVideoView.setVisibility(View.VISIBLE);
        }
    }

}
