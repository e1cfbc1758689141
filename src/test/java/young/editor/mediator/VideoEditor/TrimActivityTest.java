/*
 * Tests of how TrimActivity turns a selection into a command. open builds the screen and delivers
 * the player's prepared callback. trim sets the range, clicks the trim menu, answers or cancels
 * the folder request, submits the name "cut" and returns whatever starts next. The tests check the
 * -ss and -t arguments for times past one hour under a half-hour-offset time zone, that cancelling
 * the folder picker starts nothing, and that the seek-bar updater stops once the screen is
 * destroyed.
 */
package young.editor.mediator.VideoEditor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.SeekBar;
import android.widget.VideoView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import young.editor.mediator.AppTestState;
import young.editor.mediator.EditorScreens;
import young.editor.mediator.R;
import young.editor.mediator.device.Ff;
import young.editor.mediator.device.MediaFixtures;

@RunWith(RobolectricTestRunner.class)
public class TrimActivityTest {
    private File trips;

    @Before
    public void setUp() throws Exception {
        AppTestState.setUp();
        trips = new File(MediaFixtures.appDir(), "Video/Trips");
    }

    /** The trim screen on video, once its player has prepared the file, as on a device. */
    private static ActivityController<TrimActivity> open(File video) throws Exception {
        ActivityController<TrimActivity> screen = Robolectric.buildActivity(TrimActivity.class,
                TrimActivity.newIntent(RuntimeEnvironment.getApplication(), video.getPath())).setup();
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getPath());
        player.prepare();
        shadowOf((VideoView) screen.get().findViewById(R.id.trimDisplayVideo)).getOnPreparedListener().onPrepared(player);
        // The controller is returned rather than the activity, so a test can later drive the
        // lifecycle to destroy.
        return screen;
    }

    /** Trims startMs..endMs as "cut" into folder (null: the folder picker was left with Back); what starts next. */
    private static Intent trim(Activity activity, int startMs, int endMs, String folder) {
        RangeSeekBar<Integer> range = activity.findViewById(R.id.seekbar);
        range.setSelectedMinValue(startMs);
        range.setSelectedMaxValue(endMs);
        shadowOf(activity).clickMenuItem(R.id.trim);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A null folder answers RESULT_CANCELED with no data, as Back does; otherwise RESULT_OK
        // with the folder under saved_video_folder.
        shadowOf(activity).receiveResult(pick, folder == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                folder == null ? null : new Intent().putExtra("saved_video_folder", folder));
        // Clears anything already queued, so the returned intent can only come from the name
        // submit; it is null if nothing started.
        shadowOf(activity).clearNextStartedActivities();
        EditorScreens.submitName("cut");
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startAndLengthKeepTheirHoursInAHalfHourTimeZone() throws Exception {
        File hour = new File(trips, "hour.mp4");
        trips.mkdirs();
        // A 3700-second clip at one frame per second, long enough for a range starting at 3600.5
        // s.
        Ff.ffmpeg("-y", "-f", "lavfi", "-i", "color=size=16x16:rate=1:duration=3700", "-c:v", "mpeg4", hour.getPath());
        TimeZone zone = TimeZone.getDefault();
        // A zone with a +5:30 offset; the expected values carry no offset: 3,600,500 ms is
        // 01:00:00.500, and 3,605,000 − 3,600,500 = 4,500 ms is 00:00:04.500.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // The started intent carries the command as a string array; each value is read as the
            // element after its flag.
            List<String> command = Arrays.asList(trim(open(hour).get(), 3_600_500, 3_605_000, "Trips")
                    .getStringArrayExtra("command"));
            assertEquals("01:00:00.500", command.get(command.indexOf("-ss") + 1));
            assertEquals("00:00:04.500", command.get(command.indexOf("-t") + 1));
        } finally {
            // Restores the default zone so that later tests run under the zone they started with.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void withNoFolderPickedSubmitMakesNothing() throws Exception {
        TrimActivity activity = open(MediaFixtures.mp4(trips, "a.mp4", 1)).get();
        // A null intent means submitting the name started nothing.
        assertNull(trim(activity, 0, 500, null));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theProgressTaskEndsWithTheScreen() throws Exception {
        ActivityController<TrimActivity> screen = open(MediaFixtures.mp4(trips, "a.mp4", 1));
        VideoView view = screen.get().findViewById(R.id.trimDisplayVideo);
        SeekBar progress = screen.get().findViewById(R.id.videoSeekBar);
        // With the duration at 800 ms, 250 ms of idling lets the periodic update copy it into the
        // seek bar's max.
        shadowOf(view).setDuration(800);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(800, progress.getMax());

        // After destroy, a new duration of 5000 ms and a further second of idling must leave the
        // max at 800, so the updater no longer runs.
        screen.pause().stop().destroy();
        shadowOf(view).setDuration(5000);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(800, progress.getMax());
    }
}
