package young.editor.mediator.AudioEditor;

import young.editor.mediator.VideoEditor.ProgressBarActivity;

/**
 * Runs the ffmpeg command that trims a song, as ProgressBarActivity does.
 */
public class ProgressBarTrimAudio extends ProgressBarActivity {
}
