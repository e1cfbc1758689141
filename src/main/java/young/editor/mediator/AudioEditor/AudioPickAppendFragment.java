/*
 * Lets the user pick two audio files from a list and builds the arguments that join them, which a
 * progress screen then receives. The list shows either every song SongLab returns (gallery mode)
 * or the media files of one folder under VideoAudioEditor/Audio (edit mode). Switching mode builds
 * a new adapter and clears both picks. Row taps fill two slots whose positions and paths live in
 * fragment fields, and the append menu item acts only while twoSelectedViews is set. It then opens
 * a folder picker whose result sets filePrefix, shows a name dialog, and on submit appendAudio
 * builds the destination, total duration and concat arguments that are passed on as extras.
 */
package young.editor.mediator.AudioEditor;

import android.content.Context;
import android.content.DialogInterface;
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
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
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
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import young.editor.mediator.Music.Song;
import young.editor.mediator.Music.SongLab;
import young.editor.mediator.R;

public class AudioPickAppendFragment extends Fragment {

    /**
     * Argument keys; newInstance writes them and onCreate reads them back, so the fragment must be
     * created through newInstance.
     */
    private static final String ARG_AUDIO_FOLDER = "audio_folder";
    private static final String ARG_GALLERY_EDIT = "gallery_edit";

    private SongAdapter mAdapter;
    private RecyclerView mPlaylistSongRecyclerView;
    private Button mGalleryButton;
    private Button mEditButton;
    /**
     * True while the list shows SongLab's songs; the two mode buttons check it so tapping the
     * current mode does nothing.
     */
    boolean galleryView = false;

    //Arguments
    private String audioFolder;
    /**
     * Either "edit" to open on the folder listing, or anything else to open on the gallery.
     */
    private String galleryOrEditView;

    //Ads
    AdView mAdview;

    /**
     * Read from default shared preferences under "reward_count"; at 20 or more the ad area is
     * emptied instead of loaded.
     */
    private int mRewardCount;

    private List<Song> mSongs = new ArrayList<>();

    /**
     * Adapter positions of the two picks, with -1 meaning the slot is empty; every mode switch
     * resets both.
     */
    int firstPosition = -1;
    int secondPostion = -1;

    /**
     * Row views of the two picks, kept so that unpicking can restore their colours.
     */
    private View firstView;
    private View secondView;

    private int mViewsSelected = 0;

    /**
     * Gates the append menu action; the tap handler sets it when a slot fills while the other is
     * full and clears it on any unpick.
     */
    private boolean twoSelectedViews = false;

    SongLab mSongLab;

    TextView songTitle;

    int selectedPosition = -1;

    /**
     * Paths of the picked files, read from mSongs when a slot fills and used by appendAudio.
     */
    String mFirstAudioPath;
    String mSecondAudioPath;

    private static final int FOLDER_REQUEST_CODE = 1;
    /**
     * Holds the folder returned by the picker, then the folder plus the typed name once the dialog
     * is submitted.
     */
    String filePrefix;

    /**
     * Built by appendAudio and handed to ProgressBarAppendAudio as the "command", "destination"
     * and "duration" extras.
     */
    String[] command;
    File dest;
    int duration;

    //EXTRA
    static MediaPlayer mp = new MediaPlayer();
    int count = 0;
    String original_path;

    private File[] mFolderSongs;

    View lastView;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setHasOptionsMenu( true );

        mSongLab = SongLab.get( getActivity() );
        mSongs = mSongLab.getAllSongs();

        MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");

