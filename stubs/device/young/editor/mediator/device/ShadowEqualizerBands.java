// Device stand-in (tests only): the audio effects of a phone's equalizer.
package young.editor.mediator.device;

import android.media.audiofx.Equalizer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

/** Equalizer shadow with a plausible 5-band device: level range -1500..1500 mB, 0 mB per band, 2 presets.
 *  Use with @Config(shadows = ShadowEqualizerBands.class). Values set by the app are still remembered by ShadowAudioEffect. */
@Implements(Equalizer.class)
public class ShadowEqualizerBands extends ShadowAudioEffect {
    static final int[] CENTER_MHZ = {60000, 230000, 910000, 3600000, 14000000};
    static final String[] PRESETS = {"Normal", "Rock"};

    private static ByteBuffer buf(int size) { return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder()); }
    private static ByteBuffer shorts(int... v) { ByteBuffer b = buf(2 * v.length); for (int x : v) b.putShort((short) x); b.rewind(); return b; }
    private static ByteBuffer ints(int... v) { ByteBuffer b = buf(4 * v.length); for (int x : v) b.putInt(x); b.rewind(); return b; }

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
        ByteBuffer p = param.duplicate().order(ByteOrder.nativeOrder());
        int id = p.getInt(0);
        int arg = p.limit() >= 8 ? p.getInt(4) : 0;
        int n = CENTER_MHZ.length;
        // Fixed answers for any audio session: five bands and two presets, where a real Equalizer
        // reports what the device's effect engine has.
        switch (id) {
            case Equalizer.PARAM_NUM_BANDS: return Optional.of(shorts(n));
            case Equalizer.PARAM_LEVEL_RANGE: return Optional.of(shorts(-1500, 1500));
            case Equalizer.PARAM_BAND_LEVEL: return Optional.of(shorts(0));
            case Equalizer.PARAM_CENTER_FREQ: return Optional.of(ints(CENTER_MHZ[arg]));
            case Equalizer.PARAM_BAND_FREQ_RANGE:
                return Optional.of(ints(arg == 0 ? 0 : (CENTER_MHZ[arg - 1] + CENTER_MHZ[arg]) / 2,
                                        arg == n - 1 ? 20000000 : (CENTER_MHZ[arg] + CENTER_MHZ[arg + 1]) / 2));
            case Equalizer.PARAM_GET_BAND: {
                int band = 0;
                for (int i = 0; i < n; i++) if (Math.abs(CENTER_MHZ[i] - arg) < Math.abs(CENTER_MHZ[band] - arg)) band = i;
                return Optional.of(shorts(band));
            }
            case Equalizer.PARAM_CURRENT_PRESET: return Optional.of(shorts(0));
            case Equalizer.PARAM_GET_NUM_OF_PRESETS: return Optional.of(shorts(PRESETS.length));
            case Equalizer.PARAM_GET_PRESET_NAME: return Optional.of(ByteBuffer.wrap((PRESETS[arg] + "\0").getBytes()));
            default: return Optional.empty();
        }
    }
}
