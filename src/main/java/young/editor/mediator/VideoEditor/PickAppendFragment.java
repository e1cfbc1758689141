package young.editor.mediator.VideoEditor;

// SKELETON: replaced by the real class.
public class PickAppendFragment extends android.support.v4.app.Fragment {
    public static android.view.Menu getMenu() { return null; }
    public static PickAppendFragment newInstance(String galleryEdit, String folder) { return new PickAppendFragment(); }
}
