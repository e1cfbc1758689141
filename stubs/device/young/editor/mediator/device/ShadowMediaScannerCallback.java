// Device stand-in (tests only): the media scanner's completion callback.
package young.editor.mediator.device;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** Like ShadowMediaScannerConnection (records paths) but also calls the callback, posted to the main looper. */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScannerCallback extends ShadowMediaScannerConnection {
    private static final AtomicInteger ids = new AtomicInteger();

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, null);   // keeps getSavedPaths() working
        if (callback == null || paths == null) return;
        Handler main = new Handler(Looper.getMainLooper());
        for (String p : paths) {
            // Each path gets a made-up numbered uri, never null, unlike Android, which reports the
            // scanned file's media store uri or null on failure.
            Uri uri = Uri.parse("content://media/external/file/" + ids.incrementAndGet());
            main.post(() -> callback.onScanCompleted(p, uri));
        }
    }

    @Resetter
    public static void reset() { ShadowMediaScannerConnection.reset(); ids.set(0); }
}
