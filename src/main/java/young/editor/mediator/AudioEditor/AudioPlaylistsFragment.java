package young.editor.mediator.AudioEditor;

// SKELETON: replaced by the real class.
public class AudioPlaylistsFragment extends android.support.v4.app.Fragment {
    public static AudioPlaylistsFragment newInstance(java.util.UUID id) { return new AudioPlaylistsFragment(); }
}
