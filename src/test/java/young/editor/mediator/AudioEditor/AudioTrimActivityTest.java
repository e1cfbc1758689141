/*
 * Robolectric tests for the song trim screen on a 4 s mp3. open sets the screen up, idles the
 * looper and clears the permission request. trim sets the range to 500..3000 ms, picks or cancels
 * the folder, names the output cut and returns the started intent. The tests check the labels and
 * the command times under a +5:30 zone, a cancelled folder pick, call handling and handler cleanup
 * after destroy, and that a rotation releases the visualizer.
 */
package young.editor.mediator.AudioEditor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.audiofx.Visualizer;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.TimeZone;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import young.editor.mediator.AppTestState;
import young.editor.mediator.EditorScreens;
import young.editor.mediator.Music.SongListFragment;
import young.editor.mediator.R;
import young.editor.mediator.device.MediaFixtures;

@RunWith(RobolectricTestRunner.class)
public class AudioTrimActivityTest {
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityController<AudioTrimActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppTestState.setUp();
        // The 4 s length is what the right label's 00:04. check relies on.
        File song = MediaFixtures.mp3(new File(MediaFixtures.appDir(), "Audio/Rock"), "song.mp3", 4);
        controller = Robolectric.buildActivity(AudioTrimActivity.class,
                AudioTrimActivity.newIntent(RuntimeEnvironment.getApplication(), song.getPath()));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private AudioTrimActivity open() {
        AudioTrimActivity activity = controller.setup().get();
        // Runs the work the screen posts during setup before the test reads labels or intents.
        shadowOf(getMainLooper()).idle();
        shadowOf(activity).clearNextStartedActivities();   // the permission request
        return activity;
    }

    /** Trims 0.5 s .. 3 s into folder (null: the folder picker left with Back); the intent started, or null. */
    private static Intent trim(Activity activity, String folder) {
        RangeSeekBar<Integer> range = activity.findViewById(R.id.seekbar);
        range.setSelectedMinValue(500);
        // Range 500..3000 ms: the cut should start at 500 ms and last 3000 - 500 = 2500 ms.
        range.setSelectedMaxValue(3000);
        shadowOf(activity).clickMenuItem(R.id.trim);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(),
                folder == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, folder == null ? null : new Intent().putExtra("saved_audio_folder", folder));
        // Asserts the name dialog appears, even after a cancelled folder pick.
        AudioPickAppendActivityTest.nameInput();
        EditorScreens.submitName("cut");
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void inAHalfHourZoneTheTimesShownAndCutAreTheSong() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        AudioTrimActivity activity = open();
        // The total label is mm:ss.mmm of the song; with the +5:30 offset wrongly applied it would
        // start 30:04.
        assertTrue(((TextView) activity.findViewById(R.id.tvvRight)).getText().toString().startsWith("00:04."));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After 1 s of looper time with the song not playing, the elapsed label must still read
        // 00:00 with three digits of milliseconds.
        assertTrue(((TextView) activity.findViewById(R.id.tvvLeft)).getText().toString().matches("00:00\\.\\d{3}"));
        String[] command = trim(activity, "Rock").getStringArrayExtra("command");
        assertEquals("[-ss, 00:00:00.500, -t, 00:00:02.500]", Arrays.toString(Arrays.copyOfRange(command, 2, 6)));
    }

    @Test
    public void leavingTheFolderPickerWithBackSavesNothing() {
        AudioTrimActivity activity = open();
        // A cancelled folder pick must start nothing and leave the screen open.
        assertNull(trim(activity, null));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void callsNeitherRestartAPausedSongNorReachAClosedScreen() {
        AudioTrimActivity activity = open();
        AudioTrimFragment fragment = (AudioTrimFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        TelephonyManager phone = activity.getSystemService(TelephonyManager.class);
        activity.findViewById(R.id.play).performClick();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(SongListFragment.mp.isPlaying());

        controller.pause().stop().destroy();
        // Destroying the screen must take upDateTimeTask off the handler, or the timer would keep
        // running for a gone view.
        assertFalse(fragment.handler.hasCallbacks(fragment.upDateTimeTask));
        SongListFragment.mp.start();
        // The shared player is started by hand; a ring that leaves it playing shows the destroyed
        // screen no longer listens for calls.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(SongListFragment.mp.isPlaying());
    }

    @Test
    public void aRotationReleasesTheVisualizer() throws Exception {
        AudioTrimActivity activity = open();
        Field field = AudioTrimFragment.class.getDeclaredField("mVisualizer");
        field.setAccessible(true);
        // The visualizer is read from the fragment's private field before the screen is recreated.
        Visualizer visualizer = (Visualizer) field.get(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        controller.recreate();
        // After recreate, getEnabled must throw IllegalStateException, which shows the old
        // visualizer was released.
        assertThrows(IllegalStateException.class, visualizer::getEnabled);
    }
}
