/*
 * Packs the tab to open ("gallery" or "edit") and the folder into the intent, and createFragment
 * passes both on to PickAppendFragment.newInstance. The storage permissions come from
 * SingleFragmentActivityRead.
 */
package young.editor.mediator.VideoEditor;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import young.editor.mediator.SingleFragmentActivity.SingleFragmentActivityRead;

/**
 * Hosts PickAppendFragment, which picks two videos to join.
 */
public class PickAppendActivity extends SingleFragmentActivityRead {

    /**
     * These keys belong only to this intent; the fragment stores the same two values under its own
     * argument keys.
     */
    private static final String EXTRA_GALLERY_EDIT = "young.editor.mediator.gallery_edit";
    private static final String EXTRA_FOLDER = "young.editor.mediator.folder";

    public static Intent newIntent(Context packageContext, String galleryEdit, String folder) {
        Intent intent = new Intent(packageContext, PickAppendActivity.class);
        intent.putExtra(EXTRA_GALLERY_EDIT, galleryEdit);
        intent.putExtra(EXTRA_FOLDER, folder);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return PickAppendFragment.newInstance(getIntent().getStringExtra(EXTRA_GALLERY_EDIT),
                getIntent().getStringExtra(EXTRA_FOLDER));
    }

    @Override
    protected boolean hasUpArrow() {
        return true;
    }
}
