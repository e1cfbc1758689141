package young.editor.mediator.SingleFragmentActivity;

import android.Manifest;

/**
 * A single-fragment screen that asks for reading and writing external storage.
 */
public abstract class SingleFragmentActivityRead extends SingleFragmentActivity {

    @Override
    protected String[] getPermissions() {
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
