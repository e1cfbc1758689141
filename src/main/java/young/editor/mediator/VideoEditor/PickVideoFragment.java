/*
 * Shows videos in a two-column grid, in one of two modes toggled by two buttons: every video the
 * MediaStore reports (gallery), or the files in one folder (edited). The galleryView flag
 * remembers the mode so a delete can relaunch PickVideoActivity in the same mode. The options menu
 * can record a new video, by camera or (from Lollipop on) by screen recording into a folder picked
 * in PickVideoPlaylistActivity. It can also delete the paths selected in VideoAdapterEdited,
 * relaunching only after every deleted file has been rescanned. The folder name and the menu are
 * kept in static fields and read through static getters.
 */
package young.editor.mediator.VideoEditor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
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
import young.editor.mediator.VideoPlaylists.PickVideoPlaylistActivity;

public class PickVideoFragment extends Fragment {

    Button mGalleryView;
    Button mEditedView;
    File[] mEditedVideoFile;
    /**
     * Last path segment of the folder. Being static, it keeps an earlier instance's value when a
     * later instance gets no folder path.
     */
    static String mVideoFolder;
    ArrayList<Video> mArrayGalleryVideos;
    ArrayList<Video> mArrayEditedVideos;
    TextView changeVideoName;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager recyclerViewLayoutManager;
    /**
     * onActivityResult treats VIDEO_REQUEST and VIDEO_GALLERY the same way.
     */
    private final int VIDEO_REQUEST = 100;
    private final int VIDEO_GALLERY = 111;
    /**
     * Counts finished media scans during a delete; the relaunch waits until it equals the number
     * of deleted paths.
     */
    private int count = 0;
    /**
     * True while the gallery list is shown; chooses the mode for the relaunch after a delete.
     */
    private boolean galleryView = true;
    private static final String EXTRA_GALLERY_EDIT = "gallery_edit";
    private static final String EXTRA_VIDEOS_PATH = "videos_path";
    private static final int FOLDER_REQUEST_CODE = 1;
    private String mSaveVideoFolder;
    String galleryOrEdit;
    public static Menu mDeleteMenu;
    String mFolderPath;


    /**
     * Both lists exist before any loader appends to them.
     */
    public PickVideoFragment() {
        // Required empty public constructor
        mArrayGalleryVideos = new ArrayList<>();
        mArrayEditedVideos = new ArrayList<>();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Either value may be null; init then falls back to the gallery, and the edited button
        // keeps the static folder name.
        galleryOrEdit = (String) getArguments().getSerializable(EXTRA_GALLERY_EDIT);
        mFolderPath = (String) getArguments().getSerializable(EXTRA_VIDEOS_PATH);
    }

