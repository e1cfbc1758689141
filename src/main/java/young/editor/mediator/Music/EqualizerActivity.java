/*
 * Shows the equalizer screen. createFragment builds a new EqualizerFragment with no arguments, and
 * hasUpArrow returns true for the up arrow.
 */
package young.editor.mediator.Music;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import young.editor.mediator.SingleFragmentActivity.SingleFragmentActivityPermissions;

/**
 * Hosts EqualizerFragment, which works on the shared player.
 */
public class EqualizerActivity extends SingleFragmentActivityPermissions {

    @Override
    protected Fragment createFragment() {
        return new EqualizerFragment();
    }

    @Override
    protected boolean hasUpArrow() {
        return true;
    }
}
