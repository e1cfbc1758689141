// Device stand-in (tests only): a media player that, like a phone's, reports 0 and ignores start() before it has media.
package young.editor.mediator.device;

import android.media.MediaPlayer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/** ShadowMediaPlayer throws on getDuration/getCurrentPosition/start while no data source is set; a device answers 0
 *  and does not start. */
@Implements(MediaPlayer.class)
public class ShadowMediaPlayerIdle extends ShadowMediaPlayer {
    @Implementation
    @Override
    protected int getDuration() { return getMediaInfo() == null ? 0 : super.getDuration(); }

    @Implementation
    @Override
    protected int getCurrentPosition() { return getMediaInfo() == null ? 0 : super.getCurrentPosition(); }

    @Implementation
    @Override
    protected void start() { if (getMediaInfo() != null) super.start(); }
}
