/*
 * onCreate wires the stop button and asks the system for capture consent. onActivityResult turns a
 * granted answer into a MediaProjection and calls startRecording. That method prepares a
 * MediaRecorder with a surface as its video source and creates a virtual display that draws the
 * screen onto that surface. The recorder, display and projection fields are shared with
 * stopRecording, which releases them in turn and scans the file; the recorder is null until
 * recording has started.
 */
package young.editor.mediator.VideoEditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import young.editor.mediator.R;

/**
 * Records the screen into VideoAudioEditor/Video/<folder>/<time stamp>.mp4. The capture
 * permission is asked first; a refusal closes the screen. The stop button ends the recording.
 */
public class ScreenRecordActivity extends AppCompatActivity {

    private static final String EXTRA_VIDEO_FOLDER = "young.editor.mediator.video_folder";
    /**
     * The request code lets onActivityResult tell the consent answer apart from other results.
     */
    private static final int SCREEN_RECORD_REQUEST_CODE = 1;
    private String mVideoFolder;
    private String mVideoPath;
    private Button mStopButton;
    MediaProjectionManager mProjectionManager;
    MediaProjection mMediaProjection;
    VirtualDisplay mVirtualDisplay;
    MediaRecorder mMediaRecorder;

    /**
     * folder is the name of a folder under VideoAudioEditor/Video.
     */
    public static Intent newIntent(Context packageContext, String folder) {
        Intent intent = new Intent(packageContext, ScreenRecordActivity.class);
        intent.putExtra(EXTRA_VIDEO_FOLDER, folder);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_record);
        mVideoFolder = getIntent().getStringExtra(EXTRA_VIDEO_FOLDER);

        mStopButton = (Button) findViewById(R.id.stop_screen_record);
        mStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecording();
            }
        });

        mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mProjectionManager.createScreenCaptureIntent(), SCREEN_RECORD_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCREEN_RECORD_REQUEST_CODE) {
            if (resultCode != Activity.RESULT_OK) {
                finish();
                return;
            }
            // The result code and data from the consent screen are what the manager needs to
            // create the projection.
            mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
            startRecording();
        }
    }

    private void startRecording() {
        // The same pixel size and density feed both the recorder and the virtual display, so the
        // frames match the video size.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Names resolve to the second, so two recordings started in the same second get the same
        // file name. The folder itself is not created here.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File file = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/Video/"
                + mVideoFolder, timeStamp + ".mp4");
        mVideoPath = file.getAbsolutePath();

        mMediaRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then output format, then file, encoder and size,
        // then prepare.
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setOutputFile(mVideoPath);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // 512 × 1000 gives 512 kbit/s for the video stream.
        mMediaRecorder.setVideoEncodingBitRate(512 * 1000);
        mMediaRecorder.setVideoFrameRate(30);
        mMediaRecorder.setVideoSize(metrics.widthPixels, metrics.heightPixels);
        try {
            mMediaRecorder.prepare();
        } catch (IOException e) {
            // A failed prepare frees the recorder and the projection, then closes the screen
            // before any display is made.
            mMediaRecorder.release();
            mMediaRecorder = null;
            mMediaProjection.stop();
            finish();
            return;
        }

        // The recorder's surface receives whatever the virtual display mirrors from the screen.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("ScreenRecordActivity",
                metrics.widthPixels, metrics.heightPixels, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mMediaRecorder.getSurface(), null, null);
        // Recording starts after the display is attached, so the first frames already come from
        // the screen.
        mMediaRecorder.start();
    }

    private void stopRecording() {
        // The recorder is null if the button is pressed before consent is given or after prepare
        // failed; then the screen only closes.
        if (mMediaRecorder != null) {
            mMediaRecorder.stop();
            mMediaRecorder.release();
            // The recorder is stopped first so the file is finished before its frame source goes
            // away.
            mVirtualDisplay.release();
            mMediaProjection.stop();
            // The scan adds the new file to the media store so galleries can list it.
            MediaScannerConnection.scanFile(this, new String[]{mVideoPath}, null, null);
        }
        finish();
    }
}
