package young.editor.mediator.VideoEditor;

// SKELETON: replaced by the real class.
public class ScreenRecordActivity extends android.support.v7.app.AppCompatActivity {
    public static android.content.Intent newIntent(android.content.Context c, String folder) { return new android.content.Intent(c, ScreenRecordActivity.class); }
}
