/*
 * Lists the folders under VideoAudioEditor/Audio on external storage. loadData reads them from
 * disk into two parallel lists, and updateUI binds those lists to the RecyclerView.
 * selectedPosition and lastView are shared by the row holder, the adapter and the two styling
 * methods, so one row stays highlighted through rebinding and recreation. A long press toggles
 * delete mode and swaps the menu icon. The menu item then either removes the selected folder or
 * asks for a new folder name, and afterwards restarts this activity to reload the list.
 */
package young.editor.mediator.AudioEditor;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import young.editor.mediator.Playlist.PlaylistListActivity;
import young.editor.mediator.R;
import young.editor.mediator.VideoPlaylists.VideoPlaylistsActivity;

/**
 * Lists the folders under VideoAudioEditor/Audio. The menu item adds a folder, or deletes the
 * long-pressed one; a tap opens the folder's songs.
 */
public class AudioPlaylistsFragment extends Fragment {
    private static final String ARG_PLAYLIST_ID = "playlist_id";
    private RecyclerView mPlaylistRecyclerView;
    private AudioPlaylistAdapter mAdapter;
    /**
     * This field is filled in onCreateOptionsMenu, and long presses change its icon, so the menu
     * must be inflated before the first long press.
     */
    MenuItem addDelete;
    /**
     * Holds the row view that was highlighted last, so the next selection can return it to normal
     * through unClickView.
     */
    View lastView;
    /**
     * Folder names, where index i matches mAudioPlaylistFiles[i]. loadData replaces this list with
     * a new object on every call.
     */
    List<String> mFilePaths = new ArrayList<>();
    /**
     * A value of -1 means no row is selected. The value is kept across recreation through
     * onSaveInstanceState and onCreate.
     */
    int selectedPosition = -1;
    private Button mSongButton;
    private Button mPlaylistButton;
    private Button mVideoButton;
    private TextView mPlaylistTitle;
    AdView mAdview;
    /**
     * Read from the default SharedPreferences. At 20 or more, no banner is loaded.
     */
    private int mRewardCount;
    /**
     * True while delete mode is on. Each long press flips it, and both the menu item and row taps
     * read it.
     */
    boolean delete = false;
    File[] mAudioPlaylistFiles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Runs in onCreate, before onCreateView requests a banner.
        MobileAds.initialize(getContext(), "YOUR_ADMOB_APP_ID");
        // Restores the selected row after recreation. onBindViewHolder then highlights it again.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_position");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_position", selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.editor_audio_playlists,
                container, false);
        // Creates the folders before updateUI lists them, so the first listing finds the Audio
        // folder on a fresh install.
        makeDefaultStorageFolders();
        mPlaylistRecyclerView = (RecyclerView)
                view.findViewById(R.id.audio_playlist_recycler_view);
        mPlaylistRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mPlaylistRecyclerView.setBackgroundColor(Color.WHITE);
        // An alpha of 127 out of 255 makes the white background about half transparent.
        // unClickView uses the same value for rows.
        mPlaylistRecyclerView.getBackground().setAlpha(127);
        // This first call creates the adapter. onResume calls updateUI again right after, and that
        // call only rebinds the selected row.
        updateUI();
        mVideoButton = view.findViewById(R.id.videobutton);
        mPlaylistButton = view.findViewById(R.id.song_playlist);
        mSongButton = view.findViewById(R.id.song_list);
        // Once the stored reward count reaches 20, no banner is requested.
        mRewardCount = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("reward_count", 0);
        if(mRewardCount >= 20){
            LinearLayout adContainer  = view.findViewById(R.id.google_ad);
            if(adContainer != null)
                adContainer.removeAllViews();
        }
        else {
            mAdview = view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdview.loadAd(adRequest);
        }
        // Must run after the three buttons are found above, or the setters would act on null
        // fields.
        setOnClickListeners();
        return view;
    }

    public void setOnClickListeners(){
        // Each tab starts its screen and then finishes this one, so the folder list does not stay
        // underneath on the back stack.
        mPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PlaylistListActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
        mSongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The song-list tab only finishes this activity, which returns to whatever screen
                // started it.
                getActivity().finish();
            }
        });
        mVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoPlaylistsActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
    }

    /**
     * mkdir() creates one level only, so the parent VideoAudioEditor folder is made first.
     */
    public void makeDefaultStorageFolders() {
        // mkdir returns false if creation fails, and that result is not checked here.
        File f = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor");
        if (!f.exists())
            f.mkdir();
        f = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/Audio");
        if (!f.exists())
            f.mkdir();
    }

    /**
     * Row i of the list is mAudioPlaylistFiles[i]: both come from the same listFiles() array.
     */
    private void loadData() {
        mFilePaths = new ArrayList<>();
        // listFiles returns null when the folder is missing or cannot be read. In that case
        // mFilePaths stays empty and the list shows no rows.
        mAudioPlaylistFiles = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/Audio").listFiles();
        if(mAudioPlaylistFiles == null)
            return;
        for (int i = 0; i < mAudioPlaylistFiles.length; i++) {
            mFilePaths.add(mAudioPlaylistFiles[i].getName());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_song_playlist, menu);
        // The same menu item serves both actions. Only its icon and the delete flag change.
        addDelete = menu.findItem(R.id.menu_item_new_playlist);
    }

    /**
     * The id is stored as a Serializable argument, and nothing in this class reads it back.
     */
    public static AudioPlaylistsFragment newInstance(UUID playlistId) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_PLAYLIST_ID, playlistId);
        AudioPlaylistsFragment fragment = new AudioPlaylistsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the top-level entries of f are deleted, as File.delete() fails on a non-empty folder.
     */
    public void deleteFolder(File f){
        File[] file = f.listFiles();
        if (file == null)
            return;
        for(int i = 0; i < file.length; i++){
            file[i].delete();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_new_playlist:
                // In delete mode the long-pressed folder and its files are removed; otherwise a
                // name is asked for and that folder is made. The screen restarts to reread disk.
                if(delete) {
                    // selectedPosition indexes the array from the last loadData, the same array
                    // the rows were built from.
                    File f = mAudioPlaylistFiles[selectedPosition];
                    deleteFolder(f);
                    f.delete();
                    // Calling finish() after startActivity replaces this screen rather than
                    // stacking a second copy over it.
                    Intent intent = new Intent(getContext(), AudioPlaylistsActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
                else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                    LinearLayout lila1 = new LinearLayout(getContext());
                    lila1.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The margins are in pixels: 50 on the left and right, 100 below the field.
                    params.setMargins(50, 0, 50, 100);
                    final EditText input = new EditText(getContext());
                    input.setLayoutParams(params);
                    input.setGravity(Gravity.START | Gravity.TOP);
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    lila1.addView(input, params);
                    alert.setMessage(R.string.change_video_name);
                    alert.setView(lila1);
                    alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String title = input.getText().toString();
                            // The typed text becomes the folder name as it is. If that folder
                            // already exists, nothing is made and the list just reloads.
                            File f = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/Audio/" + title);
                            if (!f.exists())
                                f.mkdir();
                            dialog.dismiss();
                            Intent intent = new Intent(getContext(), AudioPlaylistsActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    });
                    alert.show();
                }
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so loadData rereads the disk each time.
        updateUI();
    }

    private void updateUI() {
        loadData();
        // The adapter is built once with the list that exists at that moment. Later calls only ask
        // the selected row to rebind, which refreshes its highlight.
        if (mAdapter == null) {
            mAdapter = new AudioPlaylistAdapter(mFilePaths);
            mPlaylistRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyItemChanged(selectedPosition);
        }
    }

    /**
     * Returns a row to its normal look: half-transparent white with a plain black title. A null
     * view, as happens before any row has been highlighted, is ignored.
     */
    public void unClickView(View v){
        if(v != null) {
            v.setBackgroundColor(Color.WHITE);
            v.getBackground().setAlpha(127);
            // mPlaylistTitle is reused as a scratch reference for whichever row is being styled.
            mPlaylistTitle = (TextView)
                    v.findViewById(R.id.list_item_playlist_title_text_view);
            mPlaylistTitle.setTypeface(null, Typeface.NORMAL);
            mPlaylistTitle.setTextColor(Color.BLACK);
        }
    }

    /**
     * Highlights a row: solid blue background with a bold white title. Like unClickView, it
     * ignores null.
     */
    public void onClickView(View v){
        if(v != null){
            v.setBackgroundColor(Color.BLUE);
            mPlaylistTitle = (TextView)
                    v.findViewById(R.id.list_item_playlist_title_text_view);
            mPlaylistTitle.setTypeface(null, Typeface.BOLD);
            mPlaylistTitle.setTextColor(Color.WHITE);
        }
    }

    /**
     * A single row. A tap opens the folder's songs or moves the selection, and a long press
     * toggles delete mode.
     */
    private class PlaylistHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener{
        private TextView mTitleTextView;

        public PlaylistHolder(View itemView){
            super(itemView);
            // Both listeners go on the whole row view, so a tap or press anywhere on the row
            // counts.
            itemView.setLongClickable(true);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            mTitleTextView = itemView
                    .findViewById(R.id.list_item_playlist_title_text_view);
        }

        public void bindPlaylist(String fileName) {
            mTitleTextView.setText(fileName);
        }

        @Override
        public void onClick(View view) {
            // The previous row is restored first, so only one row ever looks selected.
            if(selectedPosition > -1)
                unClickView(lastView);
            onClickView(view);
            // getAdapterPosition gives the row's current index, which also indexes
            // mAudioPlaylistFiles.
            selectedPosition = getAdapterPosition();
            // In delete mode a tap only moves the selection.
            if(!delete) {
                String path = mAudioPlaylistFiles[selectedPosition].getAbsolutePath();
                // Opens PickAudioActivity in edit mode for the tapped folder's absolute path.
                Intent intent = PickAudioActivity.newIntent(getContext(), path, "edit");
                startActivity(intent);
            }
            lastView = view;
        }

        @Override
        public boolean onLongClick(View v) {
            if(selectedPosition > -1)
                unClickView(lastView);
            onClickView(v);
            selectedPosition = getAdapterPosition();
            // Each long press flips the mode. For example, long-pressing row 2 and then row 0 ends
            // with delete mode off, the add icon showing, and row 0 highlighted.
            if(delete) {
                addDelete.setIcon(getResources().getDrawable(R.drawable.ic_menu_add));
                delete = false;
            }
            else {
                addDelete.setIcon(getResources().getDrawable(R.drawable.ic_menu_delete));
                delete = true;
            }
            lastView = v;
            // Returning true consumes the long press, so onClick does not also fire for the same
            // touch.
            return true;
        }
    }

    /**
     * Shows one folder name per row, taken from the list given to its constructor.
     */
    private class AudioPlaylistAdapter extends RecyclerView.Adapter<PlaylistHolder> {
        private List<String> mFilePaths;

        public AudioPlaylistAdapter(List<String> filePaths) {
            mFilePaths = filePaths;
        }

        @Override
        public PlaylistHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater
                    .inflate(R.layout.playlist_list_item_playlist, parent, false);
            return new PlaylistHolder(view);
        }

        @Override
        public void onBindViewHolder(PlaylistHolder holder, int position) {
            // Recycled views must have their look reset, or a highlight would stay on whichever
            // row reuses the view. The selected row also becomes lastView, so the next tap can
            // clear it.
            if(selectedPosition == position) {
                onClickView(holder.itemView);
                lastView = holder.itemView;
            }
            else
                unClickView(holder.itemView);
            holder.bindPlaylist(mFilePaths.get(position));
        }

        @Override
        public int getItemCount() {
            return mFilePaths.size();
        }
    }
}
