/*
 * Lists the folders inside the app's Video directory on external storage as video playlists and
 * lets the user open, create or delete them. loadData fills the name list mFilePaths and the File
 * array mVideoPlaylistFiles in the same order, so an adapter position indexes both. A tap opens
 * PickVideoActivity for that folder. A long press toggles delete mode and swaps the menu icon, and
 * the menu item then either deletes the highlighted folder or asks for a new folder name.
 * selectedPosition, lastView and delete are shared by the holder, the adapter and the menu handler
 * to track which row is highlighted and what the menu item does.
 */
package young.editor.mediator.VideoPlaylists;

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

import young.editor.mediator.AudioEditor.AudioPlaylistsActivity;
import young.editor.mediator.PhotoEditor.PickPhotoPlaylistActivity;
import young.editor.mediator.Playlist.PlaylistListActivity;
import young.editor.mediator.R;
import young.editor.mediator.VideoEditor.PickVideoActivity;
import young.editor.mediator.VideoEditor.Video;

public class VideoPlaylistsFragment extends Fragment {
    /**
     * Key under which newInstance stores the playlist UUID in the arguments bundle.
     */
    private static final String ARG_PLAYLIST_ID = "playlist_id";
    private RecyclerView mPlaylistRecyclerView;
    private VideoPlaylistAdapter mAdapter;
    /**
     * Assigned in onCreateOptionsMenu; onLongClick swaps its icon between add and delete.
     */
    MenuItem addDelete;
    /**
     * Row view that is currently highlighted, kept so the next click or long press can revert it
     * before highlighting another row.
     */
    View lastView;
    /**
     * Names of the Video folder's entries, in the same order as mVideoPlaylistFiles, so index i in
     * both refers to the same folder.
     */
    List<String> mFilePaths;
    List<String> mFilePathsCopy;
    List<Video> allVideos;
    String mCurrentFilePath;
    boolean playlistSelected = false;
    /**
     * Adapter position of the highlighted row, or -1 for none; it survives recreation through
     * onSaveInstanceState.
     */
    int selectedPosition = -1;
    int count = 0;
    private Button mSongButton;
    private Button mPlaylistButton;
    private Button mAudioPlaylistsButton;
    private Button mPhotoPlaylistsButton;
    private Button mVideoButton;
    private TextView mPlaylistTitle;
    AdView mAdview;
    /**
     * Read from the default shared preferences in onCreateView; at 20 or more the ad container is
     * emptied instead of loading an ad.
     */
    private int mRewardCount;
    /**
     * Set by a long press; decides whether the menu item deletes or creates a folder, and whether
     * a tap only highlights a row.
     */
    boolean delete = false;
    /**
     * Result of listFiles on the Video folder; list positions index into this array.
     */
    File[] mVideoPlaylistFiles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        MobileAds.initialize(getContext(), "YOUR_ADMOB_APP_ID");
        mFilePaths = new ArrayList<>();
        mFilePathsCopy = new ArrayList<>();
        // On recreation only the selected position is restored, because updateUI in onCreateView
        // reloads the lists anyway.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_position");
        }
        else {
            loadData();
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
        View view = inflater.inflate(R.layout.editor_video_playlists,
                container, false);
        // Making the folders first means the Video directory exists when updateUI lists it; a
        // missing directory makes listFiles return null and the list stays empty.
        makeDefaultStorageFolders();
        mPlaylistRecyclerView = (RecyclerView)
                view.findViewById(R.id.video_playlist_recycler_view);
        mPlaylistRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mPlaylistRecyclerView.setBackgroundColor(Color.WHITE);
        // Alpha 127 out of 255 makes the background half transparent, the same value unClickView
        // gives each row.
        mPlaylistRecyclerView.getBackground().setAlpha(127);
        updateUI();
        mAudioPlaylistsButton = view.findViewById(R.id.audio_playlist);
        mPhotoPlaylistsButton = view.findViewById(R.id.photo_playlist);
        mVideoButton = view.findViewById(R.id.videobutton);
        mPlaylistButton = view.findViewById(R.id.song_playlist);
        mSongButton = view.findViewById(R.id.song_list);
        mRewardCount = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("reward_count", 0);
        // A count of 20 removes the ad views, while 19 still builds and loads an ad request.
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
        setOnClickListeners();
        return view;
    }

    /**
     * The three playlist buttons each start their own activity and then finish the host activity;
     * the song list button only finishes it.
     */
    public void setOnClickListeners(){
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
                getActivity().finish();
            }
        });
        mAudioPlaylistsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AudioPlaylistsActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
        mPhotoPlaylistsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PickPhotoPlaylistActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * mkdir creates only one level, so the root folder has to be made before its Video, Audio and
     * Photo subfolders.
     */
    public void makeDefaultStorageFolders() {
        File f = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor");
        if (!f.exists())
            f.mkdir();
        f = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/Video");
        if (!f.exists())
            f.mkdir();
        f = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/Audio");
        if (!f.exists())
            f.mkdir();
        f = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/Photo");
        if (!f.exists())
            f.mkdir();
    }
    /**
     * A fresh list is built on each call, so the repeated calls from updateUI do not stack
     * duplicate names in mFilePaths.
     */
    private void loadData() {
        mFilePaths = new ArrayList<>();
        mVideoPlaylistFiles = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/Video").listFiles();
        if(mVideoPlaylistFiles != null) {
            // Names are added in array order; the pass with i equal to -1 adds nothing.
            for (int i = -1; i < mVideoPlaylistFiles.length; i++) {
                if(i != -1) {
                    String fileName = mVideoPlaylistFiles[i].getName();
                    mFilePaths.add(fileName);
                }
            }
        }
        else
            return;
        // Only reached when the directory could be listed; otherwise the method returns before
        // copying.
        mFilePathsCopy.addAll(mFilePaths);
    }
    /**
     * Returns the text after the last slash; with no slash lastIndexOf gives -1, so the whole
     * string comes back, for example "a/b/c" gives "c" and "Trip" stays "Trip".
     */
    private String getFileName(String filePath){
        return filePath.substring(filePath.lastIndexOf("/") + 1);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_song_playlist, menu);
        // The item is kept so a long press can swap its icon.
        addDelete = menu.findItem(R.id.menu_item_new_playlist);
    }
    /**
     * Wraps the UUID in an arguments bundle under ARG_PLAYLIST_ID before handing back the new
     * fragment.
     */
    public static VideoPlaylistsFragment newInstance(UUID playlistId) {

        Bundle args = new Bundle();
        args.putSerializable(ARG_PLAYLIST_ID, playlistId);
        VideoPlaylistsFragment fragment = new VideoPlaylistsFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Only the entries directly inside f are removed; File.delete returns false for a non-empty
     * directory, so deeper contents stay.
     */
    public void deleteFolder(File f){
        File[] file = f.listFiles();
        // listFiles() returns null when f is not a directory
        if (file == null)
            return;
        for(int i = 0; i < file.length; i++){
            file[i].delete();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                return super.onOptionsItemSelected(item);
            // In delete mode the selected folder is emptied first, because File.delete fails on a
            // non-empty directory; VideoPlaylistsActivity is then restarted so the list is read
            // again.
            case R.id.menu_item_new_playlist:
                if(delete) {
                    File f = mVideoPlaylistFiles[selectedPosition];
                    deleteFolder(f);
                    f.delete();
                    Intent intent =new Intent(getContext(), VideoPlaylistsActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
                else {
                    final AlertDialog.Builder alert = new AlertDialog.Builder(
                            getContext());

                    // The dialog body is a vertical layout holding one text field, with 50 px side
                    // margins and a 100 px bottom margin.
                    final LinearLayout lila1 = new LinearLayout(getContext());
                    lila1.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(50, 0, 50, 100);
                    final EditText input = new EditText(getContext());
                    input.setLayoutParams(params);
                    input.setGravity(Gravity.START | Gravity.TOP);
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    lila1.addView(input, params);
                    alert.setMessage(R.string.set_video_name);
                    alert.setMessage(R.string.change_video_name);
                    alert.setView(lila1);
                    alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Canceled.
                        }
                    });
                    alert.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The typed title becomes a folder name under Video; an existing
                            // folder is left as it is, and restarting the activity shows the new
                            // list.
                            String title = input.getText().toString();
                            File f = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/Video/" + title);
                            if (!f.exists())
                                f.mkdir();
                            dialog.dismiss();
                            Intent intent = new Intent(getContext(), VideoPlaylistsActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    });
                    alert.show();
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag lets the next tap open a playlist again after returning from
        // PickVideoActivity.
        playlistSelected = false;
        updateUI();
    }
    /**
     * Rereads the directory; the first call creates the adapter and later calls reuse it.
     */
    private void updateUI() {
        loadData();
        if (mAdapter == null) {
            mAdapter = new VideoPlaylistAdapter(mFilePaths);
            mPlaylistRecyclerView.setAdapter(mAdapter);
        } else {
            // The adapter is handed the reloaded list, and every row is rebound. This also
            // refreshes the highlight after the fragment resumes.
            mAdapter.mFilePaths = mFilePaths;
            mAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Returns a row to half-transparent white with a normal black title; a null view is ignored,
     * as when no row was highlighted yet.
     */
    public void unClickView(View v){
        if(v != null) {
            v.setBackgroundColor(Color.WHITE);
            v.getBackground().setAlpha(127);
            mPlaylistTitle = (TextView)
                    v.findViewById(R.id.list_item_playlist_title_text_view);
            mPlaylistTitle.setTypeface(null, Typeface.NORMAL);
            mPlaylistTitle.setTextColor(Color.BLACK);
        }
    }
    /**
     * Marks a row as selected with a blue background and a bold white title; a null view is
     * ignored.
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
     * Each row reports taps and long presses back to the fragment's shared selection state.
     */
    private class PlaylistHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener{
        private String mFilePath;
        private TextView mTitleTextView;
        public PlaylistHolder(View itemView){
            super(itemView);
            itemView.setLongClickable(true);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            mTitleTextView = itemView
                    .findViewById(R.id.list_item_playlist_title_text_view);
        }
        /**
         * Keeps the name and shows only the part after the last slash.
         */
        public void bindPlaylist(String filePath) {
            mFilePath = filePath;
            mTitleTextView.setText(getFileName(mFilePath));
        }
        @Override
        public void onClick(View view) {
            if(selectedPosition > -1)
                unClickView(lastView);
            // In delete mode a tap only highlights the row and starts nothing.
            if(delete) {
                onClickView(view);
                mCurrentFilePath = mFilePaths.get(selectedPosition);
            }
            else if(!playlistSelected) {
                playlistSelected = true;
                onClickView(view);
                selectedPosition = getAdapterPosition();
                String path = mVideoPlaylistFiles[selectedPosition].getAbsolutePath();
                Intent intent = PickVideoActivity.newIntent(getContext(), "edit", path);
                startActivity(intent);
            }
            // Position and view are recorded on every branch, so the next click can unhighlight
            // this row.
            selectedPosition = getAdapterPosition();
            lastView = view;
            count++;
        }

        @Override
        public boolean onLongClick(View v) {
            if(selectedPosition > -1)
                unClickView(lastView);
            onClickView(v);
            selectedPosition = getAdapterPosition();
            if(delete) {
                addDelete.setIcon(getResources().getDrawable(R.drawable.ic_menu_add));
                delete = false;
            }
            else {
                mCurrentFilePath = mFilePaths.get(selectedPosition);
                addDelete.setIcon(getResources().getDrawable(R.drawable.ic_menu_delete));
                delete = true;
            }
            lastView = v;
            // Returning true consumes the long press, so onClick does not also run for it.
            return true;
        }
    }
    /**
     * Holds its own list reference, which updateUI replaces after each reload.
     */
    private class VideoPlaylistAdapter extends RecyclerView.Adapter<PlaylistHolder> {
        private List<String> mFilePaths;
        public VideoPlaylistAdapter(List<String> filePaths) {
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
            String path = mFilePaths.get(position);
            // Recycled views can carry another row's highlight, so every bind sets the colours
            // from selectedPosition and points lastView at the highlighted row's current view.
            if(selectedPosition == position) {
                onClickView(holder.itemView);
                lastView = holder.itemView;
            }
            else
                unClickView(holder.itemView);
            holder.bindPlaylist(path);
        }
        @Override
        public int getItemCount() {
            // One row for each entry of the Video folder found by the last loadData call.
            return mFilePaths.size();
        }
    }
}
