package young.editor.mediator.SingleFragmentActivity;

import android.Manifest;

/**
 * A single-fragment screen that asks for external storage and the microphone.
 */
public abstract class SingleFragmentActivityRecordPermissions extends SingleFragmentActivity {

    @Override
    protected String[] getPermissions() {
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO};
    }
}
