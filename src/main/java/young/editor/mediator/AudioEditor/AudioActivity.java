package young.editor.mediator.AudioEditor;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import young.editor.mediator.SingleFragmentActivity.SingleFragmentActivityRecordPermissions;

/**
 * Hosts AudioFragment, the player of one audio file.
 */
public class AudioActivity extends SingleFragmentActivityRecordPermissions {

    private static final String EXTRA_AUDIO_PATH = "young.editor.mediator.audio_path";

    public static Intent newIntent(Context packageContext, String audioPath) {
        Intent intent = new Intent(packageContext, AudioActivity.class);
        intent.putExtra(EXTRA_AUDIO_PATH, audioPath);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return AudioFragment.newInstance(getIntent().getStringExtra(EXTRA_AUDIO_PATH));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
