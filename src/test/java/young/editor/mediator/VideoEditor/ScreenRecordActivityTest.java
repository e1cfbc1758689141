/*
 * Tests of the screen-recording flow. Opening ScreenRecordActivity for the folder "Clips" must
 * request the system screen-capture intent for a result. A granted result carrying the fake
 * projection from grantedProjectionResult must start the MediaRecorder recording from a surface
 * into a timestamped mp4 under VideoAudioEditor/Video/Clips. Stopping then releases the recorder,
 * scans the file and finishes the screen. A refused request only finishes, and no recorder is
 * created.
 */
package young.editor.mediator.VideoEditor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import young.editor.mediator.AppTestState;
import young.editor.mediator.R;
import young.editor.mediator.device.Ff;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecordActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestState.setUp();
    }

    private ScreenRecordActivity askedActivity() {
        return Robolectric.buildActivity(ScreenRecordActivity.class,
                ScreenRecordActivity.newIntent(RuntimeEnvironment.getApplication(), "Clips")).setup().get();
    }

    @Test
    public void grantedCaptureRecordsIntoTheFolderUntilStop() throws Exception {
        // The folder is created beforehand; the recorder's output path must lie directly inside
        // it.
        File folder = new File(Environment.getExternalStorageDirectory(), "VideoAudioEditor/Video/Clips");
        folder.mkdirs();
        ScreenRecordActivity activity = askedActivity();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        MediaProjectionManager manager = activity.getSystemService(MediaProjectionManager.class);
        // The request must target the same component as the manager's own capture intent, i.e. the
        // system consent screen.
        assertEquals(manager.createScreenCaptureIntent().getComponent(), asked.getComponent());

        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, grantedProjectionResult());
        // The activity's recorder field is read directly, so its state can be checked through the
        // shadow.
        ShadowMediaRecorder recorder = shadowOf(activity.mMediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.VideoSource.SURFACE, recorder.getVideoSource());
        String path = recorder.getOutputPath();
        // The file name must be eight digits, an underscore, six digits, then .mp4.
        assertTrue(path, path.matches(folder.getAbsolutePath() + "/\\d{8}_\\d{6}\\.mp4"));

        // Advances the main looper's clock by 2 s; the recording should then last 2000 ms, within
        // 100 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.stop_screen_record).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        assertTrue(activity.isFinishing());
        // The output holds a single h264 video stream and no audio stream.
        assertEquals("[video:h264]", Ff.streams(new File(path)).toString());
        assertEquals(2000, Ff.durationMs(new File(path)), 100);
        PickVideoActivityTest.assertListed(folder, new File(path).getName());
    }

    @Test
    public void refusedCaptureOnlyFinishes() {
        ScreenRecordActivity activity = askedActivity();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A refusal arrives as RESULT_CANCELED with no data.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertNull(activity.mMediaRecorder);
        assertTrue(activity.isFinishing());
    }

    /** A RESULT_OK intent of the capture dialog, carrying a fake projection. */
    static Intent grantedProjectionResult() {
        // A binder stub whose methods do nothing or answer permissively: audio and video
        // projection allowed, secure video refused, flags passed through unchanged, and task id
        // -1.
        IMediaProjection.Stub fake = new IMediaProjection.Stub() {
            @Override public void start(IMediaProjectionCallback cb) {}
            @Override public void stop() {}
            @Override public boolean canProjectAudio() { return true; }
            @Override public boolean canProjectVideo() { return true; }
            @Override public boolean canProjectSecureVideo() { return false; }
            @Override public int applyVirtualDisplayFlags(int flags) { return flags; }
            @Override public void registerCallback(IMediaProjectionCallback cb) {}
            @Override public void unregisterCallback(IMediaProjectionCallback cb) {}
            @Override public android.app.ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
            @Override public int getTaskId() { return -1; }
            @Override public void setLaunchCookie(android.app.ActivityOptions.LaunchCookie c) {}
            @Override public void setTaskId(int id) {}
            @Override public boolean isValid() { return true; }
            @Override public void notifyVirtualDisplayCreated(int displayId) {}
        };
        Bundle extras = new Bundle();
        // The binder is stored under EXTRA_MEDIA_PROJECTION, the key under which the projection
        // manager looks for the projection in the result intent.
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, fake.asBinder());
        return new Intent().putExtras(extras);
    }
}
