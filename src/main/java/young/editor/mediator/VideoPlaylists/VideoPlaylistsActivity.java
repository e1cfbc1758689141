/*
 * Supplies VideoPlaylistsFragment, built with a null argument, as the only fragment of its
 * single-fragment host, and asks for an up arrow.
 */
package young.editor.mediator.VideoPlaylists;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import young.editor.mediator.SingleFragmentActivity.SingleFragmentActivityRead;

/**
 * Hosts VideoPlaylistsFragment, the list of video folders.
 */
public class VideoPlaylistsActivity extends SingleFragmentActivityRead {

    @Override
    protected Fragment createFragment() {
        return VideoPlaylistsFragment.newInstance(null);
    }

    @Override
    protected boolean hasUpArrow() {
        return true;
    }
}
