// Device stand-in (tests only): mounts the emulated storage and gives the media framework real file data.
package young.editor.mediator.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import java.io.File;
import java.lang.reflect.Field;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Per-test setup for the media app: call install() in @Before (Robolectric resets all of this between tests). */
public final class MediaFixtures {
    private MediaFixtures() {}

    public static File appDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "VideoAudioEditor");
        dir.mkdirs();
        return dir;
    }

    public static void install() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // default is "removed"
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");      // replaces Robolectric's own FakeMediaProvider
        Field key = DataSource.class.getDeclaredField("dataSource");             // no public getter
        key.setAccessible(true);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            try {
                String s = (String) key.get(ds);
                File f = s.startsWith("file:") ? new File(Uri.parse(s).getPath()) : new File(s);
                return f.isFile() ? new ShadowMediaPlayer.MediaInfo((int) Ff.durationMs(f), 0) : null;   // null -> IllegalArgumentException
            } catch (Exception e) { throw new RuntimeException(e); }
        });
    }

    /** MediaMetadataRetriever answers duration + a frame for both setDataSource(ctx, Uri.fromFile(f)) and setDataSource(path). */
    public static void register(File f, long durationMs) {
        Context ctx = RuntimeEnvironment.getApplication();
        Bitmap frame = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF3366CC);
        for (DataSource ds : new DataSource[] {DataSource.toDataSource(f.getAbsolutePath()), DataSource.toDataSource(ctx, Uri.fromFile(f))}) {
            ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
            ShadowMediaMetadataRetriever.addFrame(ds, 0, frame);   // getFrameAtTime(0, any option)
            ShadowMediaMetadataRetriever.addFrame(ds, 1, frame);   // the shadow's no-arg getFrameAtTime() looks up time 1
        }
        FakeMediaProvider.DURATIONS.put(f.getAbsolutePath(), durationMs);
    }

    public static File mp3(String name, int seconds) throws Exception {
        return mp3(appDir(), name, seconds);
    }

    /** An mp3 of a sine tone, made in dir with the bundled ffmpeg and registered with the media framework. */
    public static File mp3(File dir, String name, int seconds) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Ff.ffmpeg("-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-c:a", "libmp3lame", f.getPath());
        register(f, Ff.durationMs(f));
        return f;
    }

    public static File mp4(String name, int seconds) throws Exception {
        return mp4(appDir(), name, seconds);
    }

    /** An mp4 with a test picture and a tone, made in dir with the bundled ffmpeg and registered. */
    public static File mp4(File dir, String name, int seconds) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Ff.ffmpeg("-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "mpeg4", "-c:a", "aac", "-shortest", f.getPath());
        register(f, Ff.durationMs(f));
        return f;
    }
}
