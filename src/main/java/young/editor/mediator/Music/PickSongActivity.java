/*
 * Starts the song picker for one playlist. newIntent stores the playlist UUID as a Serializable
 * extra, and createFragment casts it back and passes it to PickSongFragment.newInstance.
 */
package young.editor.mediator.Music;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.UUID;

import young.editor.mediator.SingleFragmentActivity.SingleFragmentActivityRead;

/**
 * Hosts PickSongFragment for the playlist whose id the intent carries.
 */
public class PickSongActivity extends SingleFragmentActivityRead {

    private static final String EXTRA_PLAYLIST_ID = "young.editor.mediator.playlist_id";

    public static Intent newIntent(Context packageContext, UUID playlistId) {
        Intent intent = new Intent(packageContext, PickSongActivity.class);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        // When the intent has no id, getSerializableExtra gives null, and the cast passes that
        // null on to the fragment.
        UUID playlistId = (UUID) getIntent().getSerializableExtra(EXTRA_PLAYLIST_ID);
        return PickSongFragment.newInstance(playlistId);
    }

    @Override
    protected boolean hasUpArrow() {
        return true;
    }
}
