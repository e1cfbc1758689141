/*
 * Robolectric tests drive the audio picking screen over a fixture tree under the app directory: a
 * Rock folder holding one mp3 and an empty Jazz folder. Each test opens the screen with newIntent,
 * given a folder and a mode string such as "edit" or "editPick". It then finds a row by its title,
 * and taps it, long-presses it or clicks a menu item on it. Results are read from the files on
 * disk, from the activity started next, or from the result the screen sets before finishing. The
 * last test runs the same two-tap choice on the folder picker.
 */
package young.editor.mediator.AudioEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import young.editor.mediator.AppTestState;
import young.editor.mediator.EditorScreens;
import young.editor.mediator.Music.SongListFragment;
import young.editor.mediator.R;
import young.editor.mediator.device.MediaFixtures;

@RunWith(RobolectricTestRunner.class)
public class PickAudioActivityTest {
    /**
     * Folder that open() hands to the screen; recreated for each test.
     */
    private File rock;
    /**
     * The single media file in rock; tests check whether it still exists after a delete or rename.
     */
    private File song;

    @Before
    public void setUp() throws Exception {
        // Runs before any fixture file is made, so the files below are the ones each test sees.
        AppTestState.setUp();
        rock = new File(MediaFixtures.appDir(), "Audio/Rock");
        song = MediaFixtures.mp3(rock, "song.mp3", 1);
        // Jazz is left empty for anEmptyFolderShowsTheGallery, which opens it by bare name rather
        // than by absolute path.
        new File(MediaFixtures.appDir(), "Audio/Jazz").mkdirs();
    }

    private PickAudioActivity open(String mode) {
        // setup() takes the activity through create, start and resume, so its list exists before
        // any row is looked up.
        Intent intent = PickAudioActivity.newIntent(RuntimeEnvironment.getApplication(), rock.getAbsolutePath(), mode);
        return Robolectric.buildActivity(PickAudioActivity.class, intent).setup().get();
    }

    /**
     * Lays out the list first, because rows exist as children only after layout; returns null when
     * no row shows text.
     */
    private static View row(Activity activity, int listId, int textId, String text) {
        RecyclerView list = EditorScreens.list(activity, listId);
        return EditorScreens.row(list, textId, text);
    }

    private static View song(Activity activity) {
        // Finds the row of the pick list whose title reads "song.mp3".
        return row(activity, R.id.pick_song_recycler_view, R.id.list_item_playlistsong_title_text_view, "song.mp3");
    }

    @Test
    public void aSecondTapOpensThePlayerWhoseRenameRenamesTheFile() throws Exception {
        // The first tap leaves the screen open and the second starts the player, which should show
        // "folder: file" as "Rock: song.mp3". Renaming twice shows that the player follows its own
        // rename: tune.mp3 replaces song.mp3, and then beat.mp3 replaces tune.mp3.
        PickAudioActivity activity = open("edit");
        View row = song(activity);
        row.performClick();
        assertFalse(activity.isFinishing());
        row.performClick();
        // The shared player holds the song last played (Robolectric's player fails on start() while idle).
        SongListFragment.mp.setDataSource(song.getPath());
        SongListFragment.mp.prepare();
        // Intent of the activity that the second tap started, used to build the player screen.
        Intent player = shadowOf(activity).getNextStartedActivity();
        AudioActivity audio = Robolectric.buildActivity(AudioActivity.class, player).setup().get();
        assertEquals("Rock: song.mp3", ((TextView) audio.findViewById(R.id.song_name)).getText().toString());

        shadowOf(audio).clickMenuItem(R.id.rename_menu);
        AudioPickAppendActivityTest.nameInput();
        EditorScreens.submitName("tune");
        // Only the base name is typed; the ".mp3" extension is kept.
        assertTrue(new File(rock, "tune.mp3").isFile());
        assertFalse(song.exists());
        shadowOf(audio).clickMenuItem(R.id.rename_menu);
        EditorScreens.submitName("beat");
        assertTrue(new File(rock, "beat.mp3").isFile());
    }

    @Test
    public void aSubfolderOrAFileThatIsNoMediaIsNotListed() throws Exception {
        // Rock now holds a subfolder, a text file and song.mp3, yet the count stays at 1.
        new File(rock, "Live").mkdirs();
        new File(rock, "notes.txt").createNewFile();
        assertEquals(1, EditorScreens.list(open("edit"), R.id.pick_song_recycler_view).getAdapter().getItemCount());
    }

    @Test
    public void anEmptyFolderShowsTheGallery() throws Exception {
        // A song in the Download folder of external storage is the only media the empty Jazz
        // folder can fall back to.
        MediaFixtures.mp3(new File(Environment.getExternalStorageDirectory(), "Download"), "hit.mp3", 1);
        Intent intent = PickAudioActivity.newIntent(RuntimeEnvironment.getApplication(), "Jazz", "edit");
        PickAudioActivity activity = Robolectric.buildActivity(PickAudioActivity.class, intent).setup().get();
        // The header shows the folder name as given, even though the folder has no songs.
        assertEquals("Jazz", ((TextView) activity.findViewById(R.id.editAudioView)).getText().toString());
        RecyclerView list = EditorScreens.list(activity, R.id.pick_song_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotNull(EditorScreens.row(list, R.id.list_item_playlistsong_title_text_view, "hit.mp3"));
    }

    @Test
    public void deleteRemovesTheFileLongPressed() {
        PickAudioActivity activity = open("edit");
        View row = song(activity);
        // A second long press leaves delete mode without opening the player.
        EditorScreens.longPress(row);
        EditorScreens.longPress(row);
        assertFalse(activity.isFinishing());
        EditorScreens.longPress(row);
        shadowOf(activity).clickMenuItem(R.id.menu_item_new_playlist);
        assertFalse(song.exists());
    }

    @Test
    public void editPickReturnsTheFileAndTheFolderPickerTheFolder() {
        PickAudioActivity activity = open("editPick");
        // In editPick mode the second tap finishes with RESULT_OK, and full_audio_path holds the
        // song's absolute path.
        View row = song(activity);
        row.performClick();
        row.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(song.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("full_audio_path"));

        // The folder picker, opened with "folder_request", returns only the folder's name, "Rock",
        // under saved_audio_folder after two taps.
        PickAudioFolderActivity folders = Robolectric.buildActivity(PickAudioFolderActivity.class,
                PickAudioFolderActivity.newIntent(RuntimeEnvironment.getApplication(), "folder_request")).setup().get();
        row(folders, R.id.audio_playlist_recycler_view, R.id.list_item_playlist_title_text_view, "Rock").performClick();
        row(folders, R.id.audio_playlist_recycler_view, R.id.list_item_playlist_title_text_view, "Rock").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(folders).getResultCode());
        assertEquals("Rock", shadowOf(folders).getResultIntent().getStringExtra("saved_audio_folder"));
    }
}
