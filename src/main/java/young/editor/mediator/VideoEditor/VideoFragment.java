/*
 * Shows one video in a VideoView that plays or pauses on tap, keeps a seek bar and two time labels
 * in step through a Runnable reposted every 200 ms on the fragment's Handler, and offers an
 * options menu that passes the current video path to trim, share, add-audio, append and rename
 * flows. The path, folder name and change flag are read in onCreate from the arguments Bundle that
 * newInstance builds, so the fragment has to be created through newInstance. onCreateView binds
 * the views, starts the update loop and loads the video, and onDestroyView stops the loop.
 * Renaming moves the file on disk and updates the media store through the static helpers at the
 * end. Many actions start another activity and finish the host.
 */
package young.editor.mediator.VideoEditor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import young.editor.mediator.AudioEditor.AddAudioActivity;
import young.editor.mediator.Playlist.PlaylistListActivity;
import young.editor.mediator.R;
import young.editor.mediator.SocialMedia.FacebookActivity;
import young.editor.mediator.VideoPlaylists.PickVideoPlaylistActivity;

public class VideoFragment extends Fragment {
    /**
     * Request code for the camera capture started by captureVideo; onActivityResult treats it and
     * VIDEO_GALLERY the same way.
     */
    private final int VIDEO_REQUEST = 100;
    private final int VIDEO_GALLERY = 111;
    private static final String EXTRA_VIDEO_ID = "video_path";
    private static final String EXTRA_VIDEO_FOLDER = "video_folder";
    private static final String EXTRA_VIDEO_CHANGE = "video_change";
    /**
     * Request code for the folder picker that renameVideo opens in "change" mode; its result fills
     * mSaveVideoFolder.
     */
    private static final int FOLDER_REQUEST_CODE = 1;

    private Button mVideoButton;
    private Button mGalleryVideoButton;
    private Button mSongButton;
    private Button mPlaylistButton;
    private TextView mVideoTextView;
    private TextView mVideoName;
    private TextView mVideoTime;
    private TextView mVideoTimeDuration;
    private VideoView mVideoView;
    private ImageView mVideoPlay;
    /**
     * Set when the user starts dragging the thumb, so that the next progress change seeks the
     * video; it is cleared as soon as that seek is made.
     */
    private boolean mProgressThumbTouched = false;
    private SeekBar mSeekBar;
    /**
     * Folder name used as the prefix of the name label and as the subfolder under
     * VideoAudioEditor/Video that pickVideoActivity opens.
     */
    private String mVideoFolder;
    /**
     * renameVideo compares this to "change" with equals, so it has to be non-null whenever
     * renaming is used.
     */
    private String mChangeFolders;
    /**
     * Folder name returned by the picker; while it is null, a rename keeps the file in its current
     * folder.
     */
    private String mSaveVideoFolder;
    /**
     * Null means no video is loaded, and most actions then send the user to the picker. A
     * successful rename replaces it with the new absolute path.
     */
    private String videoPath;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * the fragment; upDateTimeTask runs there.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // getArguments() is non-null only when the fragment was made by newInstance. Values are
        // read with getSerializable because they were stored with putSerializable.
        videoPath = (String) getArguments().getSerializable(EXTRA_VIDEO_ID);
        mVideoFolder = (String) getArguments().getSerializable(EXTRA_VIDEO_FOLDER);
        mChangeFolders = (String) getArguments().getSerializable(EXTRA_VIDEO_CHANGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.video_fragment, container, false);

        mVideoView = (VideoView) view.findViewById(R.id.displayVideo);
        mVideoView.getHeight();
        mVideoPlay = (ImageView) view.findViewById(R.id.videoPlay);
        mVideoPlay.setVisibility(View.INVISIBLE);
        mVideoTextView = (TextView) view.findViewById(R.id.videoViewText);
        // The placeholder text is hidden only when a video was passed in.
        if(videoPath != null) {
            mVideoTextView.setVisibility(View.INVISIBLE);
        }

