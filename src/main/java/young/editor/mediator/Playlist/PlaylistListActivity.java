/*
 * Hosts the playlist list screen: newIntent packs a playlist UUID into the intent, createFragment
 * reads it back for PlaylistListFragment, and onResume turns on the action bar's Up button.
 */
package young.editor.mediator.Playlist;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.UUID;

import young.editor.mediator.SingleFragmentActivity.SingleFragmentActivityRecordPermissions;

public class PlaylistListActivity extends SingleFragmentActivityRecordPermissions {

    /**
     * Intent extra key; newIntent and createFragment must use the same key.
     */
    private static final String EXTRA_PLAYLIST_ID = "com.example.sampleuser.musicplayer.playlist_path";
    public static Intent newIntent(Context packageContext, UUID playlistId)
    {
        Intent intent = new Intent(packageContext, PlaylistListActivity.class);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        return intent;
    }

    @Override //called by the host activity
    protected Fragment createFragment()
    {
        // Null when the intent carries no such extra; the fragment receives it as is.
        UUID playlistId = (UUID) getIntent().getSerializableExtra(EXTRA_PLAYLIST_ID);
        return PlaylistListFragment.newInstance(playlistId);
    }
    @Override
    public void onResume()
    {
        super.onResume();

        // Some themes provide no action bar, hence the null check.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }
}
