/*
 * Lists audio files either from one folder under VideoAudioEditor/Audio (edit view) or from every
 * song SongLab holds (gallery view), and two buttons switch between them. Edit view falls back to
 * gallery view whenever the folder gives no playable files. A first tap selects a row, and a
 * second tap on the same row either returns the file path to the caller or opens AudioActivity,
 * depending on the galleryOrEdit argument. A long press toggles delete mode and swaps the menu
 * icon; in that mode the menu item deletes the selected file and reloads, and otherwise it starts
 * AudioRecordActivity for a new Playlist. The holder's handlers, the adapter and the menu share
 * selectedPosition, lastView, count, delete and galleryView.
 */
package young.editor.mediator.AudioEditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import young.editor.mediator.Music.Song;
import young.editor.mediator.Music.SongLab;
import young.editor.mediator.Playlist.Playlist;
import young.editor.mediator.R;

public class PickAudioFragment extends Fragment {

    private static final String ARG_AUDIO_FOLDER = "audio_folder";
    private static final String ARG_GALLERY_EDIT = "gallery_edit";
    static MediaPlayer mp = new MediaPlayer();
    private RecyclerView mPlaylistSongRecyclerView;
    private SongAdapter mAdapter;
    private String audioFolder;
    /**
     * "editPick" makes a confirmed pick return its path; any other value opens AudioActivity. It
     * must not be null, because onClick calls equals on it.
     */
    private String galleryOrEditView;
    private Button mGalleryButton;
    private Button mEditButton;
    TextView songTitle;
    View lastView;
    /**
     * Null until onCreateOptionsMenu runs; the long press and the menu handler both change its
     * icon.
     */
    MenuItem addDelete;
    AdView mAdview;
    SongLab mSongLab;

    private File[] mFolderSongs;
    /**
     * True while delete mode is on; it blocks confirmation in onClick and turns the menu item into
     * delete.
     */
    boolean delete = false;
    /**
     * Tells which list is shown, so each button rebuilds only when it switches views.
     */
    boolean galleryView = false;
    private List<Song> mSongs = new ArrayList<>();
    /**
     * Adapter position of the selected row, -1 when none. Each view switch resets it.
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
        // Both values come from newInstance; getArguments() is null without it.
        audioFolder = (String) getArguments().getSerializable(ARG_AUDIO_FOLDER);
        galleryOrEditView = (String) getArguments().getSerializable(ARG_GALLERY_EDIT);
    }

    public static PickAudioFragment newInstance(String audioFolder, String galleryOrEdit){
        Bundle args = new Bundle();
        args.putSerializable(ARG_AUDIO_FOLDER, audioFolder);
        args.putSerializable(ARG_GALLERY_EDIT, galleryOrEdit);

        PickAudioFragment fragment = new PickAudioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.playlist_pick_song_fragment, container, false);

        mPlaylistSongRecyclerView = (RecyclerView) view.findViewById(R.id.pick_song_recycler_view);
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

        mGalleryButton = (Button) view.findViewById(R.id.galleryAudioView);
        mEditButton = (Button) view.findViewById(R.id.editAudioView);
        // Tapping the tab that is already active does nothing, so the current selection survives.
        mGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                if(!galleryView) {
                    setGalleryView();
                }
            }
        });

        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                if(galleryView) {
                    setEditView();
                }
            }
        });

        // Called only after both buttons are found, because setEditView colors them and sets the
        // edit button's label.
        setEditView();
        return view;
    }

    @Override
    public void onPause(){
        super.onPause();

    }

    @Override
    public void onResume(){
        super.onResume();
        // The folder is read again on each resume, so files added while away show up. mSongs is
        // empty here only when the gallery list is empty too, and gallery view is then set again.
        setEditView();
        if(mSongs.size() == 0){
            setGalleryView();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_song_playlist, menu);
        // Kept so the delete-mode toggles can swap this item's icon.
        addDelete = menu.findItem(R.id.menu_item_new_playlist);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case R.id.menu_item_new_playlist:

                if(delete){
                    // selectedPosition comes from the click that follows the long press.
                    // deleteSong ends in setEditView, which builds a new adapter and resets the
                    // selection to -1, so this notify goes to that new adapter.
                    deleteSong(selectedPosition);
                    mAdapter.notifyDataSetChanged();
                    delete = false;
                    addDelete.setIcon(getResources().getDrawable(R.drawable.ic_menu_add));
                }

                else{
                    Playlist playlist = new Playlist();
                    // A fresh Playlist supplies the id the recording activity is started with.
                    Intent intent = AudioRecordActivity.newIntent(getContext(), playlist.getId());
                    startActivity(intent);


                }


                return super.onOptionsItemSelected(item);

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * mAdapter is cleared first, so a new adapter is always built over the freshly loaded list and
     * any earlier selection is dropped.
     */
    private void setGalleryView(){
        selectedPosition = -1;
        mAdapter = null;
        // The active tab gets BlueButton and the other tab gets DogerBlue; setEditView swaps the
        // two.
        mEditButton.setBackgroundColor(getResources().getColor(R.color.DogerBlue));
        mGalleryButton.setBackgroundColor(getResources().getColor(R.color.BlueButton));
        galleryView = true;
        mSongLab = SongLab.get(getActivity());
        mSongs = mSongLab.getAllSongs();

        if (mAdapter == null) {
            mAdapter = new SongAdapter(mSongs);
            mPlaylistSongRecyclerView.setAdapter(mAdapter);

        } else {
            mAdapter.notifyItemChanged(selectedPosition);
        }
    }

