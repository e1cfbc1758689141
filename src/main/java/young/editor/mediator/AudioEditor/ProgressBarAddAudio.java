package young.editor.mediator.AudioEditor;

import young.editor.mediator.VideoEditor.ProgressBarActivity;

/**
 * Runs the ffmpeg command that puts a song into a video, as ProgressBarActivity does.
 */
public class ProgressBarAddAudio extends ProgressBarActivity {
}