    public static PickVideoFragment newInstance(String galleryEdit, String videosPath) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_GALLERY_EDIT, galleryEdit);
        args.putSerializable(EXTRA_VIDEOS_PATH, videosPath);
        PickVideoFragment fragment = new PickVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

        View view = layoutInflater.inflate(R.layout.video_pick_fragment, container, false);
        mGalleryView = (Button) view.findViewById(R.id.galleryVideoView);
        mGalleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditedView.setBackgroundColor(
                        getResources().getColor(R.color.DogerBlue));
                mGalleryView.setBackgroundColor(
                        getResources().getColor(R.color.BlueButton));
                setGalleryView();
            }
        });
        mEditedView = (Button) view.findViewById(R.id.editedVideoView);
        if (mFolderPath != null) {
            // For example, "/sdcard/Movies/Edited" gives "Edited"; a path with no slash gives -1 +
            // 1 = 0, so the whole string is used.
            int startIndex = mFolderPath.lastIndexOf("/") + 1;
            mVideoFolder = mFolderPath.substring(startIndex);
        }
        mEditedView.setText(mVideoFolder);
        mEditedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditedView();
            }
        });

        // Must follow the lookups of both buttons, because either view setter colours both of
        // them.
        init(view);


        return view;

    }

    private void init(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerviewVideo);
        recyclerViewLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        // Only the exact string "edit" opens the edited list; any other value, or null, opens the
        // gallery.
        if (galleryOrEdit != null) {
            if (galleryOrEdit.equals("edit"))
                setEditedView();
            else
                setGalleryView();
        } else
            setGalleryView();
    }


    /**
     * The adapter gets the filled list, and the field is then replaced by an empty one, so the
     * next switch does not append duplicates to the list the adapter holds.
     */
    private void setEditedView() {
        getEditedVideos();
        mEditedView.setBackgroundColor(
                getResources().getColor(R.color.BlueButton));
        mGalleryView.setBackgroundColor(
                getResources().getColor(R.color.DogerBlue));
        VideoAdapterEdited obj_adapter = new VideoAdapterEdited(getContext(), mArrayEditedVideos, getActivity(), "edit");
        recyclerView.setAdapter(obj_adapter);
        galleryView = false;
        mArrayEditedVideos = new ArrayList<>();
    }

    /**
     * The seconds are multiplied into microseconds as an int, so only values up to 2147 fit; the
     * callers here pass 0. OPTION_CLOSEST_SYNC returns the nearest sync frame, and the result is
     * null when no frame can be read.
     */
    private Bitmap createThumbnailAtTime(String filePath, int timeInSeconds) {
        MediaMetadataRetriever mMMR = new MediaMetadataRetriever();
        mMMR.setDataSource(filePath);
        //api time unit is microseconds
        return mMMR.getFrameAtTime(timeInSeconds * 1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    private void setGalleryView() {
        mEditedView.setBackgroundColor(
                getResources().getColor(R.color.DogerBlue));
        mGalleryView.setBackgroundColor(
                getResources().getColor(R.color.BlueButton));
        // Same pattern as setEditedView: the field is filled, handed to the adapter, then reset to
        // a fresh list.
        mArrayGalleryVideos = getGalleryVideos();
        VideoAdapterEdited obj_adapter = new VideoAdapterEdited(getContext(), mArrayGalleryVideos, getActivity(), "gallery");
        recyclerView.setAdapter(obj_adapter);
        galleryView = true;
        mArrayGalleryVideos = new ArrayList<>();
    }


    public static String getFolderName() {
        return mVideoFolder;
    }


    /**
     * Queries every external video with no filter or sort order. Each row becomes an unselected
     * Video with its file path and the value of the thumbnail column. Rows are appended to the
     * field, which the caller resets afterwards.
     */
    private ArrayList<Video> getGalleryVideos() {
        Video obj_model;

        Uri uri;
        Cursor cursor;
        int column_index_data, column_index_folder_name, column_index_id, thum;
        String absolutePathOfImage;
        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.MediaColumns.DATA,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media._ID, MediaStore.Video.Thumbnails.DATA};

        cursor = getContext().getContentResolver().query(uri, projection, null,
                null, null);

        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        column_index_folder_name = cursor
                .getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        column_index_id = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
        thum = cursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA);


        while (cursor.moveToNext()) {
            absolutePathOfImage = cursor.getString(column_index_data);

            obj_model = new Video();
            obj_model.setBoolean_selected(false);
            obj_model.setStr_path(absolutePathOfImage);
            obj_model.setStr_thumb(cursor.getString(thum));

            mArrayGalleryVideos.add(obj_model);

        }
        return mArrayGalleryVideos;
    }

    /**
     * listFiles returns null when the path is not a readable directory, so a bad folder path
     * leaves the list empty. Entries are visited in the order listFiles returns them.
     */
    private ArrayList<Video> getEditedVideos() {
        Video obj_model;
        if (mFolderPath != null) {
            final File mediaStorageDir = new File(mFolderPath);
            mEditedVideoFile = mediaStorageDir.listFiles();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            if (mEditedVideoFile != null) {
                for (int i = 0; i < mEditedVideoFile.length; i++) {
                    String path = mEditedVideoFile[i].getPath();
                    Bitmap b;
                    File f = new File(path);
                    // Zero-length files are deleted without any attempt to read them.
                    if (f.length() != 0) {
                        // A subfolder or a file that is no media cannot be read: it is skipped.
                        try {
                            retriever.setDataSource(path);
                        } catch (RuntimeException e) {
                            continue;
                        }
                        // Opens a second retriever on the path; the probe above only decides
                        // whether the file is readable.
                        b = createThumbnailAtTime(path, 0);
                        // files without a readable frame are discarded
                        if (b == null) {
                            f.delete();
                        } else {
                            obj_model = new Video();
                            obj_model.setBoolean_selected(false);
                            obj_model.setStr_path(path);
                            obj_model.setBit_thumb(b);
                            mArrayEditedVideos.add(obj_model);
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Kept in a static field so other code can reach this menu through getMenu.
        mDeleteMenu = menu;
        inflater.inflate(R.menu.add_video, mDeleteMenu);

    }

    public static Menu getMenu() {
        return mDeleteMenu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case R.id.menu_item_add_video:

                // The camera-or-screen choice is offered only from Lollipop on; older versions go
                // straight to camera capture.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    screenOrCameraDialog();
                } else
                    captureVideo();
                return super.onOptionsItemSelected(menuItem);
            case R.id.menu_item_delete_video:
                // The paths selected in the adapter; null means there is nothing to delete.
                ArrayList<String> mListDeletePaths = VideoAdapterEdited.deletePath();

                if (mListDeletePaths != null) {
                    for (final String paths : mListDeletePaths) {
                        final File file = new File(paths);
                        file.delete();
                        // The file is deleted and then rescanned, so the media store drops its
                        // entry; only the scanFile callback counts toward the relaunch.
                        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(new File(paths))));
                        MediaScannerConnection.scanFile(getContext(), new String[]{
                                file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(String path, Uri uri) {

                                // With three paths, the third completed scan relaunches
                                // PickVideoActivity in the current mode and folder, so both lists
                                // are rebuilt from disk.
                                count++;
                                if (mListDeletePaths.size() == count) {
                                    if (galleryView) {
                                        getActivity().finish();
                                        Intent intent = PickVideoActivity.
                                                newIntent(getContext(), "gallery", mFolderPath);
                                        startActivity(intent);
                                        getActivity().finish();
                                    } else {
                                        Intent intent = PickVideoActivity.
                                                newIntent(getContext(), "edit", mFolderPath);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                }

                            }
                        });

                    }

                }
                return super.onOptionsItemSelected(menuItem);
            default:
                return super.onOptionsItemSelected(menuItem);
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A successful camera capture reloads the gallery so the new video shows up.
        if ((requestCode == VIDEO_REQUEST || requestCode == VIDEO_GALLERY) && resultCode == Activity.RESULT_OK) {
            setGalleryView();
        }

        // PickVideoPlaylistActivity returns the chosen folder under "saved_video_folder", and
        // screen recording starts into it. resultCode is not checked here.
        if (FOLDER_REQUEST_CODE == requestCode && data != null) {
            mSaveVideoFolder = data.getStringExtra("saved_video_folder");
            // The chosen folder becomes the target of ScreenRecordActivity, and this screen
            // closes.
            Intent intent = ScreenRecordActivity.newIntent(getContext(), mSaveVideoFolder);
            startActivity(intent);
            getActivity().finish();
        }
    }


    public void captureVideo() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // A quality value of 1 asks the camera app for high quality; the result returns to
        // onActivityResult under VIDEO_REQUEST.
        cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(cameraIntent, VIDEO_REQUEST);
    }

    /**
     * The positive button records with the camera. The negative button first opens a folder
     * picker, whose result arrives under FOLDER_REQUEST_CODE.
     */
    public void screenOrCameraDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Select your answer.");
        builder.setMessage("Would You Like To Record Camera or Screen?");
        builder.setPositiveButton("Camera Record",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        captureVideo();
                    }
                });
        builder.setNegativeButton("Screen Record",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(getContext(), PickVideoPlaylistActivity.class);
                        startActivityForResult(intent, FOLDER_REQUEST_CODE);
                    }
                });

        builder.create().show();
    }

}
