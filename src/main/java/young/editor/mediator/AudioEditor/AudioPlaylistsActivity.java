/*
 * Starts the list of audio folders. createFragment passes a null playlist id to
 * AudioPlaylistsFragment.newInstance, and hasUpArrow returns true for the up arrow.
 */
package young.editor.mediator.AudioEditor;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import young.editor.mediator.SingleFragmentActivity.SingleFragmentActivityRead;

/**
 * Hosts AudioPlaylistsFragment, the list of audio folders.
 */
public class AudioPlaylistsActivity extends SingleFragmentActivityRead {

    @Override
    protected Fragment createFragment() {
        return AudioPlaylistsFragment.newInstance(null);
    }

    @Override
    protected boolean hasUpArrow() {
        return true;
    }
}
