/*
 * Shows videos in a two-column grid and switches between two lists: every video the MediaStore
 * reports, and the media files inside one folder passed in the arguments. onCreate reads the mode
 * and folder that newInstance stored. onCreateView wires the two toggle buttons, and init picks
 * the starting mode. Each mode loads a list into a field, hands it to a new VideoAdapterEdited,
 * then swaps in an empty list. The options menu adds a video by camera or, through a folder
 * picker, by screen recording. It also deletes the paths the adapter reports and then restarts
 * PickVideoActivity in the current mode.
 */
package young.editor.mediator.PhotoEditor;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import young.editor.mediator.R;
import young.editor.mediator.VideoEditor.PickVideoActivity;
import young.editor.mediator.VideoEditor.ScreenRecordActivity;
import young.editor.mediator.VideoEditor.Video;
import young.editor.mediator.VideoEditor.VideoAdapterEdited;
import young.editor.mediator.VideoPlaylists.PickVideoPlaylistActivity;

public class PickPhotoFragment extends Fragment {
    /**
     * Request code for the camera capture started by captureVideo; a RESULT_OK answer to it
     * reloads the gallery list.
     */
    private final int VIDEO_REQUEST = 100;
    /**
     * Second request code that onActivityResult treats the same way as VIDEO_REQUEST.
     */
    private final int VIDEO_GALLERY = 111;
    private static final String EXTRA_GALLERY_EDIT = "gallery_edit";
    private static final String EXTRA_VIDEOS_PATH = "videos_path";
    /**
     * Number of media-scan callbacks seen during deletion; the restart fires when it equals the
     * number of deleted paths.
     */
    private int count = 0;
    /**
     * Request code for the folder picker opened from the screen-record choice; its result carries
     * the folder for ScreenRecordActivity.
     */
    private static final int FOLDER_REQUEST_CODE = 1;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager recyclerViewLayoutManager;
    /**
     * Static so getMenu can hand the inflated options menu to code without a reference to this
     * fragment; it holds whichever instance inflated last.
     */
    public static Menu mDeleteMenu;
    Button mGalleryView, mEditedView;
    /**
     * Static and read by getFolderName; it keeps its last value when a later instance has no
     * folder path.
     */
    static String mVideoFolder;
    String mFolderPath, galleryOrEdit;
    File[] mEditedVideoFile;
    TextView changeVideoName;
    private String mSaveVideoFolder;
    /**
     * True after setGalleryView and false after setEditedView; the delete handler uses it to
     * restart in the same mode.
     */
    private boolean galleryView = true;
    ArrayList<Video> mArrayGalleryVideos = new ArrayList<>(), mArrayEditedVideos = new ArrayList<>();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Relies on the fragment being built by newInstance, since getArguments returns null when
        // no arguments were set.
        galleryOrEdit = (String) getArguments().getSerializable(EXTRA_GALLERY_EDIT);
        mFolderPath = (String) getArguments().getSerializable(EXTRA_VIDEOS_PATH);
    }

    public static PickPhotoFragment newInstance(String galleryEdit, String path) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_GALLERY_EDIT, galleryEdit);
        bundle.putSerializable(EXTRA_VIDEOS_PATH, path);
        PickPhotoFragment fragment = new PickPhotoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_pick_fragment, container, false);

        mGalleryView = (Button) view.findViewById(R.id.galleryVideoView);
        mGalleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Highlights the gallery button and dims the edited one; setGalleryView then
                // applies the same colours again.
                mEditedView.setBackgroundColor(getResources().getColor(R.color.DogerBlue));
                mGalleryView.setBackgroundColor(getResources().getColor(R.color.BlueButton));
                setGalleryView();
            }
        });

        mEditedView = (Button) view.findViewById(R.id.editedVideoView);
        if(mFolderPath != null){
            // Keeps only the last path segment as the button label, so a path ending in
            // /Movies/Clips gives Clips; with no slash, lastIndexOf is -1 and the whole path is
            // kept.
            mVideoFolder = mFolderPath.substring(mFolderPath.lastIndexOf("/")+1);
        }
        // When this instance has no folder path, the label is the folder name left by an earlier
        // instance, or null.
        mEditedView.setText(mVideoFolder);
        mEditedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEditedView();
            }
        });
        init(view);

        return view;
    }

    private void init(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerviewVideo);
        recyclerViewLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);

        // Only the exact string edit opens the folder list; null or any other value opens the
        // gallery.
        if(galleryOrEdit != null){
            if(galleryOrEdit.equals("edit")){
                setEditedView();
            } else {
                setGalleryView();
            }
        } else {
            setGalleryView();
        }
    }

    private void setEditedView(){
        // Fills mArrayEditedVideos as a side effect; the return value is not needed because the
        // field itself goes to the adapter.
        getEditedVideos();
        mEditedView.setBackgroundColor(getResources().getColor(R.color.BlueButton));
        mGalleryView.setBackgroundColor(getResources().getColor(R.color.DogerBlue));
        VideoAdapterEdited adapter = new VideoAdapterEdited(getContext(), mArrayEditedVideos, getActivity(), "edit");
        recyclerView.setAdapter(adapter);
        galleryView = false;
        // The list just passed to the adapter stays with it, and replacing the field makes the
        // next getEditedVideos call start empty instead of appending duplicates.
        mArrayEditedVideos = new ArrayList<>();
    }
    /**
     * Returns the sync frame closest to the given second after scaling to microseconds, so 3 s
     * becomes 3000000; getEditedVideos asks only for second 0.
     */
    private Bitmap createThumbnailAtTime(String filePath, int timeInSeconds){
        MediaMetadataRetriever mMMR = new MediaMetadataRetriever();
        mMMR.setDataSource(filePath);
        //api time unit is microseconds
        return mMMR.getFrameAtTime(timeInSeconds*1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }
    private void setGalleryView(){
        mEditedView.setBackgroundColor(getResources().getColor(R.color.DogerBlue));
        mGalleryView.setBackgroundColor(getResources().getColor(R.color.BlueButton));
        // getGalleryVideos appends to mArrayGalleryVideos and returns that same list, which is why
        // the field is emptied after the adapter receives it.
        mArrayGalleryVideos = getGalleryVideos();
        VideoAdapterEdited adapter = new VideoAdapterEdited(getContext(), mArrayGalleryVideos, getActivity(), "gallery");
        recyclerView.setAdapter(adapter);
        galleryView = true;
        mArrayGalleryVideos = new ArrayList<>();
    }

    /**
     * Returns the static folder label set in onCreateView, or null if no instance has had a folder
     * path.
     */
    public static String getFolderName(){
        return mVideoFolder;
    }

    private ArrayList<Video> getGalleryVideos(){
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Thumbnails.DATA
        };
        // There is no selection or sort order, so every video row the MediaStore holds is read, in
        // the provider's order.
        Cursor cursor = getContext().getContentResolver().query(uri, projection, null, null, null);
        int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        int column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        int column_id = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
        int column_video_thumb = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA);
        // Only the file path and thumbnail column are kept per row, and each entry starts
        // unselected.
        while (cursor.moveToNext()) {
            String absolutePathOfImage = cursor.getString(column_index_data);

            Video video = new Video();
            video.setBoolean_selected(false);
            video.setStr_path(absolutePathOfImage);
            video.setStr_thumb(cursor.getString(column_video_thumb));

            mArrayGalleryVideos.add(video);

        }
        return mArrayGalleryVideos;
    }
    private ArrayList<Video> getEditedVideos(){
        // Without a folder path nothing is listed, and the current, possibly empty, list is
        // returned.
        if(mFolderPath != null){
            File directory = new File(mFolderPath);
            // listFiles returns null when the path is not a readable directory; the null check
            // below turns that into an empty result.
            mEditedVideoFile = directory.listFiles();

            MediaMetadataRetriever mmr = new MediaMetadataRetriever();

            if(mEditedVideoFile != null){
                for(int i=0; i < mEditedVideoFile.length;i++){
                    String absolutePathVideo = mEditedVideoFile[i].getPath();
                    File f = new File (absolutePathVideo);
                    // Zero-length files are deleted from disk instead of being shown.
                    if(f.length() != 0){
                        // A subfolder or a file that is no media cannot be read: it is skipped.
                        try {
                            mmr.setDataSource(absolutePathVideo);
                        } catch (RuntimeException e) {
                            continue;
                        }
                        // A file whose first frame cannot be extracted is also deleted, so
                        // building this list removes broken recordings from the folder.
                        Bitmap bmThumb = createThumbnailAtTime(absolutePathVideo, 0);
                        if( bmThumb == null){
                            f.delete();
                        } else {
                            Video video = new Video();
                            video.setBoolean_selected(false);
                            video.setStr_path(absolutePathVideo);
                            video.setBit_thumb(bmThumb);
                            mArrayEditedVideos.add(video);
                        }
                    } else {
                        f.delete();
                    }

                }

            }

        }
        return mArrayEditedVideos;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater){
        super.onCreateOptionsMenu(menu, menuInflater);
        // Saved before inflating, so getMenu returns the same menu that the add and delete items
        // are inflated into.
        mDeleteMenu = menu;
        menuInflater.inflate(R.menu.add_video, mDeleteMenu);
    }

    public static Menu getMenu(){
        return mDeleteMenu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final ArrayList<String> mListDeletePaths;
        switch (item.getItemId()) {
            case R.id.menu_item_add_video:
                // From Lollipop on, the camera-or-screen dialog is offered; older versions go
                // straight to camera capture.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    screenOrCameraDialog();
                } else {
                    captureVideo();
                }

                return super.onOptionsItemSelected(item);

            case R.id.menu_item_delete_video:
                // Each deleted path is both broadcast and scanned so MediaStore drops it before
                // the list reloads. Every scan callback adds one to count, and once it matches
                // the list size the activity is restarted in the current mode.
                mListDeletePaths = VideoAdapterEdited.deletePath();
                // A null result from the adapter means nothing is deleted and no restart happens.
                if(mListDeletePaths != null){
                    for (String path : mListDeletePaths){
                        File file = new File(path);
                        file.delete();
                        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                        MediaScannerConnection.scanFile(getContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                count++;
                                // Scans complete asynchronously, so the restart waits for the last
                                // one; with three paths it runs on the third callback, provided
                                // count started at zero.
                                if(mListDeletePaths.size() == count){
                                    // Both branches replace this activity with a new
                                    // PickVideoActivity carrying the same folder path, in gallery
                                    // or edit mode.
                                    if(galleryView){
                                        getActivity().finish();
                                        Intent intent = PickVideoActivity.newIntent(getContext(), "gallery", mFolderPath);
                                        startActivity(intent);
                                        getActivity().finish();
                                    } else  {
                                        Intent intent = PickVideoActivity.newIntent(getContext(), "edit", mFolderPath);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }

                                }
                            }
                        });
                    }

                }

            return super.onOptionsItemSelected(item);

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A finished camera capture or gallery pick reloads the gallery list so it includes the
        // new video.
        if ((requestCode == VIDEO_REQUEST || requestCode == VIDEO_GALLERY) && resultCode == AppCompatActivity.RESULT_OK) {
            setGalleryView();
        }
        // Only the data null check guards this branch; resultCode is not examined.
        if (FOLDER_REQUEST_CODE == requestCode){
            if(data != null) {
                // The picker returns the chosen folder under this key, which is passed to
                // ScreenRecordActivity before this activity finishes.
                mSaveVideoFolder = data.getStringExtra("saved_video_folder");
                Intent intent = ScreenRecordActivity.newIntent(getContext(), mSaveVideoFolder);
                startActivity(intent);
                getActivity().finish();
            }
        }
    }

    public void captureVideo(){
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Quality 1 asks the camera app for high quality.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, VIDEO_REQUEST);
    }

    public void screenOrCameraDialog() {

        // The positive button records with the camera; the negative one opens the playlist picker,
        // whose folder result onActivityResult handles.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setTitle("Select your answer.");
        alertDialog.setMessage("Would You Like To Record Camera or Screen?");

        alertDialog.setPositiveButton("Camera Record", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                captureVideo();
            }
        });

        alertDialog.setNegativeButton("Screen Record", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getContext(), PickVideoPlaylistActivity.class);
                startActivityForResult(intent, FOLDER_REQUEST_CODE);
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }
}
