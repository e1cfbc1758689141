// Device stand-in (tests only): the phone's media framework reading the duration and frames of any file on storage.
package young.editor.mediator.device;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import java.io.File;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** A file set by path or file Uri is read with ffprobe (Ff.probe) when it is set: its duration, and a plain
 *  frame where it has a video stream. A file that is no media has neither, as with a phone's decoder. */
@Implements(MediaMetadataRetriever.class)
public class ShadowMediaMetadataRetrieverProbe extends ShadowMediaMetadataRetriever {
    private Ff.Media media;

    @Override
    public void setDataSource(DataSource dataSource) {
        super.setDataSource(dataSource);
        File f = MediaFixtures.file(dataSource);
        media = f.isFile() ? Ff.probe(f) : null;
    }

    @Implementation
    @Override
    protected String extractMetadata(int keyCode) {
        if (media != null && keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION) return String.valueOf(media.durationMs);
        return super.extractMetadata(keyCode);
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        if (media == null || !media.video) return super.getFrameAtTime(timeUs, option);
        Bitmap frame = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF3366CC);
        return frame;
    }
}
