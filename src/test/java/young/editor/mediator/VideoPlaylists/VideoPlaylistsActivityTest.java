/*
 * Robolectric tests of the two folder lists over the Video directory. VideoPlaylistsActivity
 * opens, adds and deletes folders. PickVideoPlaylistActivity returns a chosen folder as its result
 * or deletes a long-pressed one. Each test starts with empty Trips and Music folders, and rows are
 * found by their title text.
 */
package young.editor.mediator.VideoPlaylists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import young.editor.mediator.AppTestState;
import young.editor.mediator.EditorScreens;
import young.editor.mediator.R;
import young.editor.mediator.VideoEditor.PickVideoActivity;
import young.editor.mediator.device.MediaFixtures;

@RunWith(RobolectricTestRunner.class)
public class VideoPlaylistsActivityTest {
    /**
     * Title view of a list row, matched against a folder name to find that row.
     */
    private static final int TITLE = R.id.list_item_playlist_title_text_view;
    private File video;

    @Before
    public void setUp() throws Exception {
        AppTestState.setUp();
        video = new File(MediaFixtures.appDir(), "Video");
        new File(video, "Trips").mkdirs();
        new File(video, "Music").mkdirs();
    }

    private static RecyclerView folders(Activity activity) {
        return EditorScreens.list(activity, R.id.video_playlist_recycler_view);
    }

    @Test
    public void listsAddsAndDeletesFoldersAndATapOpensTheFolder() throws Exception {
        VideoPlaylistsActivity activity = Robolectric.buildActivity(VideoPlaylistsActivity.class).setup().get();
        RecyclerView list = folders(activity);
        // Exactly the two folders from setUp are listed.
        assertEquals(2, list.getAdapter().getItemCount());
        EditorScreens.row(list, TITLE, "Trips").performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The started intent is replayed into the video picker. Its button showing Trips proves
        // the intent carries the folder tapped.
        PickVideoActivity picker = Robolectric.buildActivity(PickVideoActivity.class, open).setup().get();
        assertEquals("Trips", ((Button) picker.findViewById(R.id.editedVideoView)).getText().toString());

        activity = Robolectric.buildActivity(VideoPlaylistsActivity.class).setup().get();
        // With no folder long-pressed, this menu item asks for a name and creates the folder, then
        // restarts the list screen.
        shadowOf(activity).clickMenuItem(R.id.menu_item_new_playlist);
        EditorScreens.submitName("Holiday");
        assertTrue(new File(video, "Holiday").isDirectory());
        assertEquals(VideoPlaylistsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Music holds a file, so deleting it must remove a folder that is not empty.
        new File(video, "Music/clip.mp4").createNewFile();
        activity = Robolectric.buildActivity(VideoPlaylistsActivity.class).setup().get();
        View music = EditorScreens.row(folders(activity), TITLE, "Music");
        // Drops launches from earlier steps, so the null check below sees only what the long
        // presses started.
        shadowOf(activity).clearNextStartedActivities();
        // A second long press leaves delete mode without opening the folder.
        EditorScreens.longPress(music);
        EditorScreens.longPress(music);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A third long press enters delete mode again. The new-playlist item then deletes the
        // pressed folder instead of adding one, and Trips is untouched.
        EditorScreens.longPress(music);
        shadowOf(activity).clickMenuItem(R.id.menu_item_new_playlist);
        assertFalse(new File(video, "Music").exists());
        assertTrue(new File(video, "Trips").exists());
    }

    @Test
    public void theFolderPickerReturnsTheFolderTappedTwiceAndDeletesALongPressedOne() throws Exception {
        // Trips is not empty here either, so the picker's delete must remove its contents too.
        new File(video, "Trips/clip.mp4").createNewFile();
        PickVideoPlaylistActivity activity = Robolectric.buildActivity(PickVideoPlaylistActivity.class).setup().get();
        EditorScreens.longPress(EditorScreens.row(folders(activity), TITLE, "Trips"));
        // A long press only marks the folder; the picker stays open and returns nothing.
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(R.id.menu_item_new_playlist);
        assertFalse(new File(video, "Trips").exists());
        assertEquals(VideoPlaylistsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity = Robolectric.buildActivity(PickVideoPlaylistActivity.class).setup().get();
        RecyclerView list = folders(activity);
        EditorScreens.row(list, TITLE, "Music").performClick();
        // The first tap only selects. The second tap on the same row finishes with RESULT_OK and
        // the name under saved_video_folder.
        assertFalse(activity.isFinishing());
        EditorScreens.row(list, TITLE, "Music").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Music", shadowOf(activity).getResultIntent().getStringExtra("saved_video_folder"));
    }
}
