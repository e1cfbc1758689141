/*
 * Robolectric test of recording a take end to end. It opens PickAudioActivity on Audio/Rock,
 * follows its menu item to AudioRecordActivity, records for 4 s of looper time, answers the folder
 * picker with Rock and the name dialog with Demo, then runs the encode step. The mp3 made must
 * hold one audio stream of about 4 s, and running the trim step on it must give a 2.5 s cut.
 */
package young.editor.mediator.AudioEditor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

import young.editor.mediator.AppTestState;
import young.editor.mediator.EditorScreens;
import young.editor.mediator.R;
import young.editor.mediator.VideoEditor.ProgressBarActivity;
import young.editor.mediator.VideoEditor.ProgressBarActivityTest;
import young.editor.mediator.device.Ff;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestState.setUp();
    }

    @Test
    public void recordedTakeBecomesAnMp3UnderTheChosenFolderAndNameThatTrims() throws Exception {
        File rock = new File(Environment.getExternalStorageDirectory(), "VideoAudioEditor/Audio/Rock");
        // The folder is made up front so the pick screen opens on a folder that exists.
        rock.mkdirs();
        PickAudioActivity pick = Robolectric.buildActivity(PickAudioActivity.class, PickAudioActivity
                .newIntent(RuntimeEnvironment.getApplication(), rock.getPath(), "edit")).setup().get();
        // On the pick screen this menu item starts the recorder screen rather than making a
        // folder.
        shadowOf(pick).clickMenuItem(R.id.menu_item_new_playlist);
        Intent started = shadowOf(pick).getNextStartedActivity();
        assertEquals(AudioRecordActivity.class.getName(), started.getComponent().getClassName());

        AudioRecordActivity activity = Robolectric.buildActivity(AudioRecordActivity.class, started).setup().get();
        View button = activity.findViewById(R.id.audio_record_button);
        button.performClick();
        // The recorder is read from the activity's mMediaRecorder field, so its source and state
        // can be checked.
        ShadowMediaRecorder recorder = shadowOf(activity.mMediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        // Advancing the main looper by 4 s gives the take its length; the check below expects 4000
        // ms within 150.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        button.performClick();
        // The second click must stop and release the recorder.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());

        Intent folderPick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PickAudioFolderActivity.class.getName(), folderPick.getComponent().getClassName());
        shadowOf(activity).receiveResult(folderPick, Activity.RESULT_OK,
                new Intent().putExtra("saved_audio_folder", "Rock"));
        EditorScreens.submitName("Demo");
        // Once the name is submitted, the recorder screen must finish and leave the encode step
        // started.
        assertTrue(activity.isFinishing());

        Activity encode = ProgressBarActivityTest.run(ProgressBarActivity.class, shadowOf(activity).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(encode).getResultCode());
        File demo = new File(rock, "Demo.mp3");
        // The encoded file must hold exactly one stream, audio in mp3.
        assertEquals("[audio:mp3]", Ff.streams(demo).toString());
        assertEquals(4000, Ff.durationMs(demo), 150);
        // audioTrimStarted builds the trim step's intent for the file; the cut is expected to last
        // 2500 ms, within 150.
        Activity trim = ProgressBarActivityTest.run(ProgressBarTrimAudio.class, ProgressBarActivityTest.audioTrimStarted(demo));
        assertEquals(Activity.RESULT_OK, shadowOf(trim).getResultCode());
        assertEquals(2500, Ff.durationMs(new File(rock, "cut.mp3")), 150);
    }
}
