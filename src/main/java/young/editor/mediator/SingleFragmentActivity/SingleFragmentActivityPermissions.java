package young.editor.mediator.SingleFragmentActivity;

import android.Manifest;

/**
 * A single-fragment screen that asks for external storage and the phone state, which the
 * call-state listener needs.
 */
public abstract class SingleFragmentActivityPermissions extends SingleFragmentActivity {

    @Override
    protected String[] getPermissions() {
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE};
    }
}
