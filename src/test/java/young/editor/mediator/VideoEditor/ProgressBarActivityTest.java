/*
 * End-to-end tests of the editors' commands. Each test drives an editor screen with menu clicks,
 * answers its requests for results with folderPicked and submits a name. It then takes the intent
 * the screen started and runs that progress activity with run, which waits for the command to
 * finish. Results are checked through the activity's result code, and Ff reads the output's
 * duration and streams. The helpers must be called in the order the screen asks: prepare the
 * player, select the range, click the menu, answer each pending request in turn, submit the name,
 * then read the started intent.
 */
package young.editor.mediator.VideoEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import java.io.File;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import young.editor.mediator.AppTestState;
import young.editor.mediator.AudioEditor.AddAudioActivity;
import young.editor.mediator.AudioEditor.AudioPickAppendActivity;
import young.editor.mediator.AudioEditor.AudioTrimActivity;
import young.editor.mediator.AudioEditor.ProgressBarAddAudio;
import young.editor.mediator.AudioEditor.ProgressBarAppendAudio;
import young.editor.mediator.AudioEditor.ProgressBarTrimAudio;
import young.editor.mediator.Music.SongListFragment;
import young.editor.mediator.EditorScreens;
import young.editor.mediator.R;
import young.editor.mediator.device.Ff;
import young.editor.mediator.device.MediaFixtures;

/** The editors' commands, run by the ProgressBar activities that the editor screens start. */
@RunWith(RobolectricTestRunner.class)
public class ProgressBarActivityTest {

    /**
     * Output folders under the app directory; their last names, "Holiday" and "Rock", are the
     * folder values the tests hand back to the screens.
     */
    private File videoDir;
    private File audioDir;

    @Before
    public void setUp() throws Exception {
        AppTestState.setUp();
        videoDir = new File(MediaFixtures.appDir(), "Video/Holiday");
        audioDir = new File(MediaFixtures.appDir(), "Audio/Rock");
    }

    @Test
    public void videoTrimmedFromTheMenuIsAnMp4OfTheChosenLengthInTheChosenFolder() throws Exception {
        // A 4-second clip; selecting 1000 to 3500 ms must give a 2500 ms cut, within 150 ms.
        File video = MediaFixtures.mp4(videoDir, "clip.mp4", 4);
        Activity trim = Robolectric.buildActivity(TrimActivity.class,
                TrimActivity.newIntent(RuntimeEnvironment.getApplication(), video.getPath())).setup().get();
        prepared((VideoView) trim.findViewById(R.id.trimDisplayVideo), video);
        select(trim, 1000, 3500);

        shadowOf(trim).clickMenuItem(R.id.trim);
        // The trim menu first asks for a folder; answering "Holiday" places the output in
        // videoDir, where cut.mp4 is then looked for.
        folderPicked(trim, "saved_video_folder", "Holiday");
        EditorScreens.submitName("cut");

        Intent started = shadowOf(trim).getNextStartedActivity();
        assertEquals(ProgressBarActivity.class.getName(), started.getComponent().getClassName());
        Activity progress = run(ProgressBarActivity.class, started);
        File out = new File(videoDir, "cut.mp4");
        assertEquals(Activity.RESULT_OK, shadowOf(progress).getResultCode());
        assertEquals(2500, Ff.durationMs(out), 150);
        // The new file must have been handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.getAbsolutePath()));
        PickVideoActivityTest.assertListed(videoDir, "cut.mp4");
    }

    @Test
    public void audioTrimmedFromTheMenuIsAnMp3OfTheChosenLength() throws Exception {
        // audioTrimStarted selects 500 to 3000 ms of the 4-second song, so the expected length is
        // 2500 ms.
        Intent started = audioTrimStarted(MediaFixtures.mp3(audioDir, "song.mp3", 4));

        Activity progress = run(ProgressBarTrimAudio.class, started);
        assertEquals(Activity.RESULT_OK, shadowOf(progress).getResultCode());
        assertEquals(2500, Ff.durationMs(new File(audioDir, "cut.mp3")), 150);
    }

