/*
 * Edits the title of one song that SongLab finds by the UUID argument. The text field is filled
 * with the current title, and every change is written straight into that Song through setTitle.
 * This fragment stores nothing else.
 */
package young.editor.mediator.Music;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.UUID;

import young.editor.mediator.R;

public class SongFragment extends Fragment{

    private Song mSong;
    private EditText mTitleField;

    private static final String ARG_SONG_ID = "song_id";

    /**
     * onCreate reads the UUID from this bundle, so the fragment must be created here.
     */
    public static SongFragment newInstance(UUID song_id){
        Bundle args = new Bundle();
        args.putSerializable(ARG_SONG_ID, song_id);
        SongFragment fragment = new SongFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        UUID song_id = (UUID) getArguments().getSerializable(ARG_SONG_ID);
        mSong = SongLab.get(getActivity()).getSong(song_id);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.music_fragment, container, false);
        mTitleField = (EditText) v.findViewById(R.id.song_title);
        // The text is set before the watcher is attached, so filling in the field does not call
        // setTitle.
        mTitleField.setText(mSong.getTitle());
        mTitleField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on each edit, so the Song's title always matches the field, including an
                // empty one.
                mSong.setTitle(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mTitleField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        return v;
    }
}