        mVideoName = (TextView) view.findViewById(R.id.videoName);
        mVideoName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // This placeholder stays unless displayVideoPath is given a non-null path.
        mVideoName.setText(R.string.no_current_video);

        mVideoButton = (Button) view.findViewById(R.id.videobutton);

        mPlaylistButton = (Button) view.findViewById(R.id.song_playlist);

        mSongButton = (Button) view.findViewById(R.id.song_list);

        mGalleryVideoButton = (Button) view.findViewById(R.id.galleryVideo);

        mVideoTime = (TextView) view.findViewById(R.id.time_view);
        mVideoTime.setText(R.string.video_time_start);

        mVideoTimeDuration = (TextView) view.findViewById(R.id.time_duration);
        mVideoTimeDuration.setText(R.string.video_time_start);

        mSeekBar = (SeekBar) view.findViewById(R.id.videoSeekBar);

        // Starts the update loop before the video is loaded; the first tick runs 200 ms later.
        updateSeekBar();

        setOnClickListeners();
        // Called after the listeners are attached, so the loaded video already responds to taps.
        displayVideoPath(videoPath);

        return view;
    }

    /**
     * Each run copies the playback position and duration into the seek bar, shows the duration
     * when a video is loaded, and posts itself again 200 ms later. It keeps repeating until
     * handler.removeCallbacks removes it. Each run also attaches the seek bar listener again.
     */
    public Runnable upDateTimeTask = new Runnable() {
        public void run() {
            // get current position of video
                mSeekBar.setProgress(mVideoView.getCurrentPosition());
                mSeekBar.setMax(mVideoView.getDuration());
            if(videoPath != null) {
                // mVideoTime receives the total duration, while mVideoTimeDuration receives the
                // current position through onProgressChanged.
                setTimeView(mVideoView.getDuration());
            }
            // This repost keeps the loop going; without it the bar would update only once.
            handler.postDelayed(this, 200);

            //set onseekbar change listener, user change the progress of seek bar
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Runs for every progress change, whether made by the loop or by the user, so
                    // the position label follows both.
                    setTimeDuration(progress);
                    // Only the first change after a drag starts seeks the video. Later changes
                    // during the drag update the label only, until onStopTrackingTouch seeks to
                    // the final position.
                    if (mProgressThumbTouched) {
                        mProgressThumbTouched = false;
                        mVideoView.seekTo(progress);
                    }

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Stops the loop while the user drags, so that ticks don't move the thumb back
                    // to the playback position.
                    handler.removeCallbacks(upDateTimeTask);
                    mProgressThumbTouched = true;
                }


                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Removes any queued tick before updateSeekBar posts a new one, so only one
                    // copy of the loop runs after the drag.
                    handler.removeCallbacks(upDateTimeTask);
                    mVideoView.seekTo(seekBar.getProgress());
                    mProgressThumbTouched = false;
                    updateSeekBar();

                }
            });
        }
    };
    /**
     * Schedules the periodic seek bar and time update.
     */
    private void updateSeekBar()
    {
        // Only posts the task. Calling this while a tick is already queued would queue a second
        // copy of the loop.
        handler.postDelayed(upDateTimeTask, 200);
    }

    /**
     * Stores the three strings under the keys that onCreate reads. Any of them may be null, but
     * renameVideo calls equals on changeFolders.
     */
    public static VideoFragment newInstance(String videoPath, String videoFolder, String changeFolders) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_VIDEO_ID, videoPath);
        bundle.putSerializable(EXTRA_VIDEO_FOLDER, videoFolder);
        bundle.putSerializable(EXTRA_VIDEO_CHANGE, changeFolders);
        VideoFragment videoFragment = new VideoFragment();
        videoFragment.setArguments(bundle);
        return videoFragment;
    }

    /**
     * Formats milliseconds as minutes, seconds and milliseconds. UTC is used so that no time-zone
     * offset shifts the value; for example 83250 becomes "01:23.250". The pattern has no hour
     * field, so 3600000 shows as "00:00.000".
     */
    public void setTimeView(int i) {
        SimpleDateFormat time = new SimpleDateFormat("mm:ss.SSS");
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d1 = new Date(i);
        String t1 = time.format(d1);
        mVideoTime.setText(t1);
    }

    /**
     * Uses the same formatting as setTimeView but writes to mVideoTimeDuration, which shows the
     * current position.
     */
    public void setTimeDuration(int i) {
        SimpleDateFormat time = new SimpleDateFormat("mm:ss.SSS");
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d1 = new Date(i);
        String t1 = time.format(d1);
        mVideoTimeDuration.setText(t1);
    }

    /**
     * Asks a camera app to record a video. On Android an EXTRA_VIDEO_QUALITY of 1 requests high
     * quality. The result comes back to onActivityResult with VIDEO_REQUEST.
     */
    public void captureVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, VIDEO_REQUEST);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a capture or gallery pick succeeds, the returned data is not read. Instead the
        // video picker opens in "gallery" mode for mVideoFolder, and the host is finished.
        if (resultCode == Activity.RESULT_OK && (requestCode == VIDEO_REQUEST || requestCode == VIDEO_GALLERY)) {
            Intent intent = PickVideoActivity.newIntent(getContext(), "gallery", mVideoFolder);
            startActivity(intent);
            getActivity().finish();
        }
        // This check ignores resultCode: any non-null data updates the saved folder, including
        // data from a cancelled pick.
        if(requestCode == FOLDER_REQUEST_CODE) {
            if (data != null) {
                mSaveVideoFolder = data.getStringExtra("saved_video_folder");
            }
        }
    }

    /**
     * Trim, share and add-audio use the same pattern. With no path they open the picker and finish
     * the host. With a path they open their editor and leave the host running.
     */
    public void trimButton(String videoPath) {
        if (videoPath == null) {

            Intent intent = new Intent(getContext(), PickVideoActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
        else {

            Intent intent = TrimActivity.newIntent(getActivity(), videoPath);
            startActivity(intent);
        }
    }

    public void shareButton(String videoPath) {
        if (videoPath == null) {

            Intent intent = new Intent(getContext(), PickVideoActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
        else {
            Intent intent = FacebookActivity.newIntent(getActivity(), videoPath);
            startActivity(intent);
        }
    }

    public void addAudioButton(String videoPath) {
        if (videoPath == null) {

            Intent intent = new Intent(getContext(), PickVideoActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
        else {
            Intent intent = AddAudioActivity.newIntent(getActivity(), videoPath, -1);
            startActivity(intent);
        }
    }

    /**
     * The label is the folder name plus the part after the last slash; for example,
     * "/sdcard/x/clip.mp4" in folder "Trips" shows "Trips: clip.mp4". Because start is followed at
     * once by pause, the view is left paused, and setPlayView shows the play icon.
     */
    public void displayVideoPath(String videoPath) {
        if(videoPath != null) {
            String name = videoPath.substring(videoPath.lastIndexOf("/") + 1);
            mVideoName.setText(mVideoFolder + ": " + name);
            mVideoView.setVideoPath(videoPath);
            mVideoView.requestFocus();
            mVideoView.start();
            mVideoView.pause();

            setPlayView();
        }
    }

    private void setPlayView()
    {
        mVideoPlay.setVisibility(View.VISIBLE);
        mVideoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.drop_down_video, menu);
    }

    /**
     * Every case returns the superclass's result rather than true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_audio_menu:
                addAudioButton(videoPath);
                return super.onOptionsItemSelected(item);
            case R.id.append_menu:
                // Append opens PickAppendActivity in "edit" mode for mVideoFolder and finishes the
                // host.
                new PickAppendActivity();
                Intent intent = PickAppendActivity.newIntent(getContext(), "edit", mVideoFolder);
                startActivity(intent);
                getActivity().finish();
                return super.onOptionsItemSelected(item);
            case R.id.rename_menu:
                // A rename needs a loaded file. With none, the picker opens instead.
                if (videoPath != null) {
                    renameVideo();
                }
                else {
                    pickVideoActivity();

                }
                return super.onOptionsItemSelected(item);
            case R.id.share_menu:
                shareButton(videoPath);
                return super.onOptionsItemSelected(item);
            case R.id.trim_menu:
                trimButton(videoPath);
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Creates VideoAudioEditor and its Video and Audio subfolders under external storage. The
     * parent comes first because mkdir creates only one level.
     */
    public void makeDefaultStorageFolders() {
        File myDir = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor");
        if(!myDir.exists()) {
            myDir.mkdir();
        }
        File myDirVideo = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/Video");
        if(!myDirVideo.exists()) {
            myDirVideo.mkdir();
        }
        File myDirAudio = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/Audio");
        if(!myDirAudio.exists()) {
            myDirAudio.mkdir();
        }
    }

    public void setOnClickListeners() {
        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //start play video
                ViewGroup.LayoutParams params = mVideoView.getLayoutParams();

                mVideoView.requestLayout();
                mVideoView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                mVideoView.setLayoutParams(params);

                mVideoView.requestLayout();
                // With no video loaded, a tap opens the picker, and the host is finished.
                if (videoPath == null) {
                    pickVideoActivity();
                }

                // Toggles playback. The play icon is visible only while the video is paused.
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    mVideoPlay.setVisibility(View.VISIBLE);
                }
                else {
                    mVideoView.start();
                    mVideoPlay.setVisibility(View.INVISIBLE);
                }
            }
        });
        mVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureVideo();
            }
        });

        mGalleryVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickVideoActivity();
            }
        });
        mPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PlaylistListActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
        mSongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button only finishes the host activity.
                getActivity().finish();
            }
        });

    }

    public void pickVideoActivity() {
        // For folder "Trips" the path is external storage + "/VideoAudioEditor/Video/Trips".
        // onActivityResult passes only the bare folder name, with "gallery" mode.
        String pathTo = Environment.getExternalStorageDirectory() + "/VideoAudioEditor/Video/" + mVideoFolder;
        new PickVideoActivity();
        Intent intent = PickVideoActivity.newIntent(getContext(), "edit", pathTo);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onResume(){
       super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the update loop when the view is torn down, so that queued ticks don't touch views
        // that are no longer shown.
        handler.removeCallbacks(upDateTimeTask);
    }
    /**
     * Builds a dialog with one text field for the new name, typed without an extension; Submit
     * adds ".mp4". In "change" mode it also starts the folder picker.
     */
    public void renameVideo() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        final LinearLayout parent = new LinearLayout(getContext());
        parent.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels: 50 on each side and 100 below the field.
        parms.setMargins(50, 0, 50, 100);

        final EditText input = new EditText(getContext());
        input.setLayoutParams(parms);
        input.setGravity(Gravity.TOP | Gravity.START);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        parent.addView(input, parms);

        builder.setMessage(R.string.set_video_name);
        builder.setMessage(R.string.change_video_name);

        builder.setView(parent);
        // In "change" mode the folder picker opens for a result with FOLDER_REQUEST_CODE. The
        // folder reaches mSaveVideoFolder through onActivityResult before Submit reads it.
        // mChangeFolders must be non-null here.
        if (mChangeFolders.equals("change")) {
            Intent intent = new Intent(getContext(), PickVideoPlaylistActivity.class);
            startActivityForResult(intent, FOLDER_REQUEST_CODE);
        }

        // Set up the buttons
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = input.getText().toString();
                Log.d("mSavedVideoFolder", mSaveVideoFolder + "");
                String videoDirectory = "";
                // The trailing slash decides which folder is used. Without it, the lastIndexOf
                // below cuts off the file's own folder, so the file moves to a sibling folder;
                // with it, the file stays in its folder.
                if (mSaveVideoFolder != null) {
                    videoDirectory = videoPath.substring(0, videoPath.lastIndexOf("/"));
                }
                else {
                    videoDirectory = videoPath.substring(0, videoPath.lastIndexOf("/") + 1);
                }
                String videoTitle = videoPath.substring(videoPath.lastIndexOf("/") + 1);

                File videoFile = new File(videoDirectory + "/" + videoTitle);
                // Example: "/s/Video/Trips/clip.mp4" with saved folder "Beach" and name "new"
                // gives directory "/s/Video/Trips", base "/s/Video/" and target
                // "/s/Video/Beach/new.mp4".
                if(mChangeFolders.equals("change") && mSaveVideoFolder != null) {
                    String selectedPath = videoDirectory.substring(0, videoDirectory.lastIndexOf("/") + 1);
                    String folder = mSaveVideoFolder + "/";
                    String newFolderPath = selectedPath + folder;
                    File newVideoFile = new File(newFolderPath + name + ".mp4");
                    Log.d("fromchange", videoFile.getAbsolutePath());
                    Log.d("tochange", newVideoFile.getAbsolutePath());
                    File renamed = renameVideoFile(getContext(), videoFile, newVideoFile);
                    // If the rename fails, videoPath keeps the old file. In both cases the label
                    // then shows only the file name, with no folder prefix.
                    if (renamed != null) {
                        videoPath = renamed.getAbsolutePath();
                    }
                    mVideoName.setText(videoPath.substring(videoPath.lastIndexOf("/") + 1));
                }
                else {
                    // Example: with no saved folder, "/s/Video/Trips/clip.mp4" and name "new" give
                    // directory "/s/Video/Trips/", and File collapses the doubled slash, so the
                    // target is "/s/Video/Trips/new.mp4".
                    String selectedPath = videoDirectory.substring(0, videoDirectory.lastIndexOf("/") + 1);
                    String newFolderPath = selectedPath + "/" + name;
                    File newVideoFile = new File(newFolderPath + ".mp4");
                    Log.d("fromnochange", videoFile.getAbsolutePath());
                    Log.d("tonochange", newVideoFile.getAbsolutePath());

                    File renamed = renameVideoFile(getContext(), videoFile, newVideoFile);
                    if (renamed != null) {
                        videoPath = renamed.getAbsolutePath();
                    }
                    mVideoName.setText(videoPath.substring(videoPath.lastIndexOf("/") + 1));
                }
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Copies the whole source through a channel transfer, closes both channels in the finally
     * block, and only then deletes the source and asks the scanner to update it. If the copy
     * throws, the exception propagates and the source is neither deleted nor scanned.
     */
    public void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try
        {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
        finally
        {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
        src.delete();

        //scan the deleted source path
        mediaScanner(src.getAbsolutePath(), src);
    }

    /**
     * Broadcasts a scan request for the old path and also scans the given file. In copyFile both
     * refer to the deleted source, so the scanner can drop it.
     */
    public void mediaScanner(String old, File file) {
        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(old))));
        MediaScannerConnection.scanFile(getContext(), new String[]{ file.getAbsolutePath() }, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    public static File renameVideoFile(Context context, File file, File newFile) {
        if(newFile.exists()) {
            int x = 1;
            // When the target exists, the last four characters (taken to be ".mp4") are cut and a
            // counter is appended until a free name is found: "clip.mp4" becomes "clip1.mp4", and
            // if that is taken too, "clip2.mp4".
            String fileName = newFile.getAbsolutePath();
            while(newFile.exists()) {
                newFile = new File(fileName.substring(0, fileName.length()-4) + x + ".mp4");
                x++;
            }
        }
        // The media store is updated only if the rename succeeds: the old path's row is deleted
        // and the new path is broadcast for scanning. The file made is returned; on failure
        // nothing is touched and null is returned.
        if (file.renameTo(newFile)) {
            removeMedia(context, file);
            addMedia(context, newFile);
            return newFile;
        }
        return null;
    }

    /**
     * Sends the media scanner a request to index this file, so that the moved or renamed video
     * appears in the media store.
     */
    public static void addMedia(Context context, File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Deletes every external video row whose DATA column equals the old absolute path, so no entry
     * remains for the vanished file.
     */
    private static void removeMedia(Context context, File file) {
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + "=?", new String[] { file.getAbsolutePath() });
    }

}
