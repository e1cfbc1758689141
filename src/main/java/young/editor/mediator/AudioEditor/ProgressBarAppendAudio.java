package young.editor.mediator.AudioEditor;

// SKELETON: replaced by the real class.
public class ProgressBarAppendAudio extends android.support.v7.app.AppCompatActivity {
}
