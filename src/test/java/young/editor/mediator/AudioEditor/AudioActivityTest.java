/*
 * Robolectric tests for the song player screen, opened on a 1 s mp3 in Audio/Rock. One test checks
 * that the elapsed and total labels read as mm:ss of the song under a +5:30 default zone. The
 * other checks that a call ringing and then going idle leaves the shared player stopped, and that
 * once the screen is destroyed a ringing call no longer affects that player. The default zone is
 * saved per test object and restored after each test.
 */
package young.editor.mediator.AudioEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.io.File;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import young.editor.mediator.AppTestState;
import young.editor.mediator.Music.SongListFragment;
import young.editor.mediator.R;
import young.editor.mediator.device.MediaFixtures;

@RunWith(RobolectricTestRunner.class)
public class AudioActivityTest {
    /**
     * Restored in tearDown, because the half-hour zone set by a test would otherwise reach later
     * tests.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityController<AudioActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppTestState.setUp();
        File song = MediaFixtures.mp3(new File(MediaFixtures.appDir(), "Audio/Rock"), "song.mp3", 1);
        // Built but not yet set up, so a test can change the default zone before the screen
        // formats its labels.
        controller = Robolectric.buildActivity(AudioActivity.class,
                AudioActivity.newIntent(RuntimeEnvironment.getApplication(), song.getPath()));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void inAHalfHourZoneTheTimesAreTheSongs() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        AudioActivity activity = controller.setup().get();
        // Under a wrongly applied +5:30 offset this label would read 30:01 rather than 00:01.
        assertEquals("00:01", ((TextView) activity.findViewById(R.id.time_view)).getText().toString());
        assertEquals("00:00", ((TextView) activity.findViewById(R.id.time_duration)).getText().toString());
    }

    @Test
    public void callsNeitherRestartAPausedSongNorReachAClosedScreen() {
        AudioActivity activity = controller.setup().get();
        TelephonyManager phone = activity.getSystemService(TelephonyManager.class);
        activity.findViewById(R.id.play).performClick();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // SongListFragment.mp is the static player shared across screens, so its state is checked
        // directly.
        assertFalse(SongListFragment.mp.isPlaying());

        controller.pause().stop().destroy();
        // The player is started by hand after destroy; it still playing after the ring shows the
        // destroyed screen's call listener no longer acts on it.
        SongListFragment.mp.start();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(SongListFragment.mp.isPlaying());
    }
}
