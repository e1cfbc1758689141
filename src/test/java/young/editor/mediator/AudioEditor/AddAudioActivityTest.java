/*
 * Robolectric tests for the screen that lays a song over a video. open builds the activity for a 2
 * s clip and fires its VideoView's prepared callback by hand. answer returns a picker result.
 * addAudio drives the menu item, the folder picker and the name dialog, and returns the first step
 * it starts. step runs a progress activity and passes its result code back, giving the next
 * started step. The tests check the song path and cut range in the command, the files made,
 * handler cleanup on destroy, and that a cancelled folder pick makes nothing.
 */
package young.editor.mediator.AudioEditor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.widget.SeekBar;
import android.widget.VideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.TimeZone;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import young.editor.mediator.AppTestState;
import young.editor.mediator.EditorScreens;
import young.editor.mediator.Music.SongLab;
import young.editor.mediator.R;
import young.editor.mediator.VideoEditor.ProgressBarActivityTest;
import young.editor.mediator.device.MediaFixtures;

@RunWith(RobolectricTestRunner.class)
public class AddAudioActivityTest {
    /**
     * Read when the test object is built, so tearDown can restore it; otherwise the Asia/Kolkata
     * zone one test sets would carry into later tests in the same JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private File holiday;
    private ActivityController<AddAudioActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Reinstalls the media fixtures and clears the app's static singletons and lists, which
        // Robolectric keeps between tests.
        AppTestState.setUp();
        holiday = new File(MediaFixtures.appDir(), "Video/Holiday");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** The screen for a 2 s video, its player prepared as a device's is. */
    private Activity open(int songPosition) throws Exception {
        // The clip is 2 s long and sits in the app's Video/Holiday folder, which later tests as
        // the output folder.
        File video = MediaFixtures.mp4(holiday, "clip.mp4", 2);
        controller = Robolectric.buildActivity(AddAudioActivity.class,
                AddAudioActivity.newIntent(RuntimeEnvironment.getApplication(), video.getPath(), songPosition)).setup();
        Activity add = controller.get();
        shadowOf(add).clearNextStartedActivities();   // the permission request
        // A second player, prepared on the same clip, is handed to the VideoView's prepared
        // listener, the call a device makes once the clip loads, so the screen learns the clip's
        // duration.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getPath());
        player.prepare();
        shadowOf((VideoView) add.findViewById(R.id.trimDisplayVideo)).getOnPreparedListener().onPrepared(player);
        return add;
    }

    private static void answer(Activity add, String key, String value) {
        // Answers the most recently started activity with RESULT_OK and one extra, then idles the
        // main looper so the work the result posts, such as the name dialog, runs before the
        // caller goes on.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra(key, value));
        shadowOf(getMainLooper()).idle();
    }

    /** Adds the song to the video as Holiday/name: the first step started. */
    private static Intent addAudio(Activity add, String name) {
        shadowOf(add).clickMenuItem(R.id.add_audio);
        // "saved_video_folder" is the extra the screen reads for the target folder; "Holiday" puts
        // the output next to the source clip.
        answer(add, "saved_video_folder", "Holiday");
        EditorScreens.submitName(name);
        return shadowOf(add).getNextStartedActivity();
    }

    /** Runs the step and hands its result back: the next step started, or null. */
    private static Intent step(Activity add, Class<? extends Activity> type, Intent started) throws Exception {
        // The progress activity is run to its end, and only its result code goes back, with no
        // data, as its request's answer.
        Activity progress = ProgressBarActivityTest.run(type, started);
        shadowOf(add).receiveResult(started, shadowOf(progress).getResultCode(), null);
        shadowOf(getMainLooper()).idle();
        // Null when the step just answered started nothing further, which is how the last step of
        // a chain shows.
        return shadowOf(add).getNextStartedActivity();
    }

    @Test
    public void aPreselectedSongIsCutIntoTheWorkFolderOnNewStorage() throws Exception {
        // The song is made in Download outside the app folder, and SongLab.get then loads the
        // songs, so position 0 passed to open refers to hit.mp3.
        File hit = MediaFixtures.mp3(new File(Environment.getExternalStorageDirectory(), "Download"), "hit.mp3", 1);
        SongLab.get(RuntimeEnvironment.getApplication());
        Activity add = open(0);
        // Element 1 of the first step's command must be the preselected song's path.
        assertEquals(hit.getPath(), addAudio(add, "one").getStringArrayExtra("command")[1]);
        // Adding audio on fresh storage must create the Audio/DeleteAudio folder.
        assertTrue(new File(MediaFixtures.appDir(), "Audio/DeleteAudio").isDirectory());

        AddAudioFragment fragment = (AddAudioFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // After the full pause, stop and destroy, the fragment's handler must hold no pending
        // upDateTimeTask, or the timer would keep firing for a gone view.
        controller.pause().stop().destroy();
        Field handler = AddAudioFragment.class.getDeclaredField("handler");
        handler.setAccessible(true);
        assertFalse(((Handler) handler.get(fragment)).hasCallbacks(fragment.upDateTimeTask));
    }

    @Test
    public void inAHalfHourZoneEachAddOnTheScreenCutsTheRangeChosenAndMuxesIt() throws Exception {
        // UTC+5:30: a duration formatted as a time of day in this zone would read 1000 ms as
        // 05:30:01, so the exact command strings below also prove the offset is not applied.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        File song = MediaFixtures.mp3(new File(MediaFixtures.appDir(), "Audio/Rock"), "song.mp3", 3);
        Activity add = open(-1);
        add.findViewById(R.id.pick_song_button).performClick();
        answer(add, "saved_audio_folder", "Rock");
        answer(add, "full_audio_path", song.getPath());
        RangeSeekBar<Integer> range = add.findViewById(R.id.seekbar);
        // Range 1000..3000 ms; the cut is expected as start 1000 ms and length 3000 - 1000 = 2000
        // ms.
        range.setSelectedMinValue(1000);
        range.setSelectedMaxValue(3000);
        // the song thumb let go 0.5 s into the range puts the video 0.5 s in
        SeekBar audio = add.findViewById(R.id.musicSeekBar);
        // Progress 1500 minus the range start 1000 gives the 500 ms checked on the VideoView.
        audio.setProgress(1500);
        shadowOf(audio).getOnSeekBarChangeListener().onStopTrackingTouch(audio);
        assertEquals(500, ((VideoView) add.findViewById(R.id.trimDisplayVideo)).getCurrentPosition());

        // Two rounds on the same screen show it still works after a finished add; each round needs
        // its own output name.
        for (String name : new String[]{"one", "two"}) {
            Intent cut = addAudio(add, name);
            assertEquals("[-ss, 00:00:01.000, -t, 00:00:02.000]",
                    Arrays.toString(Arrays.copyOfRange(cut.getStringArrayExtra("command"), 2, 6)));
            // The inner call runs the audio cut and returns the mux step it starts; the outer call
            // runs that mux step.
            step(add, ProgressBarAddAudio.class, step(add, ProgressBarTrimAudio.class, cut));
            assertTrue(name, new File(holiday, name + ".mp4").isFile());
        }
        // the video folder picker left with Back: nothing is made
        shadowOf(add).clickMenuItem(R.id.add_audio);
        // Back from the picker arrives as RESULT_CANCELED with no data; a name submitted
        // afterwards must still start no step.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        EditorScreens.submitName("three");
        assertNull(shadowOf(add).getNextStartedActivity());
    }
}
