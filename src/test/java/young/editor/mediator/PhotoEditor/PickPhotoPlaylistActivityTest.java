/*
 * Robolectric tests for the photo folder screen. setUp resets the app state and builds a "Photo"
 * folder under the app directory holding the subfolders Beach and Snow; Snow holds one empty file.
 * The single test walks the screen through four steps: listing, adding a folder through the menu
 * item and name dialog, deleting by long press, and opening the video folders. The same menu item
 * adds a folder normally and deletes the long-pressed folder while delete mode is on.
 */
package young.editor.mediator.PhotoEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import young.editor.mediator.AppTestState;
import young.editor.mediator.EditorScreens;
import young.editor.mediator.R;
import young.editor.mediator.VideoPlaylists.VideoPlaylistsActivity;
import young.editor.mediator.device.MediaFixtures;

@RunWith(RobolectricTestRunner.class)
public class PickPhotoPlaylistActivityTest {
    private File photo;

    @Before
    public void setUp() throws Exception {
        AppTestState.setUp();
        // Every test starts with Photo/Beach and Photo/Snow, so the expected row count is 2.
        photo = new File(MediaFixtures.appDir(), "Photo");
        new File(photo, "Beach").mkdirs();
        new File(photo, "Snow").mkdirs();
        // Snow is given a file so that deleting it shows that a non-empty folder is removed too.
        new File(photo, "Snow/a.png").createNewFile();
    }

    @Test
    public void listsAddsAndDeletesFoldersAndTheVideoButtonOpensTheVideoFolders() {
        PickPhotoPlaylistActivity activity = Robolectric.buildActivity(PickPhotoPlaylistActivity.class).setup().get();
        RecyclerView list = EditorScreens.list(activity, R.id.photo_playlist_recycler_view);
        // One row per subfolder of Photo: Beach and Snow give 2.
        assertEquals(2, list.getAdapter().getItemCount());
        shadowOf(activity).clickMenuItem(R.id.menu_item_new_playlist);
        EditorScreens.submitName("Party");
        assertTrue(new File(photo, "Party").isDirectory());
        // After a folder is made, the screen starts itself again so the list shows the new folder.
        assertEquals(PickPhotoPlaylistActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A fresh screen is built because the first one handed over to its own restart.
        activity = Robolectric.buildActivity(PickPhotoPlaylistActivity.class).setup().get();
        list = EditorScreens.list(activity, R.id.photo_playlist_recycler_view);
        View snow = EditorScreens.row(list, R.id.list_item_playlist_title_text_view, "Snow");
        // Clearing first lets the null check below see only what the long presses start.
        shadowOf(activity).clearNextStartedActivities();
        // A second long press leaves delete mode without opening the folder.
        EditorScreens.longPress(snow);
        EditorScreens.longPress(snow);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The third long press turns delete mode back on, so the menu item that follows deletes
        // Snow instead of adding a folder.
        EditorScreens.longPress(snow);
        shadowOf(activity).clickMenuItem(R.id.menu_item_new_playlist);
        assertFalse(new File(photo, "Snow").exists());
        // Only the pressed folder goes; Beach stays.
        assertTrue(new File(photo, "Beach").exists());

        activity.findViewById(R.id.videobutton).performClick();
        assertEquals(VideoPlaylistsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
