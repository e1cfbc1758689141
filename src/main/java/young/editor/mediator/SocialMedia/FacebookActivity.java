package young.editor.mediator.SocialMedia;

// SKELETON: replaced by the real class.
public class FacebookActivity extends android.support.v7.app.AppCompatActivity {
    public static android.content.Intent newIntent(android.content.Context c, String videoPath) { return new android.content.Intent(c, FacebookActivity.class); }
}
