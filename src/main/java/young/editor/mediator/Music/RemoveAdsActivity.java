/*
 * Hosts a RemoveAdsFragment in the single-fragment activity base class, passing along the id
 * string taken from the launching intent.
 */
package young.editor.mediator.Music;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import young.editor.mediator.SingleFragmentActivity.SingleFragmentActivityPermissions;

public class RemoveAdsActivity extends SingleFragmentActivityPermissions {

    private static final String EXTRA_SONG_ID = "com.example.sampleuser.musicplayer.playlist_id";

    /**
     * Puts the id under EXTRA_SONG_ID, where createFragment reads it back; an intent not built
     * here yields a null id.
     */
    public static Intent newIntent(Context packageContext, String song_id){
        Intent intent = new Intent(packageContext, RemoveAdsActivity.class);
        intent.putExtra(EXTRA_SONG_ID, song_id);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        String songId = getIntent().getStringExtra(EXTRA_SONG_ID);
        return RemoveAdsFragment.newInstance(songId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
