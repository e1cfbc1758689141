/*
 * Starts the list of photo folders. createFragment passes a null playlist id to
 * PickPhotoPlaylistFragment.newInstance, and hasUpArrow returns true.
 */
package young.editor.mediator.PhotoEditor;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import young.editor.mediator.SingleFragmentActivity.SingleFragmentActivityRead;

/**
 * Hosts PickPhotoPlaylistFragment, the list of photo folders.
 */
public class PickPhotoPlaylistActivity extends SingleFragmentActivityRead {

    @Override
    protected Fragment createFragment() {
        return PickPhotoPlaylistFragment.newInstance(null);
    }

    @Override
    protected boolean hasUpArrow() {
        return true;
    }
}