    private void setEditView(){
        selectedPosition = -1;
        mAdapter = null;
        mEditButton.setBackgroundColor(getResources().getColor(R.color.BlueButton));
        mGalleryButton.setBackgroundColor(getResources().getColor(R.color.DogerBlue));
        // The label is the last path segment of audioFolder.
        mEditButton.setText(audioFolder.substring(audioFolder.lastIndexOf("/")+1));
        galleryView = false;
        mSongs = loadData();
        // With no playable files in the folder, the view falls back to gallery.
        if(mSongs.size() != 0) {


            if (mAdapter == null) {
                mAdapter = new SongAdapter(mSongs);
                mPlaylistSongRecyclerView.setAdapter(mAdapter);

            } else {
                mAdapter.notifyItemChanged(selectedPosition);
            }
        }else{
                setGalleryView();
        }
    }

    private List<Song> loadData(){

        List<Song> songs = new ArrayList<>();

        // Only the last segment is used, so the folder is always looked up under
        // VideoAudioEditor/Audio; "/x/Audio/Rock" reads .../VideoAudioEditor/Audio/Rock.
        String folderTitle = audioFolder.substring(audioFolder.lastIndexOf("/")+1);
        mFolderSongs = new File(Environment.getExternalStorageDirectory() +
                "/VideoAudioEditor/Audio/" + folderTitle).listFiles();

        if(mFolderSongs != null) {
            // Index -1 is skipped. A null listing, from a missing or unreadable folder, gives an
            // empty list.
            for (int i = -1; i < mFolderSongs.length; i++) {

                if(i != -1) {
                    Song song = new Song();
                    String songPath = mFolderSongs[i].getAbsolutePath();
                    // The duration is read for every file while the list loads; one without a
                    // duration (a subfolder or a file that is no media) is skipped.
                    int duration = getDuration(songPath);
                    if (duration < 0) continue;
                    song.setPath(songPath);
                    song.setDuration(duration);
                    // The last four characters are cut off the name, so ".../Rock/take1.mp3" gives
                    // the title "take1"; bindSong adds ".mp3" back for display.
                    song.setTitle(songPath.substring(songPath.lastIndexOf("/") + 1,
                            songPath.length() - 4));
                    songs.add(song);
                }

            }
        }
        return songs;
    }

    public void deleteSong(int position){
        // The result of delete() is not checked. setEditView then reads the folder from disk, so
        // the list shows what really remains.
        File file =  new File(mSongs.get(position).getPath());

        file.delete();
        setEditView();

    }

