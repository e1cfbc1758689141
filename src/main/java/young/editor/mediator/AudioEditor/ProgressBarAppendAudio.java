package young.editor.mediator.AudioEditor;

import young.editor.mediator.VideoEditor.ProgressBarActivity;

/**
 * Runs the ffmpeg command that joins songs, as ProgressBarActivity does.
 */
public class ProgressBarAppendAudio extends ProgressBarActivity {
}
