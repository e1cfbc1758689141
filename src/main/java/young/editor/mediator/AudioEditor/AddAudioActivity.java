/*
 * Starts the screen that adds a song to a video. newIntent puts the video path and the song
 * position into extras, and createFragment reads them back to build AddAudioFragment. hasUpArrow
 * returns true so the screen shows an up arrow.
 */
package young.editor.mediator.AudioEditor;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import young.editor.mediator.SingleFragmentActivity.SingleFragmentActivityRead;

/**
 * Hosts AddAudioFragment for the video in the intent and the chosen song's position.
 */
public class AddAudioActivity extends SingleFragmentActivityRead {

    private static final String EXTRA_VIDEO_PATH = "young.editor.mediator.video_path";
    private static final String EXTRA_SONG_POSITION = "young.editor.mediator.song_position";

    public static Intent newIntent(Context packageContext, String videoPath, int songPosition) {
        Intent intent = new Intent(packageContext, AddAudioActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        intent.putExtra(EXTRA_SONG_POSITION, songPosition);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        // If the intent has no song position, getIntExtra gives the default -1, and that value
        // goes to the fragment. A missing video path arrives as null.
        return AddAudioFragment.newInstance(getIntent().getStringExtra(EXTRA_VIDEO_PATH),
                getIntent().getIntExtra(EXTRA_SONG_POSITION, -1));
    }

    @Override
    protected boolean hasUpArrow() {
        return true;
    }
}
