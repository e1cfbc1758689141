// Device stand-in (tests only): the phone's media recorder, which leaves real media of the time recorded.
package young.editor.mediator.device;

import android.media.MediaRecorder;
import android.os.SystemClock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/** On stop() the output file gets, made by the bundled ffmpeg in the format and encoders set, a tone for an
 *  audio encoder and a test picture of the video size set for a video encoder, as long as the device clock
 *  ran between start() and stop(). */
@Implements(MediaRecorder.class)
public class ShadowMediaRecorderTake extends ShadowMediaRecorder {
    private long startedMs;

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedMs = SystemClock.elapsedRealtime();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        List<String> args = new ArrayList<>(Arrays.asList("-y"));
        if (getVideoEncoder() != MediaRecorder.VideoEncoder.DEFAULT) {
            args.addAll(Arrays.asList("-f", "lavfi", "-i", "testsrc=size=" + getVideoWidth() + "x" + getVideoHeight()
                    + ":rate=" + getVideoFrameRate(), "-pix_fmt", "yuv420p",
                    "-c:v", getVideoEncoder() == MediaRecorder.VideoEncoder.H264 ? "libopenh264" : "mpeg4"));
        }
        if (getAudioEncoder() != MediaRecorder.AudioEncoder.DEFAULT) {
            args.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440", "-c:a", "aac"));
        }
        args.addAll(Arrays.asList("-t", String.valueOf((SystemClock.elapsedRealtime() - startedMs) / 1000.0),
                "-f", getOutputFormat() == MediaRecorder.OutputFormat.THREE_GPP ? "3gp" : "mp4", getOutputPath()));
        try {
            Ff.ffmpeg(args.toArray(new String[0]));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
