/*
 * Starts the screen that picks an audio folder. newIntent stores a folder name as an extra, and
 * createFragment passes it to PickAudioFolderFragment.
 */
package young.editor.mediator.AudioEditor;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import young.editor.mediator.SingleFragmentActivity.SingleFragmentActivityRead;

/**
 * Hosts PickAudioFolderFragment, which returns the chosen audio folder as a result.
 */
public class PickAudioFolderActivity extends SingleFragmentActivityRead {

    private static final String EXTRA_AUDIO_FOLDER = "young.editor.mediator.audio_folder";

    public static Intent newIntent(Context packageContext, String audioFolder) {
        Intent intent = new Intent(packageContext, PickAudioFolderActivity.class);
        intent.putExtra(EXTRA_AUDIO_FOLDER, audioFolder);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        // AudioRecordActivity starts this activity with a plain Intent, so in that case
        // getStringExtra gives null and the fragment receives null.
        return PickAudioFolderFragment.newInstance(getIntent().getStringExtra(EXTRA_AUDIO_FOLDER));
    }

    @Override
    protected boolean hasUpArrow() {
        return true;
    }
}