    // duration in seconds
    private int getDuration(String path){

        MediaMetadataRetriever m = new MediaMetadataRetriever();
        File file = new File(path);
        String duration = null;
        try {
            // An unreadable or non-media file throws here; the catch leaves duration null, so the
            // method returns -1.
            m.setDataSource(getContext(), Uri.fromFile(file));
            duration = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (RuntimeException e) {
        }
        try {
            m.release();
        } catch (IOException e) {
        }
        // Metadata gives milliseconds, and integer division truncates, so 185700 becomes 185; no
        // duration gives -1.
        if (duration == null) return -1;
        return Integer.valueOf(duration)/1000;

    }

    /**
     * Restores the normal row look: white at alpha 127 of 255, with a plain black title. A null
     * view is ignored.
     */
    public void unClickView(View view) {

        if(view != null) {
            view.setBackgroundColor(Color.WHITE);
            view.getBackground().setAlpha(127);
            songTitle = (TextView) view.findViewById(R.id.list_item_playlistsong_title_text_view);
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
            songTitle = (TextView) view.findViewById(R.id.list_item_playlistsong_title_text_view);
            songTitle.setTypeface(null, Typeface.BOLD);
            songTitle.setTextColor(Color.WHITE);

        }
    }

    // This is where the Adapter is set
    private class SongAdapter extends RecyclerView.Adapter<SongHolder> {
        /**
         * The list this adapter was built over, which may be the folder list or the SongLab list.
         */
        private List<Song> mSongs;

        public SongAdapter(List<Song> songs){
            mSongs = songs;
        }

        @Override
        public SongHolder onCreateViewHolder(ViewGroup parent, int viewType){
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.playlist_list_item_playlistsong, parent, false);
            return new SongHolder(view);

        }

        @Override
        public void onBindViewHolder(SongHolder holder, int position) {
            Song song = mSongs.get(position);
            // Both the highlight and the text are set on each bind, because a reused row may still
            // show another row's state.
            if(selectedPosition == position){
                onClickView(holder.itemView);
            }
            else {
                unClickView(holder.itemView);
            }
            song.setView(holder.itemView);

            holder.bindSong(song);

        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            if(mSongs != null) {
                return mSongs.size();
            }else{return 0;}
        }
    }

    // This is where each view is defined
    private class SongHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener,
            View.OnLongClickListener{


        private TextView mTitleTextView;
        private Song mSong;

        public SongHolder(View itemView){
            super(itemView);
            // Long presses are enabled so that the holder can toggle delete mode.
            itemView.setLongClickable(true);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            mTitleTextView = (TextView) itemView.findViewById(R.id.list_item_playlistsong_title_text_view);
        }

        public void bindSong(Song song){
            mSong = song;
            mTitleTextView.setText(mSong.getTitle() + ".mp3");
        }

        @Override
        public void onClick(View view) {

            onClickView(view);

            if(count > 0) {
                // The previous row is cleared only when it is a different view, so tapping the
                // same row again keeps its highlight.
                if (!(view.equals(lastView))) {
                    unClickView(lastView);

                }
            }

            if(!delete) {
                // A confirmation needs a second tap on the selected row, and never happens while
                // delete mode is on.
                if (selectedPosition == getAdapterPosition()) {

                    if(galleryView) {
                        // In gallery view the song is read from the fragment's list at the
                        // selected position, and audioFolder is replaced by that file's path.
                        mSong = mSongs.get(selectedPosition);
                        audioFolder = mSong.getPath();
                    }

                    // The caller gets the full path under "full_audio_path"; any other mode opens
                    // AudioActivity on the file and finishes this activity.
                    if (galleryOrEditView.equals("editPick")) {
                        Intent data = new Intent();
                        data.putExtra("full_audio_path", mSong.getPath());
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                    } else {
                        Intent intent = AudioActivity.newIntent(getContext(),
                                mSong.getPath());
                        startActivity(intent);
                        getActivity().finish();
                    }
                }
            }

            lastView = view;
            count++;
            // Stored after the check, so a first tap only selects.
            selectedPosition = getAdapterPosition();
        }

        @Override
        public boolean onLongClick(View view) {

            // The previous highlight is cleared only when a row was selected before.
            if(selectedPosition > -1){
                unClickView(lastView);
            }
            onClickView(view);

            // Each long press flips delete mode and shows the matching icon: add when leaving the
            // mode, delete when entering it.
            if(delete){
                addDelete.setIcon(getResources().getDrawable(R.drawable.ic_menu_add));
                delete = false;

            }
            else {
                addDelete.setIcon(getResources().getDrawable(R.drawable.ic_menu_delete));
                delete = true;
            }
            lastView = view;

            // Entering delete mode leaves the long press unconsumed, so onClick also runs on release
            // and records this row as selected; leaving it is consumed, so nothing opens.
            return !delete;

        }
    }

}
