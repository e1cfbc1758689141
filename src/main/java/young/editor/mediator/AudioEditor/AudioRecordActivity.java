/*
 * Records from the microphone with MediaRecorder. The record button toggles between startRecording
 * and stopRecording according to mRecording. Stopping measures the length of the take and opens
 * the save dialog. When Submit is pressed, the ffmpeg arguments, the duration in seconds and the
 * destination path are handed to ProgressBarActivity, and this screen then closes. The
 * RECORD_AUDIO permission is requested when the activity is created if it has not been granted.
 */
package young.editor.mediator.AudioEditor;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import young.editor.mediator.R;
import young.editor.mediator.VideoEditor.ProgressBarActivity;

/**
 * Records from the microphone into a temporary file. After the recording stops, a name and a
 * folder are asked for, as in AudioTrimFragment, and ProgressBarActivity encodes the take into
 * VideoAudioEditor/Audio/<folder>/<name>.mp3.
 */
public class AudioRecordActivity extends AppCompatActivity {

    /**
     * newIntent writes this extra, but this activity never reads it.
     */
    private static final String EXTRA_AUDIO_ID = "young.editor.mediator.audio_id";
    private static final int FOLDER_REQUEST_CODE = 1;
    private static final int RECORD_PERMISSION_REQUEST_CODE = 2;
    private Button mRecordButton;
    private boolean mRecording = false;
    /**
     * A single fixed file in the external cache directory, reused by every take.
     */
    private File mTake;
    private long mStartMs;
    private long mRecordedMs;
    /**
     * The folder name returned by PickAudioFolderActivity. It stays null until that result
     * arrives.
     */
    String filePrefix;
    MediaRecorder mMediaRecorder;

    public static Intent newIntent(Context packageContext, UUID audioId) {
        Intent intent = new Intent(packageContext, AudioRecordActivity.class);
        intent.putExtra(EXTRA_AUDIO_ID, audioId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_record);

        // The permission request is asynchronous, so onCreate carries on and sets up the button
        // before the user has answered.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                    RECORD_PERMISSION_REQUEST_CODE);
        }

        mTake = new File(getExternalCacheDir(), "take.mp3");

        mRecordButton = (Button) findViewById(R.id.audio_record_button);
        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecording) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        });
    }

    private void startRecording() {
        // A new recorder is made for each take, because the release() in stopRecording leaves the
        // old one unusable.
        mMediaRecorder = new MediaRecorder();
        // MediaRecorder needs the source set before the output format, and the encoder set after
        // it, all before prepare().
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setOutputFile(mTake.getAbsolutePath());
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        try {
            mMediaRecorder.prepare();
        } catch (IOException e) {
            // If prepare fails, the recorder is released and mRecording stays false, so the next
            // tap tries a new take.
            mMediaRecorder.release();
            return;
        }
        mMediaRecorder.start();
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so the
        // difference in stopRecording gives the length of the take.
        mStartMs = SystemClock.elapsedRealtime();
        mRecording = true;
        mRecordButton.setText(R.string.stop_record);
    }

    private void stopRecording() {
        // For example, a start at 10000 ms and a stop at 73500 ms give 63500 ms, which is later
        // passed on as 63.5 seconds.
        mRecordedMs = SystemClock.elapsedRealtime() - mStartMs;
        mMediaRecorder.stop();
        mMediaRecorder.release();
        mRecording = false;
        mRecordButton.setText(R.string.start_record);
        saveDialog();
    }

    /**
     * The same dialog as AudioTrimFragment's: the folder picker opens together with it, and
     * onActivityResult stores the chosen folder in filePrefix before Submit is pressed.
     */
    private void saveDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(50, 0, 50, 100);
        final EditText input = new EditText(this);
        input.setLayoutParams(lp);
        input.setGravity(Gravity.TOP | Gravity.START);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        layout.addView(input, lp);
        alert.setMessage(R.string.change_audio_name);
        alert.setView(layout);

        Intent folderIntent = new Intent(this, PickAudioFolderActivity.class);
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
                        File dest = new File(Environment.getExternalStorageDirectory()
                                + "/VideoAudioEditor/Audio/" + filePrefix, input.getText().toString() + ".mp3");
                        // The take is AAC in an MPEG-4 file: ffmpeg encodes it as an mp3.
                        Intent intent = new Intent(AudioRecordActivity.this, ProgressBarActivity.class);
                        intent.putExtra("duration", mRecordedMs / (double) 1000);
                        // The array holds only three arguments: -i, the take as input, and the
                        // output path.
                        intent.putExtra("command", new String[]{"-i", mTake.getAbsolutePath(), dest.getAbsolutePath()});
                        intent.putExtra("destination", dest.getAbsolutePath());
                        startActivity(intent);
                        dialog.dismiss();
                        // This screen closes once encoding starts. The cached take stays on disk
                        // until the next recording reuses it.
                        finish();
                    }
                });
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // As in AudioTrimFragment, only the request code and non-null data are checked.
        if (requestCode == FOLDER_REQUEST_CODE && data != null) {
            // Stores the folder while the save dialog is still open, so Submit builds its path
            // from it.
            filePrefix = data.getStringExtra("saved_audio_folder");
        }
    }
}
