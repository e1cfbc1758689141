// Device stand-in (tests only): screen capture as an app targeting SDK 28 sees it.
package young.editor.mediator.device;

import android.media.projection.MediaProjection;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric treats compat change 269849258 (callback required, targetSdk >= 34) as enabled for every app;
 *  this restores the pre-34 behaviour for an app targeting 28. */
@Implements(MediaProjection.class)
public class ShadowMediaProjectionNoCallback {
    @Implementation
    protected boolean shouldMediaProjectionRequireCallback() { return false; }
}
