package young.editor.mediator.VideoPlaylists;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import young.editor.mediator.SingleFragmentActivity.SingleFragmentActivityRead;

/**
 * Hosts PickVideoPlaylistFragment, which returns the chosen video folder as a result.
 */
public class PickVideoPlaylistActivity extends SingleFragmentActivityRead {

    @Override
    protected Fragment createFragment() {
        return PickVideoPlaylistFragment.newInstance(null);
    }

    @Override
    protected boolean hasUpArrow() {
        return true;
    }
}
