package young.editor.mediator.VideoEditor;

// SKELETON: replaced by the real class.
public class ProgressBarActivity extends android.support.v7.app.AppCompatActivity {
}
