/*
 * Hosts a PickAudioFragment built from the audio folder and edit strings that newIntent puts in
 * the launch intent, and shows an Up button that closes the screen.
 */
package young.editor.mediator.AudioEditor;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import young.editor.mediator.SingleFragmentActivity.SingleFragmentActivityRead;

public class PickAudioActivity extends SingleFragmentActivityRead {

    private static final String EXTRA_AUDIO_FOLDER = "com.example.musicplayer.audio_folder";
    private static final String EXTRA_AUDIO_EDIT = "com.example.musicplayer.audio_edit";


    public static Intent newIntent(Context packageContext, String audioFolder, String audioEdit) {
        Intent intent = new Intent(packageContext, PickAudioActivity.class);

        intent.putExtra(EXTRA_AUDIO_EDIT, audioEdit);
        intent.putExtra(EXTRA_AUDIO_FOLDER, audioFolder);
        return intent;
    }

    @Override
    protected Fragment createFragment()
    {
        // The extras were stored as Strings, which are Serializable, so reading them with
        // getSerializableExtra and casting them back works.
        return PickAudioFragment.newInstance((String) (getIntent()
                .getSerializableExtra(EXTRA_AUDIO_FOLDER)), (String) (getIntent()
                .getSerializableExtra(EXTRA_AUDIO_EDIT)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar may be absent, depending on the theme.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up finishes this activity and returns to the caller.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
