package young.editor.mediator.Music;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import young.editor.mediator.SingleFragmentActivity.SingleFragmentActivityRecordPermissions;

/**
 * Hosts VisualizerFragment for the song path in the intent, or for the current song when there
 * is none.
 */
public class VisualizerActivity extends SingleFragmentActivityRecordPermissions {

    private static final String EXTRA_SONG_PATH = "young.editor.mediator.song_path";

    public static Intent newIntent(Context packageContext, String songPath) {
        Intent intent = new Intent(packageContext, VisualizerActivity.class);
        intent.putExtra(EXTRA_SONG_PATH, songPath);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return VisualizerFragment.newInstance(getIntent().getStringExtra(EXTRA_SONG_PATH));
    }

    @Override
    protected boolean hasUpArrow() {
        return true;
    }
}
