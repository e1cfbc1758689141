/*
 * Lists the subfolders of the Photo folder on external storage as rows, and lets the user open,
 * create or delete them. loadData reads the folder into mPhotoPlaylistFiles and a list of names in
 * the same order, and updateUI passes those names to the RecyclerView adapter when the view is
 * created and on each resume. A tap highlights a row and opens PickVideoActivity in edit mode for
 * that folder. A long press toggles delete mode, which switches the single menu item between
 * creating and deleting a folder. After a create or a delete the activity is relaunched so the
 * list is rebuilt, and the buttons move to the other editor screens.
 */
package young.editor.mediator.PhotoEditor;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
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
import young.editor.mediator.Playlist.PlaylistListActivity;
import young.editor.mediator.R;
import young.editor.mediator.VideoEditor.PickVideoActivity;
import young.editor.mediator.VideoEditor.Video;
import young.editor.mediator.VideoPlaylists.VideoPlaylistsActivity;

public class PickPhotoPlaylistFragment extends Fragment {
    /**
     * Argument key under which newInstance stores the playlist UUID.
     */
    private static final String ARG_PLAYLIST_ID = "playlist_id";
    private RecyclerView mPlaylistRecyclerView;
    private VideoPlaylistAdapter mAdapter;
    private TextView mPlaylistTitle;
    /**
     * The row view currently painted as selected, kept so that the next click or long press can
     * repaint it plain before highlighting another row.
     */
    View lastView;
    private Button mPlaylistButton;
    private Button mSongButton;
    private Button mVideoButton;
    /**
     * Folder names in the same order as mPhotoPlaylistFiles, so one adapter position indexes both.
     */
    List<String> mFileNames = new ArrayList<>();
    List<String> mFilePaths = new ArrayList<>();
    List<String> mFilePathsCopy = new ArrayList<>();
    File[] mPhotoPlaylistFiles;
    List<Video> allVideos;
    /**
     * Set by the first tap so that further taps do not start a second editor; onResume clears it.
     */
    boolean playlistSelected = false;
    /**
     * A value of -1 means no row is selected; the value survives recreation through
     * onSaveInstanceState.
     */
    int selectedPosition = -1;
    private Button mAudioPlaylistsButton;
    String mCurrentFilePath;
    MenuItem addDelete;
    int count = 0;
    AdView mAdview;
    /**
     * True while delete mode is on; long presses turn it on and off, and it decides whether the
     * menu item deletes or creates.
     */
    boolean delete = false;

