/*
 * Lets the user name a playlist, found by the UUID in the fragment arguments, and turns that name
 * into a folder under external storage. The title field records each edit in newPlaylistName. The
 * submit button and onPause both hand that name to save, which resets the playlist and registers
 * it with the shared PlaylistLab. onPause also drops the lab's last entry while the playlist still
 * has no folder, so a playlist left unnamed does not stay in the list.
 */
package young.editor.mediator.Playlist;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import young.editor.mediator.Music.Song;
import young.editor.mediator.R;

public class NamePlaylistFragment extends Fragment{

    /**
     * Key under which newInstance stores the playlist UUID and onCreate reads it back.
     */
    private static final String ARG_PLAYLIST_ID = "playlist_id";

    private AdView mAdview;
    private Playlist mNewPlaylist, mPlaylist;
    private EditText mTitleField;
    /**
     * Stays null until the user edits the title field; both save paths check it.
     */
    private String newPlaylistName;
    private Button mSubmit;
    private PlaylistLab mPlaylistLab;
    List<Playlist> mPlaylists;
    /**
     * Read from default shared preferences under "reward_count"; 20 or more hides the ad.
     */
    private int mRewardCount;

    public static NamePlaylistFragment newInstance(UUID playlistId)
    {
        Bundle args = new Bundle();
        args.putSerializable(ARG_PLAYLIST_ID, playlistId);

        NamePlaylistFragment fragment = new NamePlaylistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // If the lab holds no playlist with this id, getPlaylist gives null and mPlaylist stays
        // null.
        UUID playlistId = (UUID) getArguments().getSerializable(ARG_PLAYLIST_ID);
        mPlaylist = PlaylistLab.get(getActivity()).getPlaylist(playlistId);
    }
    @Override
    public void onPause()
    {
        super.onPause();
        mPlaylistLab = PlaylistLab.get(getActivity());
        mPlaylists = mPlaylistLab.getAllPlaylists();
        // A null folder means save never ran for this playlist; the removal takes it to be the
        // last entry in the lab's list.
        if (mPlaylist.getPlaylistFolder() == null)
        {
            mPlaylists.remove(mPlaylists.size() - 1);
        }
        // Runs after the removal above, so a typed but unsubmitted name re-adds the playlist
        // through save when its folder is new.
        if (newPlaylistName != null)
        {
            save();
        }
    }
    /**
     * Resets the playlist to inactive and empty before naming it. It is only added to PlaylistLab
     * when its folder is new and the lab does not hold it yet: the list screen stores it before
     * this screen opens, and onPause drops it again only when it was never saved.
     */
    public void save()
    {
        mPlaylist.setActivePlaylist(false);
        mPlaylist.setPlaylistSongs(new ArrayList<Song>());
        mPlaylist.setPlaylistName(newPlaylistName);
        // Example: the name "Road" gives VideoAudioEditor/MusicPlaylists/Road under the external
        // storage root; the name is used as typed, so it must be a valid folder name.
        File f = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/MusicPlaylists/" + newPlaylistName);
        mPlaylist.setFolderPath(f.getAbsolutePath());
        // An existing folder skips both mkdir and registration, so saving twice under one name
        // (submit, then onPause) adds the playlist only once.
        if (!f.exists())
        {
            f.mkdir();
            if (!PlaylistLab.get(getActivity()).getAllPlaylists().contains(mPlaylist))
            {
                PlaylistLab.get(getActivity()).addPlaylist(mPlaylist);
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.playlist_rename_fragment, container, false);

        MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        mRewardCount = sharedPreferences.getInt("reward_count", 0);

        // At 20 or more, the ad container's children are cleared and no request is sent; below
        // that an ad loads into the adView.
        if (mRewardCount >= 20) {
            LinearLayout layout = view.findViewById(R.id.google_ad);

            if (layout != null) {
                layout.removeAllViews();
            }
        } else {
            mAdview = view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdview.loadAd(adRequest);
        }

        mTitleField = view.findViewById(R.id.playlist_title);
        // Set before the watcher is attached, so the prefilled name does not count as an edit and
        // newPlaylistName stays null.
        mTitleField.setText(mPlaylist.getPlaylistName());
        mTitleField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                newPlaylistName = s.toString();
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mTitleField.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });

        mSubmit = (Button) view.findViewById(R.id.submit_button);
        mSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // Without an edit the button does nothing and the screen stays open.
                if (newPlaylistName != null)
                {
                    save();
                    // Finishing leads to onPause, which calls save again; the folder now exists,
                    // so that second call resets the fields but adds nothing.
                    getActivity().finish();
                }
            }
        });
        return view;
    }
}
