package young.editor.mediator.Playlist;

import android.content.Intent;
import android.content.SharedPreferences;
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
import android.util.Log;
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
import java.util.UUID;

import young.editor.mediator.Music.Song;
import young.editor.mediator.Music.SongListFragment;
import young.editor.mediator.R;
import young.editor.mediator.VideoPlaylists.VideoPlaylistsActivity;

public class PlaylistListFragment extends Fragment {
    private static final String ARG_PLAYLIST_ID = "playlist_id";                         //uuid playlist value
    private RecyclerView mPlaylistRecyclerView;                                           //mPlaylist recycler view
    private PlaylistAdapter mAdapter;                                                     //Adapter for playlists
    private TextView playlistTitle;
    private File[] mFolderSongs;
    List<String> mFilePaths = new ArrayList<>();
    List<Playlist> mPlaylists;
    File[]  mMusicPlaylistFiles;                                                          //array for all mPlaylist files
    static PlaylistLab mPlaylistLab;                                                      //pLab call for mPlaylist data
    /**
     * This shares the player instance held by SongListFragment at class load, so both screens
     * control the same playback.
     */
    static MediaPlayer mp = SongListFragment.mp;                                          //static media player
    boolean freshStart = false;                                                           //created without saved state
    Playlist activePlaylist;                                                              //active playlist
    MenuItem addDelete;                                                                   //add delete toggle menu icon
    int selectedPosition = -1;                                                            //var to showcase position in list
    int count = 0;                                                                        //number of item clicks
    boolean delete = false;                                                               //toggle for delete mPlaylist
    View lastView;                                                                        //last highlighted item view
    private Button mSongButton;
    private Button mVideoButton;
    AdView mAdview;
    private int mRewardCount;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);                                                        //allows for fragment onCreateOptionsMenu method
        mPlaylistLab = new PlaylistLab(getActivity());
        MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");
        if(savedInstanceState != null){
            freshStart = false;
            // Restores the highlighted row across recreation; onActivityCreated reads the same key
            // again.
            selectedPosition = savedInstanceState.getInt("selected_position");
        }else{
            freshStart = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState != null){
            selectedPosition = savedInstanceState.getInt("selected_position");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate and onActivityCreated read back.
        outState.putInt("selected_position", selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.playlist_list_fragment,container, false);

        mPlaylistRecyclerView = (RecyclerView) view.findViewById(R.id.playlist_recycler_view);
        mPlaylistRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mPlaylistRecyclerView.setBackgroundColor(Color.WHITE);
        // An alpha of 127 out of 255 makes the white background about half transparent.
        mPlaylistRecyclerView.getBackground().setAlpha(127);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        mRewardCount = sharedPrefs.getInt("reward_count", 0);
        // After 20 rewards the ad container is emptied instead of loading a banner.
        if(mRewardCount >= 20){
            LinearLayout parent = (LinearLayout) view.findViewById(R.id.google_ad);
            if(parent != null){
                parent.removeAllViews();
            }
        }else {
            mAdview = (AdView) view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdview.loadAd(adRequest);
        }

        mSongButton = (Button) view.findViewById(R.id.song_list);
        mSongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                getActivity().finish();
            }
        });

        mVideoButton = (Button) view.findViewById(R.id.video_editor);
        mVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // The storage folders exist before the video screen starts, and finishing keeps
                // this screen off the back stack.
                makeDefaultStorageFolders();
                Intent intent = new Intent(getContext(), VideoPlaylistsActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        updateUI();

        return view;
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    //get the array for mPlaylist file paths in default vas directory
    private void loadPlaylistData(){
        mFilePaths = new ArrayList<>();

        createDefaultDir();                                                //make the playlist dir if missing

        // listFiles returns null when the folder is missing or unreadable; loadData treats null as
        // no playlists.
        mMusicPlaylistFiles = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/MusicPlaylists").listFiles();
    }

    //builds songs from the files in the given playlist folder
    private List<Song> loadSongData(String folderPath) {
        List<Song> loadPlaylistSongs = new ArrayList<>();
        Song song;

        mFolderSongs = new File(folderPath).listFiles();

        if(mFolderSongs != null){
            // The i = -1 pass is skipped by the guard, so each file in the folder becomes exactly
            // one Song.
            for (int i = -1; i < mFolderSongs.length; i++) {
                if(i != -1) {
                    song = new Song();
                    String currentFilePath = mFolderSongs[i].getAbsolutePath();
                    int duration = getDuration(currentFilePath);
                    // A file that is no media, or a subfolder, is no song.
                    if(duration < 0){
                        continue;
                    }

                    song.setPath(currentFilePath);
                    song.setDuration(duration);

                    String fileName = currentFilePath.substring(currentFilePath.lastIndexOf("/") + 1);
                    // This drops the last four characters, which assumes a dot and a three-letter
                    // extension, e.g. "track.mp3" becomes "track".
                    String title = fileName.substring(0, fileName.length() - 4);
                    song.setTitle(title);

                    loadPlaylistSongs.add(song);
                }
            }
        }
        else{
            loadPlaylistSongs = new ArrayList<>();
        }
        return loadPlaylistSongs;
    }

    //loads playlists from the playlist folders into the lab
    private void loadData() {
        Playlist playlist;
        String playlistPath, playlistName;

        mPlaylistLab = PlaylistLab.get(getActivity());
        mPlaylists = mPlaylistLab.getAllPlaylists();


        loadPlaylistData();

        if(mMusicPlaylistFiles != null) {
            int count = mMusicPlaylistFiles.length;

            // The folders are rebuilt only when the folder count differs from the lab size. Even
            // then, only paths the lab does not already hold are added, so rescanning never
            // duplicates a playlist.
            if (count != mPlaylists.size()) {
                for (int i = 0; count > i; i++) {
                    playlistPath = mMusicPlaylistFiles[i].getAbsolutePath();
                    List<Song> loadPlaylistSongs = loadSongData(playlistPath);
                    playlistName = getFileName(playlistPath);


                    playlist = new Playlist();
                    playlist.setPlaylistSongs(loadPlaylistSongs);
                    playlist.setFolderPath(playlistPath);
                    playlist.setPlaylistName(playlistName);

                    if(!mPlaylistLab.containsPlaylistPath(playlistPath)) {
                        PlaylistLab.get(getActivity()).addPlaylist(playlist);
                    }

                    Log.d("playlistname", "playlistname:" + playlistName);
                }
            }

            if ((count < mPlaylists.size()) && count != 0) {
                mPlaylists.remove(mPlaylists.size() - 1);
            }

            Log.d("playlistname", "playlistname:" + "count" + count);
            Log.d("playlistname", "playlistname:" + "size" + mPlaylists.size());

            // The list is re-read from the lab after the adds so that it includes the new
            // playlists.
            mPlaylists = mPlaylistLab.getAllPlaylists();

        }
        else{
            // With no readable playlist root the list is empty, and the adapter shows no rows.
            mPlaylists = new ArrayList<>();
        }
    }

    //menu item on called in fragment will be added to the toolbar
    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_song_playlist, menu);
        addDelete = menu.findItem(R.id.menu_item_new_playlist);              //add/delete toggle icon
    }

    //unique ID for playlist
    public static PlaylistListFragment newInstance(UUID ID){
        // The UUID is stored under ARG_PLAYLIST_ID in the fragment arguments.
        Bundle args = new Bundle();
        args.putSerializable(ARG_PLAYLIST_ID, ID);

        PlaylistListFragment fragment = new PlaylistListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public void deletePlaylistFolder(File playlistFolder){
        mMusicPlaylistFiles = playlistFolder.listFiles();
        // null when the folder is gone: there is nothing to delete in it.
        if(mMusicPlaylistFiles == null){
            return;
        }
        int count = mMusicPlaylistFiles.length;

        // Deletes only the files directly inside the folder; results of delete are not checked.
        for(int i = 0; i < count; i++){
            mMusicPlaylistFiles[i].delete();
        }
    }

    //logic for on item click method to delete mPlaylist or add them basically what happens when item selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case android.R.id.home:
                getActivity().finish();
                return super.onOptionsItemSelected(item);
            case R.id.menu_item_new_playlist:                                       //add/delete menu icon if statements
                if(delete) {
                    // Delete uses the last selected row, so a row must have been chosen by a long
                    // press or tap first.
                    Playlist playlist = mPlaylists.get(selectedPosition);
                    // The folder's files go first because File.delete removes only empty
                    // directories. Only direct children are deleted here.
                    deletePlaylistFolder(playlist.getPlaylistFolder());
                    playlist.getPlaylistFolder().delete();
                    mPlaylists.remove(playlist);
                    mAdapter.notifyDataSetChanged();
                    delete = false;
                    addDelete.setIcon(getResources().getDrawable(R.drawable.ic_menu_add));
                }else{
                    Playlist playlist = new Playlist();
                    // The empty playlist is stored before the naming screen opens, so that screen
                    // can look it up by id.
                    PlaylistLab.get(getActivity()).addPlaylist(playlist);
                    Intent intent = NamePlaylistActivity.newIntent(getActivity(), playlist.getId());
                    startActivity(intent);
                }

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

    private String getFileName(String value)  {
        return value.substring(value.lastIndexOf("/") + 1);
    }

    //creates the directory for the music playlists
    public void createDefaultDir() {
        File directory;

        String newFolder = "/VideoAudioEditor/MusicPlaylists";                                       //name of the folder to be created
        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();           //create the filepath for the file to be created
        directory = new File(extStorageDirectory + newFolder);                                       //set the filepath for the file to be created

         if(!directory.exists()){
             // mkdirs also makes /VideoAudioEditor when it is missing.
             directory.mkdirs();                                                                       //create directory with set file path
         }
    }

    private void updateUI() {
        mPlaylistLab = PlaylistLab.get(getActivity());
        mPlaylists = mPlaylistLab.getAllPlaylists();

        // freshStart is true only when onCreate got no saved state, so folders are rescanned
        // into the lab only on a fresh start, not after recreation.
        if(freshStart) {
            loadData();
        }

        // A new adapter is attached on every call, including each onResume, so names and deletions
        // made in other activities show up on return.
        mAdapter = null;

        if (mAdapter == null){
            mAdapter = new PlaylistAdapter(mPlaylists);
            mPlaylistRecyclerView.setAdapter(mAdapter);
        }else{
            mAdapter.notifyItemChanged(selectedPosition);
        }
    }

    public void unClickView(View v){
        if(v != null) {
            v.setBackgroundColor(Color.WHITE);
            v.getBackground().setAlpha(127);
            playlistTitle = (TextView)v.findViewById(R.id.list_item_playlist_title_text_view);
            playlistTitle.setTypeface(null, Typeface.NORMAL);
            playlistTitle.setTextColor(Color.BLACK);
        }
    }

    public void onClickView(View v){
        if(v != null) {
            v.setBackgroundColor(Color.BLUE);
            playlistTitle = (TextView)v.findViewById(R.id.list_item_playlist_title_text_view);
            playlistTitle.setTypeface(null, Typeface.BOLD);
            playlistTitle.setTextColor(Color.WHITE);
        }
    }

    //sets all playlists to unclicked
    public void setAllUnClickView(){
        // Rows whose playlist has no view yet are skipped.
        for(Playlist playlist : mPlaylists){
            if(playlist.getView() != null) {
                unClickView(playlist.getView());
            }
        }
    }

    /**
     * Returns the first playlist flagged active, or null when none is or the list is empty.
     */
    public Playlist findActivePlaylist(List<Playlist> playlists){
        Playlist playlist = null;

        for(Playlist p : playlists){
            if(p.getActivePlaylist()){
                playlist = p;
                break;
            }
        }
        return playlist;
    }

    //adapter for the playlist recycler view
    private class PlaylistAdapter extends RecyclerView.Adapter<PlaylistHolder> {
        private List<Playlist> mPlaylistList;

        public PlaylistAdapter(List<Playlist> playlist) {
            mPlaylistList = playlist;
        }

        @Override
        public PlaylistHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.playlist_list_item_playlist, parent, false);
            return new PlaylistHolder(view);
        }

        // works like a getView method but for RecyclerView
        @Override
        public void onBindViewHolder(PlaylistHolder holder, int position) {
            Playlist playlist = mPlaylistList.get(position);

            mPlaylists = mPlaylistLab.getAllPlaylists();
            // Outside delete mode the highlighted row follows the lab's active playlist and
            // overrides any position restored or clicked earlier; in delete mode the chosen row stays.
            activePlaylist = mPlaylistLab.getActivePlaylist(mPlaylists);

            if(activePlaylist != null && !delete) {
                selectedPosition = mPlaylistLab.getPlaylistPositon(activePlaylist);
            }

            if(selectedPosition == position){
                onClickView(holder.itemView);
                lastView = holder.itemView;
            }else{
                unClickView(holder.itemView);
            }

            // The playlist keeps its row view so setAllUnClickView can reset its highlight later;
            // recycled views may be shared.
            playlist.setView(holder.itemView);
            holder.bindPlaylist(playlist);
        }

        @Override
        public int getItemCount() {
            return mPlaylistList.size();
        }
    }

    //holder for playlist
    private class PlaylistHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView mTitleTextView;
        private Playlist mPlaylist;

        public PlaylistHolder(View itemView) {
            super(itemView);

            itemView.setLongClickable(true);                                            //needed for longclick in holder
            itemView.setOnClickListener(this);                                          //need to set this for recycler view
            itemView.setOnLongClickListener(this);                                      //need to set this for recycler view

            mTitleTextView = (TextView) itemView.findViewById(R.id.list_item_playlist_title_text_view);

        }

        public void bindPlaylist(Playlist playlist) {
            mPlaylist = playlist;

            mTitleTextView.setText(mPlaylist.getPlaylistName());
        }

        @Override
        public void onClick(View v) {                                                                                   //open playlist activity for selected playlist
            // selectedPosition of -1 means no row is highlighted yet, so there is no previous row
            // to clear.
            if(selectedPosition > -1) {
                unClickView(lastView);
            }

            // In delete mode a tap only selects the row that the delete menu action removes;
            // otherwise it opens that playlist's songs.
            if(delete){
                onClickView(v);
            }else {
                Playlist playlist = mPlaylists.get(getAdapterPosition());
                Intent intent = PlaylistSongListActivity.newIntent(getActivity(), playlist.getId());
                PlaylistListFragment.this.startActivity(intent);
            }

            selectedPosition = getAdapterPosition();
            lastView = v;
            count++;
        }

        @Override
        public boolean onLongClick(View v) {        //if statements to toggle add delete icon

            if(selectedPosition > -1) {              //if it isn't the first time clicked another song
                unClickView(lastView);
            }

            onClickView(v);

            selectedPosition = getAdapterPosition();

            // Each long press flips delete mode and swaps the toolbar icon to match.
            if(delete) {
                addDelete.setIcon(getResources().getDrawable(R.drawable.ic_menu_add));
                delete = false;
            }else {
                addDelete.setIcon(getResources().getDrawable(R.drawable.ic_menu_delete));
                delete = true;
            }

            lastView = v;
            return true;
        }
    }

    //make default directories for storage
    public void makeDefaultStorageFolders(){
        File parentDir, video, audio = null;

        String parent = "/VideoAudioEditor";                                                    //name of the folder to be created
        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();      //create the filepath for the file to be created
        parentDir =  new File(extStorageDirectory + parent);                                    //set the filepath for the file to be created

        // The parent is made first because mkdir does not create missing parents for Video and
        // Audio.
        if(!parentDir.exists()){
            parentDir.mkdir();                                                                    //create directory with set file path
        }

        video = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/Video");  //set the filepath for the file to be created

        if(!video.exists()){
            video.mkdir();                                                                       //create directory with set file path
        }

        audio = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/Audio");  //set the filepath for the file to be created

        if(!audio.exists()){
            audio.mkdir();                                                                       //create directory with set file path
        }
    }

    //retrieve duration of a song in seconds
    private int getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        File file = new File(path);

        String durationStr = null;
        try {
            retriever.setDataSource(getContext(), Uri.fromFile(file));
            durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (RuntimeException e) {
        }
        try {
            retriever.release();
        } catch (IOException e) {
        }
        // The metadata is in milliseconds and integer division truncates, e.g. "215432" gives 215
        // seconds. A file that cannot be read as media or has no duration metadata gives -1.
        if(durationStr == null){
            return -1;
        }
        int duration = Integer.valueOf(durationStr);
        return duration/1000;
    }
}
