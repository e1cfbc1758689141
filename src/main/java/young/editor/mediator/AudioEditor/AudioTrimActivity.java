/*
 * Starts the trim screen for one audio file. newIntent stores the path as an extra, and
 * createFragment gives it to AudioTrimFragment.newInstance.
 */
package young.editor.mediator.AudioEditor;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import young.editor.mediator.SingleFragmentActivity.SingleFragmentActivityRecordPermissions;

/**
 * Hosts AudioTrimFragment for the audio file in the intent.
 */
public class AudioTrimActivity extends SingleFragmentActivityRecordPermissions {

    private static final String EXTRA_AUDIO_PATH = "young.editor.mediator.audio_path";

    public static Intent newIntent(Context packageContext, String audioPath) {
        Intent intent = new Intent(packageContext, AudioTrimActivity.class);
        intent.putExtra(EXTRA_AUDIO_PATH, audioPath);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        // A missing extra reaches the fragment as null. hasUpArrow below returns true for the up
        // arrow.
        return AudioTrimFragment.newInstance(getIntent().getStringExtra(EXTRA_AUDIO_PATH));
    }

    @Override
    protected boolean hasUpArrow() {
        return true;
    }
}
