// Device stand-in (tests only): the capture ranges of a phone's visualizer.
package young.editor.mediator.device;

import android.media.audiofx.Visualizer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/** Adds the static natives that ShadowVisualizer leaves at null/0. Use with @Config(shadows = ShadowVisualizerRange.class). */
@Implements(Visualizer.class)
public class ShadowVisualizerRange extends ShadowVisualizer {
    @Implementation
    protected static int[] getCaptureSizeRange() { return new int[] {128, 1024}; }

    @Implementation
    protected static int getMaxCaptureRate() { return 20000; }
}
