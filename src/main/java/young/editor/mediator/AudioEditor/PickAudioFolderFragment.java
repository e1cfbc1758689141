/*
 * Lists the names of the entries directly under VideoAudioEditor/Audio on external storage and
 * lets the user pick one. The first tap on a row highlights it, and a second tap on the same row
 * returns that entry's name to the calling activity under "saved_audio_folder" with RESULT_OK,
 * then finishes it. The click handler in SongHolder and the adapter's bind step share
 * selectedPosition, lastView and count, so rows that RecyclerView reuses are redrawn with the
 * right highlight. A banner ad is loaded unless the stored reward count has reached 20.
 */
package young.editor.mediator.AudioEditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import young.editor.mediator.Music.Song;
import young.editor.mediator.Music.SongLab;
import young.editor.mediator.R;

public class PickAudioFolderFragment extends Fragment {

    /**
     * newInstance stores the folder under this key and onCreate reads it back.
     */
    private static final String ARG_AUDIO_FOLDER = "audio_folder";
    private static final String ARG_GALLERY_EDIT = "gallery_edit";
    static MediaPlayer mp = new MediaPlayer();
    private RecyclerView mPlaylistSongRecyclerView;
    private SongFolderAdapter mAdapter;
    private String audioFolder;
    /**
     * Raw listing kept beside mFilePaths; onClick indexes it by adapter position, which works
     * because mFilePaths is filled from it in the same order.
     */
    File[] mAudioPlaylistFiles;
    TextView songTitle;
    /**
     * Row tapped last, repainted to the normal style on the next tap.
     */
    View lastView;
    AdView mAdview;
    SongLab mSongLab;
    List<String> mFilePaths = new ArrayList<>();
    List<String> mFilePathsCopy = new ArrayList<>();

    private File[] mFolderSongs;
    boolean galleryView = false;
    private List<Song> mSongs = new ArrayList<>();
    /**
     * Adapter position of the selected row, or -1 when none is selected.
     */
    int selectedPosition = -1;
    /**
     * Taps so far; while it is 0 there is no earlier row to clear.
     */
    int count = 0;
    private int mRewardCount; // ads are removed once this reaches 20

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        mSongLab = SongLab.get(getActivity());
        mSongs = mSongLab.getAllSongs();

        MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");
        // getArguments() is null unless arguments were set, so the fragment must be created
        // through newInstance.
        audioFolder = (String) getArguments().getSerializable(ARG_AUDIO_FOLDER);
    }

    private String getFileName(String filePath) {
        // The text after the last '/' is kept, so "/a/b/Rock" gives "Rock"; with no '/',
        // lastIndexOf gives -1 and the whole string is returned.
        return filePath.substring(filePath.lastIndexOf("/")+1);
    }

    public static PickAudioFolderFragment newInstance(String audioFolder){
        Bundle args = new Bundle();
        args.putSerializable(ARG_AUDIO_FOLDER, audioFolder);

        PickAudioFolderFragment fragment = new PickAudioFolderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.audio_pick_save_folder, container, false);

        mPlaylistSongRecyclerView = (RecyclerView) view.findViewById(R.id.audio_playlist_recycler_view);
        mPlaylistSongRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mPlaylistSongRecyclerView.setBackgroundColor(Color.WHITE);
        mPlaylistSongRecyclerView.getBackground().setAlpha(127);
        // Defaults to 0 when the preference was never written.
        mRewardCount = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getInt("reward_count", 0);

        // At 20 or more the ad container is emptied; below that, the AdView loads a request.
        if(mRewardCount >= 20){
            LinearLayout layout = (LinearLayout)view.findViewById(R.id.google_ad);

            if(layout != null) {
                layout.removeAllViews();
            }


        }else {

            mAdview =(AdView) view.findViewById(R.id.adView);
            AdRequest request = new AdRequest.Builder().build();
            mAdview.loadAd(request);

        }

        // Runs after the RecyclerView is found, because updateUI sets the adapter on it.
        updateUI();
        return view;
    }

    private void updateUI(){
        loadData();

       /*
       loadData() reads the folder names from VideoAudioEditor/Audio on external storage and adds
       them to the mFilePaths arrayList. This arrayList, mFilePaths, is then put in the adapter
        */
        if(mAdapter == null){
            // The adapter keeps the list it is given; loadData assigns a new list on each call, so
            // later calls only redraw the selected row of that first list.
            mAdapter = new SongFolderAdapter(mFilePaths);
            mPlaylistSongRecyclerView.setAdapter(mAdapter);

        }
        else{
            mAdapter.notifyItemChanged(selectedPosition);
        }
    }

    private void loadData(){
        mFilePaths = new ArrayList<>();
        mAudioPlaylistFiles = new File (Environment.getExternalStorageDirectory() +
                "/VideoAudioEditor/Audio").listFiles();

        if(mAudioPlaylistFiles != null) {
            // Index -1 is skipped, so each entry from 0 to length-1 is added once. listFiles gives
            // null when the path is not a readable directory, and the list then stays empty.
            for (int i = -1; i < mAudioPlaylistFiles.length; i++) {

                if(i != -1) {

                    mFilePaths.add(mAudioPlaylistFiles[i].getName()); // this gets the file Name
                }

            }
        }
        // add list items to copy list (mFilePathsCopy)
        mFilePathsCopy.addAll(mFilePaths);
    }

    /**
     * Restores the normal row look: white at alpha 127 of 255, with a plain black title. A null
     * view is ignored, which covers the case where no row was tapped yet.
     */
    public void unClickView(View view) {
        if(view != null) {
            view.setBackgroundColor(Color.WHITE);
            view.getBackground().setAlpha(127);
            songTitle = (TextView) view.findViewById(R.id.list_item_playlist_title_text_view);
            songTitle.setTypeface(null, Typeface.NORMAL);
            songTitle.setTextColor(Color.BLACK);
        }
    }

    /**
     * Marks the chosen row with a blue background and a bold white title.
     */
    public void onClickView(View view) {
        if(view != null) {
            view.setBackgroundColor(Color.BLUE);
            songTitle = (TextView) view.findViewById(R.id.list_item_playlist_title_text_view);
            songTitle.setTypeface(null, Typeface.BOLD);
            songTitle.setTextColor(Color.WHITE);

        }
    }

    // This is where the Adapter is set
    private class SongFolderAdapter extends RecyclerView.Adapter<SongHolder> {
        private List<String> mFilePaths;

        /**
         * Shares the caller's list rather than copying it.
         */
        public SongFolderAdapter(List<String> filePaths){
            mFilePaths = filePaths;
        }

        @Override
        public SongHolder onCreateViewHolder(ViewGroup parent, int viewType){
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.playlist_list_item_playlist, parent, false);
            return new SongHolder(view);

        }

        @Override
        public void onBindViewHolder(SongHolder holder, int position) {
            // Both the highlight and the text are set on each bind, because a reused row may still
            // show another row's state.
            String filePath = mFilePaths.get(position);

            if(selectedPosition == position){
                onClickView(holder.itemView);
            }
            else {
                unClickView(holder.itemView);
            }
            holder.bindSong(filePath);

        }

        @Override
        public int getItemCount() {
            return mFilePaths.size();
        }

    }

    // This is where each view is defined
    private class SongHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        private TextView mTitleTextView;
        private String mFilePath;

        public SongHolder(View itemView){
            super(itemView);
            // The holder is its own click listener, so onClick can read getAdapterPosition for the
            // tapped row.
            itemView.setOnClickListener(this);
            mTitleTextView = (TextView) itemView.findViewById(R.id.list_item_playlist_title_text_view);

        }

        public void bindSong(String filePath){
            mFilePath = filePath;
            // Entries are already plain names, so getFileName leaves them as they are.
            mTitleTextView.setText(getFileName(mFilePath));

        }

        @Override
        public void onClick(View view) {

            // The tapped row is highlighted before the previous one is cleared; if both are the
            // same view, that clear repaints it back to normal.
            onClickView(view);
            if(count > 0) {
                unClickView(lastView);
            }

            // Only a second tap on the already selected row confirms. For example, a tap on row 2
            // with nothing selected just stores 2, and a second tap on row 2 returns that entry.
            if(selectedPosition == getAdapterPosition()){

                String folderPath = mAudioPlaylistFiles[getAdapterPosition()].getAbsolutePath();
                // Reduces the absolute path back to the entry's own name, the same text the row
                // shows.
                String folderName = folderPath.substring(folderPath.lastIndexOf("/")+1);
                Intent data = new Intent();
                data.putExtra("saved_audio_folder", folderName);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();

            }

            // These updates still run after finish(), because finish() does not end this method.
            lastView = view;
            count++;
            // Stored after the check, so a first tap never confirms.
            selectedPosition = getAdapterPosition();

        }
    }

}