    /**
     * setHasOptionsMenu must be called for onCreateOptionsMenu to run. On recreation only the
     * selection is restored here, because onCreateView reloads the list through updateUI in either
     * case.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        MobileAds.initialize(getContext(), "YOUR_ADMOB_APP_ID");
        if(savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_position");
        } else {
            loadData();
        }
    }


    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("selected_position",selectedPosition);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.editor_photo_playlists, container, false);
        // The folders are created before updateUI so that the Photo folder exists when loadData
        // lists it.
        makeDefaultStorageFolders();
        mPlaylistRecyclerView = (RecyclerView) view.findViewById(R.id.photo_playlist_recycler_view);
        // The layout manager is set before updateUI attaches the adapter.
        mPlaylistRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mPlaylistRecyclerView.setBackgroundColor(Color.WHITE);
        mPlaylistRecyclerView.getBackground().setAlpha(127);
        updateUI();

        mAudioPlaylistsButton = view.findViewById(R.id.audio_playlist);
        mVideoButton = view.findViewById(R.id.videobutton);
        mPlaylistButton = view.findViewById(R.id.song_playlist);
        mSongButton = view.findViewById(R.id.song_list);
        mAdview =  view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdview.loadAd(adRequest);

        setOnClickListeners();
        return view;
    }

    /**
     * Must run after onCreateView has looked up the buttons, otherwise the fields are still null.
     * Each navigation button starts its screen and finishes the host activity, so Back does not
     * return here; the song button only finishes the activity.
     */
    public void setOnClickListeners() {

        mPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        mVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoPlaylistsActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });


    }

    public void onPause() {
        super.onPause();
    }

    /**
     * File.mkdir creates only one level, so the root folder is made before its Video, Audio and
     * Photo children; with the order reversed, the children could not be created on the first run.
     */
    public void makeDefaultStorageFolders() {
        File file = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor");
        if(!file.exists()) {
            file.mkdir();
        }

        File file1 = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/Video");
        if(!file1.exists()) {
            file1.mkdir();
        }

        File file2 = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/Audio");
        if(!file2.exists()) {
            file2.mkdir();
        }

        File file3 = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/Photo");
        if(!file3.exists()) {
            file3.mkdir();
        }
    }

    /**
     * When listFiles returns null, for a missing path or an I/O error, mFilePaths stays empty.
     */
    private void loadData() {
        // This assigns a new list to the field. updateUI hands it to the adapter after a reload.
        mFilePaths = new ArrayList<>();

        mPhotoPlaylistFiles = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/Photo").listFiles();
        if(mPhotoPlaylistFiles != null) {
            // Index -1 is skipped, so each entry from 0 to length-1 is added once; with three
            // folders, array indices 0, 1 and 2 fill list positions 0, 1 and 2.
            for(int x = -1; x < mPhotoPlaylistFiles.length; x++) {
                if(x != -1) {
                    String fileName = mPhotoPlaylistFiles[x].getName();
                    mFilePaths.add(fileName);
                }
            }
            mFilePathsCopy.addAll(mFilePaths);
        }
    }

    /**
     * Returns the text after the last slash, or the whole string when there is no slash, since
     * lastIndexOf then gives -1 and substring(0) follows; "a/b/trip" gives "trip", and the plain
     * folder names that rows bind come back unchanged.
     */
    private String getFileName(String path) {
        int start = path.lastIndexOf("/");
        return path.substring(start + 1);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.fragment_song_playlist, menu);
        // Kept so that a long press can swap the item's icon between add and delete.
        addDelete = menu.findItem(R.id.menu_item_new_playlist);
    }

    public static PickPhotoPlaylistFragment newInstance(UUID playlistId) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_PLAYLIST_ID, playlistId);
        PickPhotoPlaylistFragment fragment = new PickPhotoPlaylistFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Removes only the entries directly inside the folder; File.delete does not remove a non-empty
     * directory, so a nested folder that has contents stays.
     */
    public void deleteFolder(File file) {
        File [] files = file.listFiles();
        // listFiles() returns null when the entry is not a directory
        if(files == null) {
            return;
        }

        for(int x = 0; x < files.length; x++) {
            files[x].delete();
        }
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.menu_item_new_playlist:
                if(delete) {
                    // The folder is taken from mPhotoPlaylistFiles at the selected row, which
                    // relies on that array sharing its order with the displayed names.
                    File file = mPhotoPlaylistFiles[selectedPosition];
                    deleteFolder(file);
                    // The folder itself is deleted after its contents, because File.delete cannot
                    // remove it while entries remain.
                    file.delete();
                    // Relaunching the activity and finishing this one rebuilds the screen from
                    // disk, with delete mode off and no row selected.
                    Intent intent = new Intent(getContext(),PickPhotoPlaylistActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    LinearLayout lila1= new LinearLayout(getContext());
                    lila1.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(50, 0, 50, 100);

                    final EditText input = new EditText(getContext());
                    input.setLayoutParams(lp);
                    input.setGravity(Gravity.TOP | Gravity.START);
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    lila1.addView(input,lp);
                    builder.setMessage(R.string.set_video_name);
                    builder.setMessage(R.string.change_video_name);

                    builder.setView(lila1);
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String name = input.getText().toString();
                            // The typed text is used directly as the folder name; an empty name
                            // points at the Photo folder itself, which already exists, so nothing
                            // is created.
                            File file = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/Photo/" + name);

                            if(!file.exists()) {
                                file.mkdir();
                            }
                            dialog.dismiss();
                            // Relaunching makes loadData run again, so the new folder shows up as
                            // a row.
                            Intent intent = new Intent(getContext(), PickPhotoPlaylistActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    });

                    builder.show();
                }
                return super.onOptionsItemSelected(item);

            case android.R.id.home:
                // Up navigation closes the host activity rather than going to a parent screen.
                getActivity().finish();
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onResume() {
        super.onResume();
        // Clearing the flag lets a tap open the editor again after returning from it.
        playlistSelected = false;
        updateUI();
    }

    private void updateUI() {
        loadData();
        if (mAdapter == null) {
            mAdapter = new VideoPlaylistAdapter(mFilePaths);
            mPlaylistRecyclerView.setAdapter(mAdapter);
        } else {
            // The adapter is handed the reloaded list and every row is rebound, which also
            // reapplies the highlight after returning to this screen.
            mAdapter.mFilePaths = mFilePaths;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * One row: a tap highlights it and, outside delete mode, opens the editor; a long press
     * selects it and toggles delete mode.
     */
    private class PlaylistHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView mTitleTextView;
        private String mFilePath;

        public PlaylistHolder(View itemView) {
            super(itemView);
            itemView.setLongClickable(true);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            mTitleTextView = (TextView) itemView.findViewById(R.id.list_item_playlist_title_text_view);

        }

        public void bindPlaylist(String filePath) {
            // Stores the name and shows its last path segment as the title.
            mFilePath = filePath;
            mTitleTextView.setText(getFileName(mFilePath));
        }


        public void onClick(View v) {
            // The previous highlight is cleared first, so only one row looks selected at a time.
            if(selectedPosition > -1) {
                unClickView(lastView);
            }
            if(delete) {
                onClickView(v);
                mCurrentFilePath = mFilePaths.get(selectedPosition);
            } else {
                if(!playlistSelected) {
                    playlistSelected = true;
                    onClickView(v);
                    selectedPosition = getAdapterPosition();
                    // The adapter position indexes mPhotoPlaylistFiles directly, and the absolute
                    // path goes to PickVideoActivity together with the mode string "edit".
                    String path = mPhotoPlaylistFiles[selectedPosition].getAbsolutePath();
                    Intent intent = PickVideoActivity.newIntent(getContext(), "edit", path);
                    startActivity(intent);
                }
            }
            // Recorded after either branch so that the next click knows which row to clear, and so
            // that onBindViewHolder can redraw the highlight after scrolling.
            selectedPosition = getAdapterPosition();
            lastView = v;
            // Counts taps; the shown code does not read it.
            count ++;
        }

        /**
         * Consumed, so releasing the press does not also run the row's click listener.
         */
        public boolean onLongClick(View v) {
            if(selectedPosition > -1) {
                unClickView(lastView);
            }
            onClickView(v);
            selectedPosition = getAdapterPosition();
            // Each long press flips the mode: the first records the row's name and shows the
            // delete icon, and the next restores the add icon and creation.
            if(delete) {
                addDelete.setIcon(getResources().getDrawable(R.drawable.ic_menu_add));
                delete = false;
            } else {
                mCurrentFilePath = mFilePaths.get(selectedPosition);
                addDelete.setIcon(getResources().getDrawable(R.drawable.ic_menu_delete));
                delete = true;
            }
            lastView = v;
            return true;
        }
    }

    /**
     * Restores the unselected look, which matches the half-transparent white list background set
     * in onCreateView; null is ignored because lastView starts unset.
     */
    public void unClickView(View v) {
        if(v != null) {
            v.setBackgroundColor(Color.WHITE);
            v.getBackground().setAlpha(127);
            mPlaylistTitle = (TextView) v.findViewById(R.id.list_item_playlist_title_text_view);
            mPlaylistTitle.setTypeface(null, Typeface.NORMAL);
            mPlaylistTitle.setTextColor(Color.BLACK);
        }
    }

    /**
     * The selected look is solid blue with bold white text, the opposite of unClickView's styling.
     */
    public void onClickView(View v) {
        if(v != null) {
            v.setBackgroundColor(Color.BLUE);


            mPlaylistTitle = (TextView) v.findViewById(R.id.list_item_playlist_title_text_view);
            mPlaylistTitle.setTypeface(null, Typeface.BOLD);
            mPlaylistTitle.setTextColor(Color.WHITE);
        }
    }

    /**
     * Adapter over the folder names; updateUI replaces its list and notifies it instead of
     * creating a new adapter.
     */
    private class VideoPlaylistAdapter extends RecyclerView.Adapter<PlaylistHolder> {
        private List<String> mFilePaths;

        public VideoPlaylistAdapter(List<String> filePaths) {
            mFilePaths = filePaths;
        }

        public PlaylistHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.playlist_list_item_playlist, parent, false);
            return new PlaylistHolder(view);
        }

        /**
         * Rows are recycled, so every bind paints either the selected or the plain style, or a
         * reused view could keep an old highlight; the selected row's view becomes lastView so a
         * later click clears the right view.
         */
        public void onBindViewHolder(PlaylistHolder holder, int position) {
            String filePath = mFilePaths.get(position);
            if(selectedPosition == position) {
                onClickView(holder.itemView);
                lastView = holder.itemView;
            } else {
                unClickView(holder.itemView);
            }
            holder.bindPlaylist(filePath);
        }

        public int getItemCount() {
            // Zero rows when the Photo folder is empty or could not be listed.
            return mFilePaths.size();
        }
    }
}
