package young.editor.mediator.Music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import young.editor.mediator.AppTestState;
import young.editor.mediator.R;

@RunWith(RobolectricTestRunner.class)
public class EqualizerActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestState.setUp();
    }

    @Test
    public void slidersBassBoostVirtualizerAndFlatReachTheSharedPlayersEffects() {
        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        EqualizerFragment fragment = (EqualizerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);

        ((SeekBar) activity.findViewById(R.id.slider_2)).setProgress(75);
        ((SeekBar) activity.findViewById(R.id.bass_boost)).setProgress(40);
        ((SeekBar) activity.findViewById(R.id.virtualizer)).setProgress(30);
        assertEquals(750, EqualizerFragment.eq.getBandLevel((short) 1));
        assertTrue(fragment.bb.getEnabled());
        assertEquals(40, fragment.bb.getRoundedStrength());
        assertEquals(30, fragment.vr.getRoundedStrength());
        SeekBar bass = activity.findViewById(R.id.bass_boost);
        bass.setProgress(bass.getMax());
        assertEquals(1000, fragment.bb.getRoundedStrength());

        activity.findViewById(R.id.flat).performClick();
        assertEquals(0, EqualizerFragment.eq.getBandLevel((short) 1));
        assertEquals(0, fragment.bb.getRoundedStrength());
        assertEquals(0, fragment.vr.getRoundedStrength());
        assertEquals(50, ((SeekBar) activity.findViewById(R.id.slider_2)).getProgress());
    }
}
