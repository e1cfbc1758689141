package young.editor.mediator.AudioEditor;

// SKELETON: replaced by the real class.
public class AudioRecordActivity extends android.support.v7.app.AppCompatActivity {
    public static android.content.Intent newIntent(android.content.Context c, java.util.UUID id) { return new android.content.Intent(c, AudioRecordActivity.class); }
}
