package young.editor.mediator.VideoEditor;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bytedeco.javacpp.Loader;

import young.editor.mediator.R;

/**
 * Runs the ffmpeg arguments of the "command" extra off the main thread and moves the bar by the
 * time ffmpeg reports against the "duration" extra (seconds, an int or a double). When ffmpeg
 * ends, the "destination" file is scanned and the result is RESULT_OK, or RESULT_CANCELED with a
 * toast when ffmpeg failed; a failed run removes the destination unless it was there before.
 */
public class ProgressBarActivity extends AppCompatActivity {

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(\\.\\d+)?)");

    private ProgressBar mProgressBar;
    private String[] mCommand;
    private String mDestination;
    private boolean mDestinationExisted;
    private double mDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_bar_activity);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        mCommand = getIntent().getStringArrayExtra("command");
        mDestination = getIntent().getStringExtra("destination");
        mDestinationExisted = new File(mDestination).exists();
        mDuration = ((Number) getIntent().getExtras().get("duration")).doubleValue();

        new Thread(new Runnable() {
            @Override
            public void run() {
                final int exit = runFfmpeg();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ffmpegEnded(exit);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns ffmpeg's exit code, or -1 when it could not be started.
     */
    private int runFfmpeg() {
        try {
            String ffmpeg = Loader.load(org.bytedeco.ffmpeg.ffmpeg.class);
            List<String> command = new ArrayList<>();
            command.add(ffmpeg);
            command.addAll(Arrays.asList(mCommand));
            ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
            // The bundled libraries are found beside the program.
            builder.environment().put("LD_LIBRARY_PATH", new File(ffmpeg).getParent());
            Process process = builder.start();
            process.getOutputStream().close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher m = TIME.matcher(line);
                if (m.find() && mDuration > 0) {
                    double seconds = Integer.parseInt(m.group(1)) * 3600
                            + Integer.parseInt(m.group(2)) * 60 + Double.parseDouble(m.group(3));
                    final int progress = (int) (seconds * 100 / mDuration);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setProgress(progress);
                        }
                    });
                }
            }
            reader.close();
            return process.waitFor();
        } catch (Exception e) {
            return -1;
        }
    }

    private void ffmpegEnded(int exit) {
        if (exit == 0) {
            MediaScannerConnection.scanFile(this, new String[]{mDestination}, null, null);
            setResult(Activity.RESULT_OK);
        }
        else {
            if (!mDestinationExisted) {
                new File(mDestination).delete();
            }
            Toast.makeText(this, R.string.edit_failed, Toast.LENGTH_LONG).show();
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }
}
