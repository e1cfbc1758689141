package young.editor.mediator.SocialMedia;

// SKELETON: replaced by the real class.
public class SearchActivity extends android.support.v7.app.AppCompatActivity {
}
