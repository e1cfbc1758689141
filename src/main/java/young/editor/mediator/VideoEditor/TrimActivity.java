/*
 * Builds a launch intent that carries a video path in an extra, and on creation hands that path to
 * TrimFragment as the screen's single fragment, with an up arrow shown.
 */
package young.editor.mediator.VideoEditor;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import young.editor.mediator.SingleFragmentActivity.SingleFragmentActivityRead;

/**
 * Hosts TrimFragment for the video in the intent.
 */
public class TrimActivity extends SingleFragmentActivityRead {

    /**
     * Key shared by newIntent and createFragment; if the two ever differ, the fragment receives a
     * null path.
     */
    private static final String EXTRA_VIDEO_PATH = "young.editor.mediator.video_path";

    public static Intent newIntent(Context packageContext, String videoPath) {
        Intent intent = new Intent(packageContext, TrimActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        // Yields null when the activity was started without newIntent's extra, and that null goes
        // straight to TrimFragment.newInstance.
        return TrimFragment.newInstance(getIntent().getStringExtra(EXTRA_VIDEO_PATH));
    }

    @Override
    protected boolean hasUpArrow() {
        return true;
    }
}
