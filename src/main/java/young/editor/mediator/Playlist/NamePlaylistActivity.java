/*
 * Starts the screen that names a playlist. newIntent stores the playlist UUID as a Serializable
 * extra, and createFragment casts it back and gives it to NamePlaylistFragment.newInstance.
 */
package young.editor.mediator.Playlist;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.UUID;

import young.editor.mediator.SingleFragmentActivity.SingleFragmentActivityRead;

/**
 * Hosts NamePlaylistFragment for the playlist whose id the intent carries.
 */
public class NamePlaylistActivity extends SingleFragmentActivityRead {

    private static final String EXTRA_PLAYLIST_ID = "young.editor.mediator.playlist_id";

    public static Intent newIntent(Context packageContext, UUID playlistId) {
        Intent intent = new Intent(packageContext, NamePlaylistActivity.class);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        // If the intent holds no id, null is cast and passed to the fragment unchanged.
        UUID playlistId = (UUID) getIntent().getSerializableExtra(EXTRA_PLAYLIST_ID);
        return NamePlaylistFragment.newInstance(playlistId);
    }

    @Override
    protected boolean hasUpArrow() {
        return true;
    }
}
