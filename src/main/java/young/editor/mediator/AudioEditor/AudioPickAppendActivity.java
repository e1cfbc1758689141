/*
 * Hosts AudioPickAppendFragment in a single-fragment activity, passing on the folder name and the
 * mode taken from its intent extras. The up arrow in the action bar closes the screen.
 */
package young.editor.mediator.AudioEditor;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import young.editor.mediator.SingleFragmentActivity.SingleFragmentActivityRecordPermissions;

public class AudioPickAppendActivity extends SingleFragmentActivityRecordPermissions {
    private static final String EXTRA_AUDIO_FOLDER_PATH = "com.example.sampleuser.musicplayer.audio_folder_path";
    private static final String EXTRA_AUDIO_GALLERY_EDIT = "com.example.sampleuser.musicplayer.audio_galler_edit";

    /**
     * audioPath is stored under the folder key; AudioFragment passes a folder name here.
     */
    public static Intent newIntent(Context packageContext, String audioPath, String gallery_edit){
        Intent i = new Intent(packageContext,AudioPickAppendActivity.class);
        i.putExtra(EXTRA_AUDIO_FOLDER_PATH, audioPath);
        i.putExtra(EXTRA_AUDIO_GALLERY_EDIT,gallery_edit);
        return i;
    }
    @Override
    protected Fragment createFragment() {
        // Both extras are Strings, so reading them with getSerializableExtra and casting to String
        // gives back the values put in by newIntent.
        return AudioPickAppendFragment.newInstance((String)getIntent().getSerializableExtra(EXTRA_AUDIO_FOLDER_PATH),(String)getIntent().getSerializableExtra(EXTRA_AUDIO_GALLERY_EDIT));

    }

    @Override
    public void onResume(){
        super.onResume();
        if(getSupportActionBar() !=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home item finishes this activity, and the event is still passed on to super.
        if(id == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
