/*
 * Hosts PickVideoFragment in a single-fragment activity. newIntent packs a mode string and a
 * folder path as extras, and createFragment reads them back and passes them to
 * PickVideoFragment.newInstance. The action bar's home arrow finishes the activity.
 */
package young.editor.mediator.VideoEditor;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import young.editor.mediator.SingleFragmentActivity.SingleFragmentActivityRead;

public class PickVideoActivity extends SingleFragmentActivityRead {

    /**
     * Extra keys used only between newIntent and createFragment in this class.
     */
    private static final String EXTRA_GALLERY_EDIT
            = "com.example.mediator.musicplayer.video_gallery_edit";

    private static final String EXTRA_FILE_PATH
            = "com.example.mediator.musicplayer.videos_file_path";


    public static Intent newIntent(Context packageContext, String galleryEdit, String filePath) {
        Intent intent = new Intent(packageContext, PickVideoActivity.class);
        intent.putExtra(EXTRA_FILE_PATH, filePath);
        intent.putExtra(EXTRA_GALLERY_EDIT, galleryEdit);
        return intent;
    }


    @Override
    protected Fragment createFragment() {

        // The extras were stored as Strings, which are Serializable, so they can be read back this
        // way. A missing extra gives null, which the fragment treats as gallery mode and as no
        // folder.
        String galleryEdit = (String) getIntent()
                .getSerializableExtra(EXTRA_GALLERY_EDIT);

        String filePath = (String) getIntent()
                .getSerializableExtra(EXTRA_FILE_PATH);
        return PickVideoFragment.newInstance(galleryEdit, filePath);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A theme without an action bar makes this null, so the up arrow is set only when one
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // Home closes this screen, and the item is still passed on to the superclass.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(menuItem);
    }
}
