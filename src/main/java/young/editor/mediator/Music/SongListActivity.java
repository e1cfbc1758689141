package young.editor.mediator.Music;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import young.editor.mediator.SingleFragmentActivity.SingleFragmentActivityPermissions;

public class SongListActivity extends SingleFragmentActivityPermissions {
    /**
     * The same key is written in newIntent and read in createFragment, so both must stay in step.
     */
    private static final String EXTRA_SONG_ID = "com.example.sampleapp.musicplayer.playlist_id";

    public static Intent newIntent(Context pkg, String playlistId) {
        Intent intent = new Intent(pkg, SongListActivity.class);
        intent.putExtra(EXTRA_SONG_ID, playlistId);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        // This is null when the intent carries no playlist id.
        String currentPlaylistId = getIntent().getStringExtra(EXTRA_SONG_ID);
        new SongListFragment();

        return SongListFragment.newInstance(currentPlaylistId);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity outright instead of going through the default back handling.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