        // The arguments are stored as Serializable strings by newInstance, hence the casts.
        audioFolder = (String) getArguments().getSerializable(ARG_AUDIO_FOLDER);
        galleryOrEditView = (String) getArguments().getSerializable(ARG_GALLERY_EDIT);
    }

    public static AudioPickAppendFragment newInstance(String audioFolder, String galleryEdit) {

        Bundle args = new Bundle();

        args.putSerializable(ARG_AUDIO_FOLDER, audioFolder);
        args.putSerializable(ARG_GALLERY_EDIT, galleryEdit);
        AudioPickAppendFragment fragment = new AudioPickAppendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View view = inflater.inflate( R.layout.playlist_pick_song_fragment, container, false );

        mPlaylistSongRecyclerView = (RecyclerView) view.findViewById( R.id.pick_song_recycler_view );
        mPlaylistSongRecyclerView.setLayoutManager( new LinearLayoutManager( getActivity() ) );
        mPlaylistSongRecyclerView.setBackgroundColor(Color.WHITE);

        // Half alpha on the white background; unClickView uses the same white at 127 so unpicked
        // rows match the list.
        mPlaylistSongRecyclerView.getBackground().setAlpha(127);

        Context context = getContext();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        mRewardCount = pref.getInt("reward_count", 0);

        // With 20 or more rewards the ad container is emptied and no request is made; otherwise
        // the AdView loads a fresh request.
        if (mRewardCount >= 20) {
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.google_ad);
            if(layout != null) layout.removeAllViews();
        }
        else {
            mAdview = (AdView) view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdview.loadAd(adRequest);
        }

        mGalleryButton = (Button) view.findViewById(R.id.galleryAudioView);
        mEditButton = (Button) view.findViewById(R.id.editAudioView);

        mGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!galleryView) setGalleryView();
            }
        });

        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(galleryView) setEditView();
            }
        });

        // Picks the first mode from the argument; both mode setters need the buttons found above,
        // so this runs after them.
        if(galleryOrEditView.equals("edit")) setEditView();
        else setGalleryView();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setGalleryView(){
        // Clearing the slot fields here and building a new adapter means any earlier picks are
        // unhighlighted and the append action is off until two rows are tapped again.
        selectedPosition = -1;
        mAdapter = null;
        firstPosition = -1;
        secondPostion = -1;
        twoSelectedViews = false;

        mEditButton.setBackgroundColor(getResources().getColor(R.color.DogerBlue));
        mGalleryButton.setBackgroundColor(getResources().getColor(R.color.BlueButton));
        galleryView = true;
        mSongLab = SongLab.get(getActivity());

        mSongs = mSongLab.getAllSongs();

        if ( mAdapter == null ) {
            mAdapter = new SongAdapter( mSongs );
            mPlaylistSongRecyclerView.setAdapter( mAdapter );
        }
        else {
            mAdapter.notifyItemChanged( selectedPosition );
        }
    }

    private void setEditView(){
        selectedPosition = -1;
        mAdapter = null;
        firstPosition = -1;
        secondPostion = -1;
        twoSelectedViews = false;

        mEditButton.setBackgroundColor(getResources().getColor(R.color.BlueButton));
        mGalleryButton.setBackgroundColor(getResources().getColor(R.color.DogerBlue));
        // The edit button shows the folder's last path segment, for example "Rock" for
        // ".../Audio/Rock"; with no slash the whole string is shown.
        mEditButton.setText(audioFolder.substring(audioFolder.lastIndexOf("/") + 1));
        galleryView = false;

        mSongs = loadData();

        if ( mAdapter == null ) {
            mAdapter = new SongAdapter( mSongs );
            mPlaylistSongRecyclerView.setAdapter( mAdapter );
        }
        else {
            mAdapter.notifyItemChanged( selectedPosition );
        }
    }

    /**
     * Lists the edit-mode folder, which is always looked up under external storage's
     * VideoAudioEditor/Audio by the last segment of audioFolder. A missing directory makes
     * listFiles return null, so an empty list is returned.
     */
    private List<Song> loadData(){

        List<Song> songs = new ArrayList<>();

        String folderTitle = audioFolder.substring(audioFolder.lastIndexOf("/") + 1);
        File directory = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/Audio/" + folderTitle);

        mFolderSongs = directory.listFiles();

        String audioPath;
        int audioDuration;

        if (mFolderSongs != null) {
            // The pass at index -1 is skipped, so every array entry from index 0 is read.
            for (int i = -1; i < mFolderSongs.length; i++) {

               if(i == -1) continue;

                Song song = new Song();

                audioPath = mFolderSongs[i].getAbsolutePath();

                // Every entry in the folder is read for media metadata; one without a duration (a
                // subfolder or a file that is no media) is skipped.
                audioDuration = getDuration(audioPath);
                if (audioDuration < 0) continue;

                song.setPath(audioPath);
                song.setDuration(audioDuration);
                // The title is the file name after the last slash, for example "b.mp3" for
                // "/sdcard/a/b.mp3".
                song.setTitle(audioPath.substring(audioPath.lastIndexOf("/")+1));
                songs.add(song);

            }
        }
        return songs;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch ( item.getItemId() ) {
            case R.id.append:
                // With fewer than two picks the item falls through to the superclass and nothing
                // is shown.
                if(twoSelectedViews){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    LinearLayout buttons_layout = new LinearLayout(getContext());
                    buttons_layout.setOrientation(LinearLayout.VERTICAL);
                    final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    lp.setMargins(50, 0, 50, 100);

                    final EditText input = new EditText(getContext());
                    input.setLayoutParams(lp);
                    input.setGravity(Gravity.START | Gravity.TOP);
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

                    buttons_layout.addView(input, lp);
                    builder.setMessage(R.string.set_audio_name);


                    builder.setMessage(R.string.change_audio_name);
                    builder.setView(buttons_layout);

                    // The folder picker opens at the same time as the dialog is built; its result
                    // reaches onActivityResult and sets filePrefix before the user submits the
                    // name.
                    Intent goToPickFolder = new Intent(getContext(), PickAudioFolderActivity.class);
                    startActivityForResult(goToPickFolder, FOLDER_REQUEST_CODE);
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With no folder picked (the picker was left with Back) nothing is made.
                            if (filePrefix == null) return;

                            // The typed name is joined to the picked folder, for example "Mix"
                            // with folder "Rock" gives "Rock/Mix", which appendAudio turns into a
                            // file path.
                            filePrefix = filePrefix + "/" + input.getText().toString();

                            appendAudio(filePrefix);
                            Intent saveProgress = new Intent(getContext(), ProgressBarAppendAudio.class);
                            saveProgress.putExtra("duration", duration);
                            saveProgress.putExtra("command", command);
                            saveProgress.putExtra("destination", dest.getAbsolutePath());
                            // The progress screen is started before this activity finishes, so the
                            // join carries on there with the extras set by appendAudio.
                            startActivity(saveProgress);
                            getActivity().finish();
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
                return super.onOptionsItemSelected( item );
            default:
                return super.onOptionsItemSelected( item );
        }
    }

    private void appendAudio(String filePrefix){

        // Output always goes under external storage's VideoAudioEditor/Audio, created with its
        // parents if absent.
        File audioFolder = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/Audio");

        if(!audioFolder.exists()) audioFolder.mkdirs();

        this.filePrefix = filePrefix;

        // For the prefix "Rock/Mix" this gives ".../VideoAudioEditor/Audio/Rock/Mix.mp3".
        dest = new File(audioFolder, this.filePrefix + ".mp3");
        File first = new File( mFirstAudioPath);
        File second = new File( mSecondAudioPath );

        // Duration is the sum of the two whole-second durations, for example 125 s plus 61 s gives
        // 186. A file without a duration contributes -1.
        duration = getDuration(mFirstAudioPath) + getDuration(mSecondAudioPath);

        // These are ffmpeg-style arguments: two inputs, and a concat filter taking stream 0 of
        // each with n=2 segments, no video and one audio stream, mapped into the destination file.
        command = new String[] {"-i", first.getAbsolutePath(), "-i", second.getAbsolutePath(), "-filter_complex", "[0:0] [1:0]concat=n=2:v=0:a=1[out]", "-map", "[out]", dest.getAbsolutePath()};
    }

    /**
     * Returns the media duration in whole seconds, or -1 when the retriever cannot open the file
     * or reports no duration. Failures of setDataSource are caught so that directory entries can
     * be probed freely.
     */
    private int getDuration(String path){
        long timeInMilliSec;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        File file = new File( path );
        Uri uri = Uri.fromFile(file);
        String time = null;
        try {
            mediaMetadataRetriever.setDataSource(getContext(), uri);
            time =  mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION );
        } catch (RuntimeException e) {
        }
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
        }
        // The retriever reports duration in milliseconds as a decimal string; none gives -1.
        if (time == null) return -1;
        timeInMilliSec = Integer.valueOf(time);
        // Integer division drops the fraction, for example "125400" ms gives 125.
        return (int)(timeInMilliSec/1000);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.append, menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch ( requestCode ) {
            //For Selecting Folder
            case FOLDER_REQUEST_CODE:
                // Only the picker's request is handled and the result code is not checked. Null
                // data, as from Back, leaves filePrefix unchanged.
                if(data != null) {
                    filePrefix = data.getStringExtra("saved_audio_folder");
                }
        }
    }

    private class SongAdapter extends RecyclerView.Adapter<SongHolder> {

        private List<Song> mSongs;

        public SongAdapter( List<Song> songs ) {
            mSongs = songs;
        }

        @Override
        public SongHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
            LayoutInflater layoutInflater = LayoutInflater.from( getActivity() );
            View view = layoutInflater.inflate( R.layout.playlist_list_item_playlistsong, parent, false );
            return new SongHolder( view );
        }

        @Override
        public void onBindViewHolder( SongHolder holder, int position ) {
            Song song = mSongs.get( position );
            if(selectedPosition == position){
                onClickView(holder.itemView);
            }
            else unClickView(holder.itemView);

            song.setView(holder.itemView);

            holder.bindSong( song );
        }

        @Override
        public int getItemCount() {
            return mSongs.size();
        }
    }

    private class SongHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Song mSong;
        private TextView mTitleTextView;

        public SongHolder(View itemView ) {
            super( itemView );

            itemView.setOnClickListener( this );

            mTitleTextView = (TextView) itemView.findViewById( R.id.list_item_playlistsong_title_text_view );

        }

        public void bindSong( Song song ) {

            mSong = song;
            mTitleTextView.setText(mSong.getTitle());

        }

        @Override
        public void onClick( View v ) {

            // Selection rules: the first slot fills when it is empty and the row is not the second
            // pick; the second fills when it is empty and the row differs from the first; tapping
            // a picked row empties its slot. twoSelectedViews becomes true when a slot fills
            // while the other one is full, and the other branches set it false.
            if(firstPosition == -1 && secondPostion != getAdapterPosition()){
                twoSelectedViews = secondPostion != -1;
                mViewsSelected++;
                firstView = v;
                firstPosition = getAdapterPosition();
                // The path is read from the outer fragment's mSongs, which is the list shown in
                // the current mode.
                mFirstAudioPath = mSongs.get(firstPosition).getPath();
                Toast.makeText(getContext(), "First Video Picked", Toast.LENGTH_SHORT).show();
                onClickView(v);
            }
            else if(firstPosition != getAdapterPosition() && secondPostion == -1){
                twoSelectedViews = true;
                mViewsSelected++;
                secondView = v;
                onClickView(v);
                secondPostion = getAdapterPosition();
                Toast.makeText(getContext(), "Second Audio Picked", Toast.LENGTH_SHORT).show();

                // Both paths are refreshed here, so appendAudio always uses the paths of the rows
                // currently in the two slots.
                mFirstAudioPath = mSongs.get(firstPosition).getPath();
                mSecondAudioPath = mSongs.get(secondPostion).getPath();
                Log.d(mFirstAudioPath, "ok1");
                Log.d(mSecondAudioPath, "ok2");

            }
            else if(firstPosition == getAdapterPosition()){
                twoSelectedViews = false;
                mViewsSelected--;
                Toast.makeText(getContext(), "First Audio Unpicked", Toast.LENGTH_SHORT).show();
                firstPosition = -1;
                unClickView(firstView);
            }
            else if(secondPostion == getAdapterPosition()){
                twoSelectedViews = false;
                secondPostion = -1;
                mViewsSelected--;
                Toast.makeText(getContext(), "Second Audio Unpicked", Toast.LENGTH_SHORT).show();
                unClickView(secondView);

            }
        }
    }

    /**
     * Restores the unpicked look: half-transparent white row with a normal black title; null views
     * are ignored.
     */
    public void unClickView(View v){

        if(v != null) {

            v.setBackgroundColor(Color.WHITE);
            v.getBackground().setAlpha(127);

            songTitle = (TextView) v.findViewById(R.id.list_item_playlistsong_title_text_view);
            songTitle.setTypeface(null, Typeface.NORMAL);
            songTitle.setTextColor(Color.BLACK);
        }
    }

    /**
     * Marks a picked row with a blue background and a bold white title; null views are ignored.
     */
    public void onClickView(View v){

        if(v != null) {

            v.setBackgroundColor(Color.BLUE);
            songTitle = (TextView) v.findViewById(R.id.list_item_playlistsong_title_text_view);
            songTitle.setTypeface(null, Typeface.BOLD);
            songTitle.setTextColor(Color.WHITE);
        }
    }
}
