/*
 * Robolectric test of sharing a video. The share item on the video screen starts FacebookActivity,
 * which finishes at once after starting either a chooser or a direct send. In both cases the send
 * carries a content URI to the video. The helper share captures what FacebookActivity starts. The
 * test first runs with no Facebook app known to the package manager, then registers one and shares
 * again.
 */
package young.editor.mediator.SocialMedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import young.editor.mediator.AppTestState;
import young.editor.mediator.R;
import young.editor.mediator.VideoEditor.VideoActivity;
import young.editor.mediator.device.MediaFixtures;

@RunWith(RobolectricTestRunner.class)
public class FacebookActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestState.setUp();
    }

    /** Shares the video through the video screen's share item; returns what FacebookActivity starts. */
    private static Intent share(File video) {
        VideoActivity videoActivity = Robolectric.buildActivity(VideoActivity.class,
                VideoActivity.newIntent(RuntimeEnvironment.getApplication(), video.getAbsolutePath(), "Trip", "no_change")).setup().get();
        shadowOf(videoActivity).clickMenuItem(R.id.share_menu);
        Intent started = shadowOf(videoActivity).getNextStartedActivity();
        FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, started).setup().get();
        // FacebookActivity only hands off, so it must already be finishing.
        assertTrue(facebook.isFinishing());
        return shadowOf(facebook).getNextStartedActivity();
    }

    @Test
    public void sharingSendsAContentUriOfTheVideoThroughTheChooserOrToFacebook() throws Exception {
        // The video lives in the app's Video/Trip folder.
        File video = MediaFixtures.mp4(new File(MediaFixtures.appDir(), "Video/Trip"), "clip.mp4", 1);

        Intent chooser = share(video);
        // With no Facebook app present, the send is wrapped in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        ParcelFileDescriptor fd = RuntimeEnvironment.getApplication().getContentResolver().openFileDescriptor(uri, "r");
        // Opening the URI through the content resolver gives the file's full size, so the URI
        // resolves to this video.
        assertEquals(video.length(), fd.getStatSize());
        fd.close();

        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.katana.ShareActivity");
        pm.addActivityIfNotPresent(facebook);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "video/mp4");
        // CATEGORY_DEFAULT is needed for an activity to match an implicit startActivity intent.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(facebook, filter);
        send = share(video);
        // Once an app that takes video/mp4 sends is known, the send goes straight to its package.
        assertEquals("com.facebook.katana", send.getPackage());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The same URI is sent, and the read-grant flag lets the other app open it.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
