/*
 * Hosts a song list fragment, passing an optional song name from the launching intent to it.
 * newIntent stores the name under a private key and createFragment reads it back. Pressing back
 * finishes the activity directly.
 */
package young.editor.mediator.Music;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import young.editor.mediator.SingleFragmentActivity.SingleFragmentActivityPermissions;

public class SongListActivity extends SingleFragmentActivityPermissions {
    /**
     * newIntent and createFragment must use this same key for the name to reach the fragment.
     */
    private static final String EXTRA_SONG_NAME = "com.example.sampleapp.musicplayer.playlist_id";

    public static Intent newIntent(Context pkg, String songName) {
        Intent intent = new Intent(pkg, SongListActivity.class);
        intent.putExtra(EXTRA_SONG_NAME, songName);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        // This is null when the intent carries no song name.
        String songName = getIntent().getStringExtra(EXTRA_SONG_NAME);

        return SongListFragment.newInstance(songName);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // finish is called instead of the superclass handler, closing this activity straight away.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
