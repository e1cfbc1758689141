/*
 * Robolectric tests for the audio folder list screen, the folders under VideoAudioEditor/Audio on
 * external storage. The first test checks that both a full and an empty folder are listed and that
 * tapping one opens PickAudioActivity on its songs. The second drives the new-folder dialog, the
 * restart the screen makes after it, the long press that toggles delete mode, and deletion of a
 * folder that is not empty. The third follows the video button to the video folders and that
 * screen's photo button to the photo folders.
 */
package young.editor.mediator.AudioEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import young.editor.mediator.AppTestState;
import young.editor.mediator.EditorScreens;
import young.editor.mediator.PhotoEditor.PickPhotoPlaylistActivity;
import young.editor.mediator.R;
import young.editor.mediator.VideoPlaylists.VideoPlaylistsActivity;
import young.editor.mediator.device.MediaFixtures;

@RunWith(RobolectricTestRunner.class)
public class AudioPlaylistsActivityTest {
    private File mAudio;

    @Before
    public void setUp() throws Exception {
        AppTestState.setUp();
        // The audio root; each folder under it is one row of the list.
        mAudio = new File(Environment.getExternalStorageDirectory(), "VideoAudioEditor/Audio");
    }

    @Test
    public void listsTheFoldersAndATapOpensTheFolderSongs() throws Exception {
        // Rock gets one song and Jazz stays empty; both must be listed, for 2 rows.
        MediaFixtures.mp3(new File(mAudio, "Rock"), "Riff.mp3", 1);
        new File(mAudio, "Jazz").mkdirs();
        AudioPlaylistsActivity activity = Robolectric.buildActivity(AudioPlaylistsActivity.class).setup().get();

        RecyclerView list = EditorScreens.list(activity, R.id.audio_playlist_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row order is not assumed; the Rock row is found by its title.
        int rock = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.list_item_playlist_title_text_view);
            if (title.getText().toString().equals("Rock")) rock = i;
        }
        list.getChildAt(rock).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PickAudioActivity.class.getName(), started.getComponent().getClassName());
        PickAudioActivity pick = Robolectric.buildActivity(PickAudioActivity.class, started).setup().get();
        RecyclerView songs = pick.findViewById(R.id.pick_song_recycler_view);
        // Measure and layout make the RecyclerView create its row views, without which getChildAt
        // returns nothing.
        songs.measure(0, 0);
        songs.layout(0, 0, 480, 800);
        assertEquals(1, songs.getAdapter().getItemCount());
        TextView song = songs.getChildAt(0).findViewById(R.id.list_item_playlistsong_title_text_view);
        assertEquals("Riff.mp3", song.getText().toString());
    }

    @Test
    public void theMenuItemMakesANamedFolderAndDeletesALongPressedOne() throws Exception {
        AudioPlaylistsActivity activity = Robolectric.buildActivity(AudioPlaylistsActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_item_new_playlist);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup form = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Live");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted by the positive button, so the folder exists before it is checked.
        shadowOf(Looper.getMainLooper()).idle();

        File live = new File(mAudio, "Live");
        assertTrue(live.isDirectory());
        // A file is put in the new folder, so the later delete has to remove a folder that is not
        // empty.
        assertTrue(new File(live, "Take.mp3").createNewFile());
        // Making the folder restarts the screen: it starts a fresh copy of itself and finishes,
        // and the test goes on in that copy.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertTrue(activity.isFinishing());
        activity = Robolectric.buildActivity(AudioPlaylistsActivity.class, restart).setup().get();
        // Drops any intents from the restarted screen's start so the null check below sees only
        // what the long presses start.
        shadowOf(activity).clearNextStartedActivities();
        // A second long press leaves delete mode without opening the folder.
        EditorScreens.longPress(EditorScreens.list(activity, R.id.audio_playlist_recycler_view).getChildAt(0));
        EditorScreens.longPress(EditorScreens.list(activity, R.id.audio_playlist_recycler_view).getChildAt(0));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A third long press enters delete mode again on row 0, the only folder, Live; in that
        // mode the new-folder menu item deletes it and restarts the screen.
        EditorScreens.longPress(EditorScreens.list(activity, R.id.audio_playlist_recycler_view).getChildAt(0));
        shadowOf(activity).clickMenuItem(R.id.menu_item_new_playlist);

        assertFalse(live.exists());
        assertEquals(AudioPlaylistsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theVideoButtonOpensTheVideoFoldersWhosePhotoButtonOpensThePhotoFolders() {
        AudioPlaylistsActivity activity = Robolectric.buildActivity(AudioPlaylistsActivity.class).setup().get();
        // The video button must open VideoPlaylistsActivity, which the test then builds from the
        // same intent.
        activity.findViewById(R.id.videobutton).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlaylistsActivity.class.getName(), started.getComponent().getClassName());

        VideoPlaylistsActivity video = Robolectric.buildActivity(VideoPlaylistsActivity.class, started).setup().get();
        video.findViewById(R.id.photo_playlist).performClick();
        assertEquals(PickPhotoPlaylistActivity.class.getName(),
                shadowOf(video).getNextStartedActivity().getComponent().getClassName());
        // Opening the photo folders also finishes the video folders screen.
        assertTrue(video.isFinishing());
    }
}
