/*
 * Hosts one VideoFragment, built from three string extras that newIntent puts in the launching
 * Intent, and gives the action bar an Up button that closes the activity.
 */
package young.editor.mediator.VideoEditor;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import young.editor.mediator.SingleFragmentActivity.SingleFragmentActivityRead;

public class VideoActivity extends SingleFragmentActivityRead
{

    /**
     * createFragment must read each extra with the same key that newIntent writes.
     */
    private static final String EXTRA_VIDEO_ID = "com.example.devname.musicplayer.video_activity_id";

    private static final String EXTRA_VIDEO_FOLDER = "com.example.devname.musicplayer.video_folder";

    private static final String EXTRA_CHANGE_FOLDERS = "com.example.devname.musicplayer.video_change_folder";

    /**
     * Each argument goes under its own key. createFragment reads them back and passes them to
     * VideoFragment.newInstance in the order videoPath, folder, changeFolders.
     */
    public static Intent newIntent(Context context, String videoPath, String folder, String changeFolders)
    {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(EXTRA_CHANGE_FOLDERS, changeFolders);
        intent.putExtra(EXTRA_VIDEO_ID, videoPath);
        intent.putExtra(EXTRA_VIDEO_FOLDER, folder);
        return intent;
    }

    @Override
    protected Fragment createFragment()
    {

        // An absent extra reads as null and is passed to VideoFragment.newInstance as null.
        String changeFolders = (String) getIntent().getSerializableExtra(EXTRA_CHANGE_FOLDERS);

        String videoPath = (String) getIntent().getSerializableExtra(EXTRA_VIDEO_ID);
        String folder = (String) getIntent().getSerializableExtra(EXTRA_VIDEO_FOLDER);

        return VideoFragment.newInstance(videoPath, folder, changeFolders);
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // getSupportActionBar() returns null when the activity has no action bar.
        if (getSupportActionBar() != null)
        {
            // Show the Up button in the action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // Up closes this activity, returning to whatever launched it; the item is still passed
            // on to super.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