    @Test
    public void failingCommandsEndCanceledWithAToastAndLeaveNoNewFile() throws Exception {
        File cut = new File(audioDir, "cut.mp3");
        File song = MediaFixtures.mp3(audioDir, "song.mp3", 4);
        Intent started = audioTrimStarted(song);
        // The song is deleted after the intent was built, so the command run by the progress
        // screen has no input and fails.
        assertTrue(song.delete());

        Activity progress = run(ProgressBarTrimAudio.class, started);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(progress).getResultCode());
        assertEquals(progress.getString(R.string.edit_failed), ShadowToast.getTextOfLatestToast());
        // The failed run leaves no cut.mp3 behind.
        assertFalse(cut.exists());

        // ffmpeg makes the mp3 before it finds that an AAC stream can't be copied into it
        File aac = new File(audioDir, "take.m4a");
        Ff.ffmpeg("-f", "lavfi", "-i", "sine=duration=4", "-c:a", "aac", aac.getPath());
        progress = run(ProgressBarTrimAudio.class, audioTrimStarted(aac));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(progress).getResultCode());
        assertFalse(cut.exists());

        // a file that was there before a failed run stays
        MediaFixtures.mp3(audioDir, "cut.mp3", 1);
        // The same intent, whose song is already deleted, fails again; the 1-second cut.mp3 made
        // just before must keep its 1000 ms length.
        progress = run(ProgressBarTrimAudio.class, started);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(progress).getResultCode());
        assertEquals(1000, Ff.durationMs(cut), 100);
    }

    @Test
    public void twoSongsAppendedAreOneMp3AsLongAsBoth() throws Exception {
        // Songs of 3 s and 2 s, so the appended file should last 5000 ms, within 250 ms.
        MediaFixtures.mp3(audioDir, "a.mp3", 3);
        MediaFixtures.mp3(audioDir, "b.mp3", 2);
        Activity pick = Robolectric.buildActivity(AudioPickAppendActivity.class, AudioPickAppendActivity.newIntent(
                RuntimeEnvironment.getApplication(), audioDir.getPath(), "edit")).setup().get();
        RecyclerView list = pick.findViewById(R.id.pick_song_recycler_view);
        // An explicit measure and layout make the RecyclerView create child rows, so the two
        // clicks below select the first two songs.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();

        shadowOf(pick).clickMenuItem(R.id.append);
        // The append menu asks for a folder, answered with "Rock", before the name dialog.
        folderPicked(pick, "saved_audio_folder", "Rock");
        EditorScreens.submitName("both");

        Intent started = shadowOf(pick).getNextStartedActivity();
        assertEquals(ProgressBarAppendAudio.class.getName(), started.getComponent().getClassName());
        run(ProgressBarAppendAudio.class, started);
        assertEquals(5000, Ff.durationMs(new File(audioDir, "both.mp3")), 250);
    }

    @Test
    public void addAudioChainTrimsAppendsAndPutsTheSongUnderTheVideo() throws Exception {
        videoDir.mkdirs();
        File video = new File(videoDir, "mute.mp4");   // a video without sound: any sound in the result is the song's
        // Five seconds of a synthetic test pattern encoded as mpeg4, with no audio track.
        Ff.ffmpeg("-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25:duration=5", "-c:v", "mpeg4", video.getPath());
        File song = MediaFixtures.mp3(audioDir, "song.mp3", 2);
        Activity add = Robolectric.buildActivity(AddAudioActivity.class,
                AddAudioActivity.newIntent(RuntimeEnvironment.getApplication(), video.getPath(), -1)).setup().get();
        prepared((VideoView) add.findViewById(R.id.trimDisplayVideo), video);
        // The song button leads to two requests, answered in order: the audio folder first, then
        // the song's full path.
        add.findViewById(R.id.pick_song_button).performClick();
        folderPicked(add, "saved_audio_folder", "Rock");
        folderPicked(add, "full_audio_path", song.getPath());

        // The add-audio menu then asks for the output video folder and the name.
        shadowOf(add).clickMenuItem(R.id.add_audio);
        folderPicked(add, "saved_video_folder", "Holiday");
        EditorScreens.submitName("dubbed");

        // the 5 s video over a 2 s song: a trimmed piece, the song twice plus that piece, then the mux
        for (Class<? extends Activity> step : new Class[]{ProgressBarTrimAudio.class, ProgressBarAppendAudio.class,
                ProgressBarAddAudio.class}) {
            // Each step must be started for a result with request code 4; the mask compares only
            // the low 16 bits, so bits above them do not affect the check.
            ShadowActivity.IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
            assertEquals(step.getName(), started.intent.getComponent().getClassName());
            assertEquals(4, started.requestCode & 0xffff);
            Activity progress = run(step, started.intent);
            ProgressBar bar = progress.findViewById(R.id.progress_bar);
            // Once the step has finished, its bar must show at least 90.
            assertTrue(step.getSimpleName() + " bar at " + bar.getProgress(), bar.getProgress() >= 90);
            // The step's result is passed back to the add-audio screen, and idling lets that
            // screen start the next step.
            shadowOf(add).receiveResult(started.intent, shadowOf(progress).getResultCode(), null);
            shadowOf(Looper.getMainLooper()).idle();
        }

        File out = new File(videoDir, "dubbed.mp4");
        // One mpeg4 video stream and one aac audio stream: the video is kept and the song's sound
        // added.
        assertEquals("[video:mpeg4, audio:aac]", Ff.streams(out).toString());
        assertEquals(5000, Ff.durationMs(out), 300);
        // The intermediate folder Audio/DeleteAudio must not remain after the chain.
        assertFalse(new File(MediaFixtures.appDir(), "Audio/DeleteAudio").exists());
    }

    /** Drives AudioTrimFragment to the ProgressBarTrimAudio intent for 0.5 s .. 3 s of song, saved as Rock/cut. */
    public static Intent audioTrimStarted(File song) throws Exception {
        // Reset first, so a player left loaded by an earlier call can take a new data source.
        SongListFragment.mp.reset();
        SongListFragment.mp.setDataSource(song.getPath());   // the song screen that opens the trim screen plays it
        SongListFragment.mp.prepare();
        Activity trim = Robolectric.buildActivity(AudioTrimActivity.class,
                AudioTrimActivity.newIntent(RuntimeEnvironment.getApplication(), song.getPath())).setup().get();
        // Lets the trim screen's posted setup run before the range is set.
        shadowOf(Looper.getMainLooper()).idle();
        select(trim, 500, 3000);
        shadowOf(trim).clickMenuItem(R.id.trim);
        folderPicked(trim, "saved_audio_folder", "Rock");
        EditorScreens.submitName("cut");
        Intent started = shadowOf(trim).getNextStartedActivity();
        assertEquals(ProgressBarTrimAudio.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** The video view's player reports the file as prepared, as a device does. */
    private static void prepared(VideoView view, File video) throws Exception {
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getPath());
        player.prepare();
        // The VideoView's stored listener is invoked directly with the prepared player, and idling
        // runs whatever it posts.
        shadowOf(view).getOnPreparedListener().onPrepared(player);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void select(Activity activity, int startMs, int endMs) {
        RangeSeekBar<Integer> range = activity.findViewById(R.id.seekbar);
        // The min is set before the max, both in milliseconds, as the range bar holds them.
        range.setSelectedMinValue(startMs);
        range.setSelectedMaxValue(endMs);
    }

    /** Answers the screen's last request for a result with key = value, as the picker screens do. */
    private static void folderPicked(Activity activity, String key, String value) {
        // Takes the oldest pending request for a result and answers it with RESULT_OK and a single
        // extra.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(key, value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the progress screen and waits (at most 60 s) until ffmpeg has ended and it finishes. */
    public static Activity run(Class<? extends Activity> type, Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Polls up to 600 times at 100 ms, about 60 s, idling the main looper each time so posted
        // work runs and the activity can finish.
        for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On timeout the test fails with the activity's class name.
        assertTrue(type.getSimpleName() + " did not finish", activity.isFinishing());
        return activity;
    }
}
