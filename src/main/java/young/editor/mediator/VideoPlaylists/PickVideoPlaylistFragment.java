/*
 * Lists the entries of the VideoAudioEditor/Video folder on external storage and lets the user
 * pick one, returning its name to the calling activity. loadData reads the folder into
 * mVideoPlaylistFiles and a parallel list of names. updateUI hands those names to a RecyclerView
 * adapter. The row holders' click handlers move a single highlighted selection, tracked by
 * selectedPosition and lastView. A second tap on the selected row sets the result and finishes. A
 * long press toggles delete mode, which switches the options item between creating a folder
 * through a dialog and deleting the selected one; after either action the playlists activity is
 * restarted.
 */
package young.editor.mediator.VideoPlaylists;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import young.editor.mediator.R;
import young.editor.mediator.VideoEditor.Video;

public class PickVideoPlaylistFragment extends Fragment {
    /**
     * Key under which newInstance stores its operation argument in the fragment's arguments
     * bundle.
     */
    private static final String VIDEO_OPERATION = "video_operation";
    private RecyclerView mPlaylistRecyclerView;
    private VideoPlaylistAdapter mAdapter;
    private TextView mPlaylistTitle;
    List<String> mFileNames = new ArrayList<>();
    List<String> mFilePaths = new ArrayList<>();
    List<String> mFilePathsCopy = new ArrayList<>();
    List<Video> allVideos;
    String mCurrentFilePath;
    /**
     * Entries from the last listFiles call; index i matches position i of mFilePaths, which
     * onClick and the delete branch rely on.
     */
    File[] mVideoPlaylistFiles;
    /**
     * Adapter position of the highlighted row, or -1 while none is selected; it survives
     * recreation through onSaveInstanceState.
     */
    int selectedPosition = -1;
    /**
     * Row view most recently highlighted, kept so the next selection can restore its plain
     * styling.
     */
    View lastView;
    MenuItem addDelete;
    /**
     * Number of taps handled; while it is zero, onClick has no earlier tapped view to clear.
     */
    int count = 0;
    /**
     * Delete mode, toggled by a long press; it decides whether the options item deletes or creates
     * a folder.
     */
    boolean delete = false;
    private Button mVideoButton;
    private Button mSongButton;
    private Button mPlaylistButton;
    private int mRewardCount;
    AdView mAdview;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The ads SDK is initialized here, before onCreateView requests an ad.
        MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");
        // On recreation the previous selection is restored instead of loading here; updateUI in
        // onCreateView reloads the folder in both cases.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_position");
        } else {
            loadData();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_position", selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.video_playlist_pick, container, false);

        mPlaylistRecyclerView = (RecyclerView) v.findViewById(R.id.video_playlist_recycler_view);
        mPlaylistRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mPlaylistRecyclerView.setBackgroundColor(Color.WHITE);
        // Alpha 127 out of 255 makes the white backdrop about half transparent; unClickView uses
        // the same value so unselected rows match it.
        mPlaylistRecyclerView.getBackground().setAlpha(127);

        // updateUI sets the adapter on mPlaylistRecyclerView, so it must run after that view is
        // found above.
        updateUI();
        mVideoButton = (Button) v.findViewById(R.id.videobutton);
        mPlaylistButton = (Button) v.findViewById(R.id.song_playlist);
        mSongButton = (Button) v.findViewById(R.id.song_list);

        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        // reward_count is 0 when never stored. At 20 or more the ad container is emptied; below
        // that an ad is requested, so a count of 19 still shows one.
        mRewardCount = sharedPref.getInt("reward_count", 0);
        if (mRewardCount >= 20) {
            LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.google_ad);

            if (linearLayout != null) {
                linearLayout.removeAllViews();
            }
        } else {
            mAdview = (AdView) v.findViewById(R.id.adView);
            AdRequest request = new AdRequest.Builder().build();
            mAdview.loadAd(request);
        }

        setOnClickListeners();

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void loadData() {
        // A new list on each call, so a reload replaces the previous names instead of adding to
        // them.
        mFilePaths = new ArrayList<>();

        // listFiles returns null when the folder is missing or is not a directory, which leaves
        // mFilePaths empty and the list blank.
        mVideoPlaylistFiles = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/Video").listFiles();
        if (mVideoPlaylistFiles != null) {
            // The pass with i at -1 is skipped by the check below, so each entry's name is added
            // once in listFiles order, keeping mFilePaths aligned with mVideoPlaylistFiles.
            for (int i = -1; i < mVideoPlaylistFiles.length; i++) {
                if (i != -1) {
                    String fileName = mVideoPlaylistFiles[i].getName();
                    mFilePaths.add(fileName);
                }
            }

            // Each load's names are appended after whatever mFilePathsCopy already holds.
            mFilePathsCopy.addAll(mFilePaths);
        }
    }

    /**
     * Returns the text after the last slash, or the whole string when there is none; "a/b/Trip"
     * gives "Trip", and a bare folder name comes back unchanged.
     */
    private String getFileName(String filePath) {
        int startIndex = filePath.lastIndexOf("/");
        return filePath.substring(startIndex + 1);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.fragment_song_playlist, menu);

        // Kept so onLongClick can swap this item's icon when delete mode is toggled.
        addDelete = menu.findItem(R.id.menu_item_new_playlist);
    }

    /**
     * The operation is only stored in the arguments bundle; the fragment is otherwise built with
     * default state.
     */
    public static PickVideoPlaylistFragment newInstance(String operation) {
        Bundle args = new Bundle();
        args.putSerializable(VIDEO_OPERATION, operation);

        PickVideoPlaylistFragment fragment = new PickVideoPlaylistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_item_new_playlist:

                // delete is only true after a long press, which has also set selectedPosition to
                // the pressed row.
                if (delete) {
                    // In delete mode the menu item removes the folder at selectedPosition.
                    // File.delete removes a directory only when it is empty, so its files go first.
                    File[] files = mVideoPlaylistFiles[selectedPosition].listFiles();
                    for (int i = 0; files != null && i < files.length; i++) {
                        files[i].delete();
                    }
                    mVideoPlaylistFiles[selectedPosition].delete();
                    // Restarting VideoPlaylistsActivity and finishing this one rebuilds the list
                    // without the removed folder.
                    Intent intent = new Intent(getContext(), VideoPlaylistsActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                    LinearLayout layout = new LinearLayout(getContext());
                    layout.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Margins are raw pixel values: 50 on each side and 100 below the text field.
                    params.setMargins(50, 0, 50, 100);
                    EditText input = new EditText(getContext());
                    input.setLayoutParams(params);
                    input.setGravity(Gravity.TOP | Gravity.START);
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    layout.addView(input, params);
                    alert.setMessage(R.string.set_video_name);

                    alert.setMessage(R.string.change_video_name);
                    alert.setView(layout);

                    alert.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alert.setPositiveButton(R.string.submit,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String name = input.getText().toString();
                                    // The typed text becomes a folder under the same directory
                                    // loadData reads; an existing folder with that name is left
                                    // untouched.
                                    File file = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/Video/" + name);
                                    if (!file.exists()) {
                                        file.mkdir();
                                    }
                                    dialog.dismiss();
                                    // As in delete mode, restarting the activity makes the new
                                    // folder appear in the list.
                                    Intent intent = new Intent(getContext(), VideoPlaylistsActivity.class);
                                    startActivity(intent);
                                    getActivity().finish();

                                }
                            });
                    alert.show();
                }
                return super.onOptionsItemSelected(item);

            // The Up button closes the activity without setting a result for the caller.
            case android.R.id.home:
                getActivity().finish();
                return super.onOptionsItemSelected(item);

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
    }

    private void updateUI() {
        loadData();
        // The first call builds the adapter. Later calls, for example from onResume, hand it the
        // reloaded list.
        if (mAdapter == null) {
            mAdapter = new VideoPlaylistAdapter(mFilePaths);
            mPlaylistRecyclerView.setAdapter(mAdapter);
        } else {
            // The adapter holds its own list reference, so it is pointed at the reloaded list
            // before being told the data changed.
            mAdapter.mFilePaths = mFilePaths;
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * One row per folder name; positions are the same indices used in mVideoPlaylistFiles.
     */
    private class VideoPlaylistAdapter extends RecyclerView.Adapter<PickVideoPlaylistFragment.PlaylistHolder> {
        private List<String> mFilePaths;


        public VideoPlaylistAdapter(List<String> files) {
            mFilePaths = files;
        }

        @Override
        public PlaylistHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.playlist_list_item_playlist, viewGroup, false);

            return new PlaylistHolder(view);
        }

        @Override
        public void onBindViewHolder(PickVideoPlaylistFragment.PlaylistHolder holder, int position) {
            String filePath = mFilePaths.get(position);
            // Rows are recycled, so each bind resets the styling: the selected position is
            // highlighted and recorded as lastView, and every other row gets the plain look.
            if (selectedPosition == position) {
                onClickView(holder.itemView);
                lastView = holder.itemView;
            } else {
                unClickView(holder.itemView);
            }

            holder.bindPlaylist(filePath);
        }

        @Override
        public int getItemCount() {
            return mFilePaths.size();
        }
    }

    /**
     * A single tap selects or confirms a row, and a long press toggles delete mode; both share the
     * fragment's selection fields.
     */
    private class PlaylistHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        private String mFilePath;
        private TextView mTitleTextView;

        public PlaylistHolder(View itemView) {
            super(itemView);

            itemView.setLongClickable(true);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            mTitleTextView = (TextView) itemView.findViewById(R.id.list_item_playlist_title_text_view);
        }

        public void bindPlaylist(String file) {
            mFilePath = file;

            // mFilePath is already a bare name, so getFileName returns it unchanged.
            mTitleTextView.setText(getFileName(mFilePath));

        }

        @Override
        public void onClick(View view) {
            // The tapped row is highlighted first, then the previous tapped view is cleared once
            // any tap has happened before.
            onClickView(view);
            if (count > 0) {
                unClickView(lastView);
            }

            // A tap on the row that is already selected confirms it. With selectedPosition at -1,
            // a first tap on row 2 only sets selectedPosition to 2; a second tap on row 2 passes
            // this check.
            if (selectedPosition == getAdapterPosition()) {
                // The name is read from the File at the same index, which relies on mFilePaths and
                // mVideoPlaylistFiles sharing order; it goes back under saved_video_folder with
                // RESULT_OK.
                String path = mVideoPlaylistFiles[getAdapterPosition()].getAbsolutePath();
                int startIndex = path.lastIndexOf("/");
                String fileName = path.substring(startIndex + 1);

                Intent intent = new Intent();
                intent.putExtra("saved_video_folder", fileName);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();

            }

            lastView = view;
            count++;
            selectedPosition = getAdapterPosition();
        }

        @Override
        public boolean onLongClick(View view) {

            // Any earlier highlight is cleared so that only the long-pressed row stays marked.
            if (selectedPosition > -1) {
                unClickView(lastView);
            }
            onClickView(view);
            selectedPosition = getAdapterPosition();

            // A second long press leaves delete mode and restores the add icon; the first records
            // the name and shows the delete icon.
            if (delete) {
                addDelete.setIcon(getResources().getDrawable(R.drawable.ic_menu_add));
                delete = false;
            } else {
                mCurrentFilePath = mFilePaths.get(selectedPosition);
                addDelete.setIcon(getResources().getDrawable(R.drawable.ic_menu_delete));
                delete = true;
            }
            lastView = view;
            // Consumed, so the release does not also run onClick, which would return this folder.
            return true;
        }


    }

    /**
     * Restores the unselected look, a half transparent white background with a normal black title;
     * a null view is ignored, so it can be called before anything was selected.
     */
    public void unClickView(View view) {
        if (view != null) {
            view.setBackgroundColor(Color.WHITE);
            view.getBackground().setAlpha(127);
            mPlaylistTitle = (TextView) view.findViewById(R.id.list_item_playlist_title_text_view);
            mPlaylistTitle.setTypeface(null, Typeface.NORMAL);
            mPlaylistTitle.setTextColor(Color.BLACK);
        }
    }

    /**
     * Marks a row as selected with an opaque blue background and a bold white title; a null view
     * is ignored.
     */
    public void onClickView(View view) {

        if (view != null) {
            view.setBackgroundColor(Color.BLUE);
            mPlaylistTitle = (TextView) view.findViewById(R.id.list_item_playlist_title_text_view);
            mPlaylistTitle.setTypeface(null, Typeface.BOLD);
            mPlaylistTitle.setTextColor(Color.WHITE);
        }
    }


    public void setOnClickListeners() {


    }
}
