/*
 * Tests the equalizer screen against the player's audio effects: the static EqualizerFragment.eq
 * and the fragment's bb and vr fields. Slider moves must reach the band level and the effect
 * strengths, and the flat button must zero them all. A shadow reporting ten bands checks which
 * bands the eight sliders show. Another test opens the screen when the shared player has audio
 * session 0. The last test repeats the song list's checks for calls, UTC times and playing on
 * after the screen closes.
 */
package young.editor.mediator.Music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.audiofx.Equalizer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Optional;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;

import young.editor.mediator.AppTestState;
import young.editor.mediator.R;
import young.editor.mediator.device.MediaFixtures;
import young.editor.mediator.device.ShadowEqualizerBands;

@RunWith(RobolectricTestRunner.class)
public class EqualizerActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestState.setUp();
    }

    @Test
    public void slidersBassBoostVirtualizerAndFlatReachTheSharedPlayersEffects() {
        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        // The fragment is looked up only to read its bass boost and virtualizer objects.
        EqualizerFragment fragment = (EqualizerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);

        ((SeekBar) activity.findViewById(R.id.slider_2)).setProgress(75);
        ((SeekBar) activity.findViewById(R.id.bass_boost)).setProgress(40);
        ((SeekBar) activity.findViewById(R.id.virtualizer)).setProgress(30);
        // These readings fit a level of (progress − 50) × 30: 75 gives 25 × 30 = 750 on band 1,
        // and the flat setting of 50 gives 0. slider_2 maps to band index 1.
        assertEquals(750, EqualizerFragment.eq.getBandLevel((short) 1));
        // Setting a bass boost strength also leaves the bass boost enabled.
        assertTrue(fragment.bb.getEnabled());
        assertEquals(40, fragment.bb.getRoundedStrength());
        assertEquals(30, fragment.vr.getRoundedStrength());
        SeekBar bass = activity.findViewById(R.id.bass_boost);
        bass.setProgress(bass.getMax());
        // The slider's maximum gives 1000, the top of the BassBoost strength range.
        assertEquals(1000, fragment.bb.getRoundedStrength());

        // Flat zeroes the band and both strengths, and moves slider_2 back to 50, its zero point.
        activity.findViewById(R.id.flat).performClick();
        assertEquals(0, EqualizerFragment.eq.getBandLevel((short) 1));
        assertEquals(0, fragment.bb.getRoundedStrength());
        assertEquals(0, fragment.vr.getRoundedStrength());
        assertEquals(50, ((SeekBar) activity.findViewById(R.id.slider_2)).getProgress());
    }

    /** A device whose equalizer has ten bands. */
    @Implements(Equalizer.class)
    public static class TenBands extends ShadowEqualizerBands {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            // The request is read in native byte order: the int at 0 is the parameter id, and the
            // int at 4 is the band index for a frequency range query.
            ByteBuffer p = param.duplicate().order(ByteOrder.nativeOrder());
            ByteBuffer b = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder());
            // The band count is a short, so the buffer's limit is cut to its 2 bytes.
            if (p.getInt(0) == Equalizer.PARAM_NUM_BANDS) return Optional.of(b.putShort(0, (short) 10).limit(2));
            // Band indexes 0 to 4, and every other parameter, fall back to the parent shadow.
            if (p.getInt(0) != Equalizer.PARAM_BAND_FREQ_RANGE || p.getInt(4) < 5) return super.getDefaultParameter(param);
            // Band n spans n to n+1 MHz in millihertz. Band 7 gives 7,000,000 to 8,000,000, which
            // the eighth slider shows as "7 kHz - 8 kHz".
            return Optional.of(b.putInt(0, p.getInt(4) * 1000000).putInt(4, (p.getInt(4) + 1) * 1000000));
        }
    }

    @Test
    @Config(shadows = TenBands.class)
    public void aDeviceWithMoreBandsThanSlidersShowsTheFirstEight() {
        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        // With ten bands but eight sliders, the last slider is visible and labelled with band
        // index 7.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.slider_8).getVisibility());
        assertEquals("7 kHz - 8 kHz", ((TextView) activity.findViewById(R.id.slider_label_8)).getText().toString());
    }

    @Test
    public void opensWithItsEqualizerOffWhenThePlayerHasNoAudioSession() {
        int session = SongListFragment.mp.getAudioSessionId();
        // Session 0 and a null static equalizer mean the screen opens with no equalizer in place.
        SongListFragment.mp.setAudioSessionId(0);
        EqualizerFragment.eq = null;
        try {
            EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
            CheckBox enabled = activity.findViewById(R.id.enabled);
            // The box starts unchecked, and clicking it still leaves slider_1 hidden.
            assertFalse(enabled.isChecked());
            enabled.performClick();
            assertEquals(View.GONE, activity.findViewById(R.id.slider_1).getVisibility());
        } finally {
            // The session is put back even when an assertion fails, because the player is static
            // and outlives the test.
            SongListFragment.mp.setAudioSessionId(session);
        }
    }

    @Test
    public void showsTimesInUtcResumesOnlyWhatACallPausedAndPlaysOnWhenASongEndsAfterItCloses() throws Exception {
        MediaFixtures.mp3(new File(Environment.getExternalStorageDirectory(), "Download"), "Alpha.mp3", 1);
        TimeZone zone = TimeZone.getDefault();
        // Asia/Kolkata is five and a half hours ahead of UTC, so the readings 00:01 and 00:00 hold
        // only if times are formatted without the local offset.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            ActivityController<EqualizerActivity> screen = Robolectric.buildActivity(EqualizerActivity.class).setup();
            EqualizerActivity activity = screen.get();
            activity.findViewById(R.id.next).performClick();
            activity.findViewById(R.id.play).performClick();
            // Each call checks that ringing pauses the player and that ending the call restores
            // the state it had before. After next and play the player is stopped, so the first
            // call must leave it stopped. The second play starts it, so the second call must
            // resume it.
            SongListActivityTest.callRingsAndEnds(activity);
            assertFalse(SongListFragment.mp.isPlaying());
            activity.findViewById(R.id.play).performClick();
            SongListActivityTest.callRingsAndEnds(activity);
            assertEquals("00:01", ((TextView) activity.findViewById(R.id.time_view)).getText().toString());
            assertEquals("00:00", ((TextView) activity.findViewById(R.id.time_duration)).getText().toString());

            screen.pause().stop().destroy();
            // About 1.5 s of main-looper time passes after the screen is destroyed. The player
            // still playing shows that playback goes on after the song ends without the screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            assertTrue(SongListFragment.mp.isPlaying());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
