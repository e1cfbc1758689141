/*
 * Robolectric tests for the screen that picks two songs and joins them into one. setUp writes
 * three 1 s mp3s into Audio/Rock. open starts the screen on that folder, and tap clicks a row
 * found by its title. append drives the menu item, the folder picker answer and the name dialog,
 * then returns the two song paths from the started command. The tests cover which files are
 * listed, the order of picks, picks reset on a view switch, and a cancelled folder pick. nameInput
 * is shared with the trim test.
 */
package young.editor.mediator.AudioEditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import young.editor.mediator.AppTestState;
import young.editor.mediator.EditorScreens;
import young.editor.mediator.Music.SongLab;
import young.editor.mediator.R;
import young.editor.mediator.device.MediaFixtures;

@RunWith(RobolectricTestRunner.class)
public class AudioPickAppendActivityTest {
    private File rock;

    @Before
    public void setUp() throws Exception {
        AppTestState.setUp();
        rock = new File(MediaFixtures.appDir(), "Audio/Rock");
        for (String name : new String[]{"a.mp3", "b.mp3", "c.mp3"}) {
            MediaFixtures.mp3(rock, name, 1);
        }
    }

    private Activity open() {
        Activity activity = Robolectric.buildActivity(AudioPickAppendActivity.class, AudioPickAppendActivity.newIntent(
                RuntimeEnvironment.getApplication(), rock.getPath(), "edit")).setup().get();
        // Cleared so the later getNextStartedActivity calls return the screen's own intents, not
        // this earlier one.
        shadowOf(activity).clearNextStartedActivities();   // the permission request
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return EditorScreens.list(activity, R.id.pick_song_recycler_view);
    }

    private static void tap(Activity activity, String name) {
        EditorScreens.row(list(activity), R.id.list_item_playlistsong_title_text_view, name).performClick();
    }

    /** The text box of the latest name dialog, which takes text. */
    static EditText nameInput() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's custom frame holds a group whose first child is the text box; a layout
        // change in the dialog breaks this path.
        EditText input = (EditText) ((ViewGroup) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).getChildAt(0);
        // Masking keeps only the class bits, so flags such as capitalisation can be added without
        // failing the check.
        assertEquals(InputType.TYPE_CLASS_TEXT, input.getInputType() & InputType.TYPE_MASK_CLASS);
        return input;
    }

    /** Appends the picks as "both" into folder (null: the folder picker left with Back); the ffmpeg inputs started, or null. */
    private static String[] append(Activity activity, String folder) {
        shadowOf(activity).clickMenuItem(R.id.append);
        Intent request = shadowOf(activity).getNextStartedActivity();
        // A null folder sends RESULT_CANCELED with no data, as Back from the picker does.
        shadowOf(activity).receiveResult(request, folder == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                folder == null ? null : new Intent().putExtra("saved_audio_folder", folder));
        // Asserts the name dialog still appears after a cancelled folder pick.
        nameInput();
        EditorScreens.submitName("both");
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started == null) return null;
        String[] command = started.getStringArrayExtra("command");
        // Positions 1 and 3 of the command hold the first and second songs.
        return new String[]{command[1], command[3]};
    }

    @Test
    public void aSubfolderOrAFileThatIsNoMediaIsNotListed() throws Exception {
        // A subfolder and a .txt file are added; the count must stay at the three mp3s.
        new File(rock, "Live").mkdirs();
        new File(rock, "notes.txt").createNewFile();
        assertEquals(3, list(open()).getAdapter().getItemCount());
    }

    @Test
    public void aRowPickedAgainAsFirstAppendsBeforeTheSecond() {
        Activity activity = open();
        // Expected inputs are c then b: the second tap on a empties the first slot, which c then
        // fills while b stays second.
        tap(activity, "a.mp3");
        tap(activity, "b.mp3");
        tap(activity, "a.mp3");
        tap(activity, "c.mp3");
        assertArrayEquals(new String[]{new File(rock, "c.mp3").getPath(), new File(rock, "b.mp3").getPath()},
                append(activity, "Rock"));
    }

    @Test
    public void picksStartAgainInTheOtherView() throws Exception {
        // Download is a sibling of the app folder, so x.mp3 and y.mp3 appear only in the gallery
        // view, not in Rock.
        File download = new File(MediaFixtures.appDir().getParentFile(), "Download");
        MediaFixtures.mp3(download, "x.mp3", 1);
        MediaFixtures.mp3(download, "y.mp3", 1);
        Activity activity = open();
        // The third Rock row is picked in the folder view; switching to the gallery must drop it,
        // so only the two gallery rows, in SongLab order, become the inputs.
        list(activity).getChildAt(2).performClick();
        activity.findViewById(R.id.galleryAudioView).performClick();
        list(activity).getChildAt(0).performClick();
        list(activity).getChildAt(1).performClick();
        assertArrayEquals(new String[]{SongLab.get(activity).getAllSongs().get(0).getPath(),
                SongLab.get(activity).getAllSongs().get(1).getPath()}, append(activity, "Rock"));
    }

    @Test
    public void leavingTheFolderPickerWithBackSavesNothing() {
        Activity activity = open();
        tap(activity, "a.mp3");
        tap(activity, "b.mp3");
        // Null means no join was started; the screen must also stay open.
        assertNull(append(activity, null));
        assertFalse(activity.isFinishing());
    }
}
