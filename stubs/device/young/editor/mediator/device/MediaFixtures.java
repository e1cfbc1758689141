// Device stand-in (tests only): mounts the emulated storage, where the phone's media framework reads any file.
package young.editor.mediator.device;

import android.net.Uri;
import android.os.Environment;
import java.io.File;
import java.lang.reflect.Field;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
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
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            File f = file(ds);
            Ff.Media media = f.isFile() ? Ff.probe(f) : null;
            return media != null ? new ShadowMediaPlayer.MediaInfo((int) media.durationMs, 0) : null;   // null -> IllegalArgumentException
        });
    }

    /** The file that a data source set by path or by a file Uri names. */
    static File file(DataSource ds) {
        try {
            Field key = DataSource.class.getDeclaredField("dataSource");             // no public getter
            key.setAccessible(true);
            String s = (String) key.get(ds);
            return s.startsWith("file:") ? new File(Uri.parse(s).getPath()) : new File(s);
        } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
    }

    public static File mp3(String name, int seconds) throws Exception {
        return mp3(appDir(), name, seconds);
    }

    /** An mp3 of a sine tone, made in dir with the bundled ffmpeg. */
    public static File mp3(File dir, String name, int seconds) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Ff.ffmpeg("-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-c:a", "libmp3lame", f.getPath());
        return f;
    }

    public static File mp4(String name, int seconds) throws Exception {
        return mp4(appDir(), name, seconds);
    }

    /** An mp4 with a test picture and a tone, made in dir with the bundled ffmpeg. */
    public static File mp4(File dir, String name, int seconds) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Ff.ffmpeg("-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "mpeg4", "-c:a", "aac", "-shortest", f.getPath());
        return f;
    }
}
