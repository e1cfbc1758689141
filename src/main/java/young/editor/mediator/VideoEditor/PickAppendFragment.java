/*
 * Fills a two-column grid from one of two sources. The gallery tab asks MediaStore for every
 * video, and the folder tab lists the files of one folder, each with its first frame. Each list
 * goes into a new VideoAdapterAppend, and the selection is read back through that class's static
 * getVideos and deletePath. With exactly two videos chosen, the append item opens a name dialog
 * and a folder picker; Submit then builds ffmpeg concat arguments and hands them to
 * ProgressBarActivity. The delete item removes the chosen files and rescans each one, then reopens
 * this screen on the same tab.
 */
package young.editor.mediator.VideoEditor;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import young.editor.mediator.R;
import young.editor.mediator.VideoPlaylists.PickVideoPlaylistActivity;

/**
 * Two-tab grid of videos, the device gallery and one folder under VideoAudioEditor/Video, where
 * two videos are picked and the append item joins them into a new video.
 */
public class PickAppendFragment extends Fragment {

    Button mGalleryView;
    Button mEditedView;
    /**
     * Holds the folder listing from the last getEditedVideos call; it is null when the folder
     * cannot be listed.
     */
    File[] mEditedVideoFile;
    /**
     * getGalleryVideos and getEditedVideos append to these fields. The set*View methods hand each
     * filled list to the adapter and then put a fresh empty list here, so the next fill does not
     * add duplicates.
     */
    ArrayList<Video> mArrayGalleryVideos;
    ArrayList<Video> mArrayEditedVideos;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager recyclerViewLayoutManager;
    /**
     * Counts scan callbacks across all deleted files; the reopen happens when it reaches the
     * number of paths.
     */
    private int count = 0;
    /**
     * Tracks the tab on show, so the screen reopened after a delete opens the same tab again.
     */
    private boolean galleryView = true;
    private static final String EXTRA_GALLERY_EDIT = "gallery_edit";
    private static final String EXTRA_VIDEOS_FOLDER = "videos_folder";
    private static final int FOLDER_REQUEST_CODE = 1;
    /**
     * "edit" opens the folder tab; any other value, null included, opens the gallery tab.
     */
    String galleryOrEdit;
    String mFolder;
    String mVideoFolder;
    /**
     * Static, so it is reachable through the static getMenu without a fragment; it holds the menu
     * from the latest onCreateOptionsMenu.
     */
    static Menu mAppendMenu;

    /**
     * The four fields below pass state between steps. filePrefix is set by onActivityResult to the
     * picked folder and then has the typed name added in Submit. appendVideo fills command, dest
     * and duration, which Submit reads.
     */
    String filePrefix;
    String[] command;
    File dest;
    int duration;


    /**
     * The lists start empty because the two getters add to them rather than make new ones.
     */
    public PickAppendFragment() {
        mArrayGalleryVideos = new ArrayList<>();
        mArrayEditedVideos = new ArrayList<>();
    }

    /**
     * Both strings travel as Serializable arguments, so they come back in onCreate after the
     * fragment is recreated.
     */
    public static PickAppendFragment newInstance(String galleryEdit, String folder) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_GALLERY_EDIT, galleryEdit);
        args.putSerializable(EXTRA_VIDEOS_FOLDER, folder);
        PickAppendFragment fragment = new PickAppendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
        galleryOrEdit = (String) getArguments().getSerializable(EXTRA_GALLERY_EDIT);
        mFolder = (String) getArguments().getSerializable(EXTRA_VIDEOS_FOLDER);
        // The folder comes as a name ("Holiday") or a path; only its last part is used.
        if (mFolder != null) {
            // lastIndexOf returns -1 when there is no slash, and +1 then keeps the whole string
            // from index 0; "Video/Holiday" gives "Holiday".
            mVideoFolder = mFolder.substring(mFolder.lastIndexOf("/") + 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

        View view = layoutInflater.inflate(R.layout.video_pick_fragment, container, false);
        mGalleryView = (Button) view.findViewById(R.id.galleryVideoView);
        mGalleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGalleryView();
            }
        });
        mEditedView = (Button) view.findViewById(R.id.editedVideoView);
        // The folder tab is labelled with the folder name; the label is empty when no folder was
        // given.
        mEditedView.setText(mVideoFolder);
        mEditedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditedView();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerviewVideo);
        recyclerViewLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        // Checking null first keeps equals from being called on a missing argument.
        if (galleryOrEdit != null && galleryOrEdit.equals("edit"))
            setEditedView();
        else
            setGalleryView();

        return view;
    }

    /**
     * Rereads the folder from disk on every tab switch, so files added or removed since the last
     * switch show up.
     */
    private void setEditedView() {
        mEditedView.setBackgroundColor(
                getResources().getColor(R.color.BlueButton));
        mGalleryView.setBackgroundColor(
                getResources().getColor(R.color.DogerBlue));
        // getEditedVideos returns the field list itself. The adapter keeps that object, and the
        // new list assigned below leaves it untouched.
        mArrayEditedVideos = getEditedVideos();
        VideoAdapterAppend obj_adapter = new VideoAdapterAppend(getContext(), mArrayEditedVideos, getActivity(), "edit");
        recyclerView.setAdapter(obj_adapter);
        galleryView = false;
        mArrayEditedVideos = new ArrayList<>();
    }

    private void setGalleryView() {
        mEditedView.setBackgroundColor(
                getResources().getColor(R.color.DogerBlue));
        mGalleryView.setBackgroundColor(
                getResources().getColor(R.color.BlueButton));
        // The MediaStore query runs again on each switch to this tab.
        mArrayGalleryVideos = getGalleryVideos();
        VideoAdapterAppend obj_adapter = new VideoAdapterAppend(getContext(), mArrayGalleryVideos, getActivity(), "gallery");
        recyclerView.setAdapter(obj_adapter);
        galleryView = true;
        mArrayGalleryVideos = new ArrayList<>();
    }

    private ArrayList<Video> getGalleryVideos() {
        Video obj_model;
        // No selection and no sort order are passed, so every video row in external storage is
        // read, in the provider's default order.
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.MediaColumns.DATA,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media._ID, MediaStore.Video.Thumbnails.DATA};

        Cursor cursor = getContext().getContentResolver().query(uri, projection, null,
                null, null);

        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing from the
        // result.
        int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        int thum = cursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA);

        // The cursor starts before the first row, so moveToNext visits each row once; an empty
        // result leaves the list unchanged.
        while (cursor.moveToNext()) {
            obj_model = new Video();
            obj_model.setBoolean_selected(false);
            obj_model.setStr_path(cursor.getString(column_index_data));
            obj_model.setStr_thumb(cursor.getString(thum));
            mArrayGalleryVideos.add(obj_model);
        }
        cursor.close();
        return mArrayGalleryVideos;
    }

    /**
     * Lists the folder under the VideoAudioEditor/Video root that bears the last part of the
     * folder argument. Only files whose first frame can be decoded are listed, and the frame is
     * kept as the thumbnail bitmap.
     */
    private ArrayList<Video> getEditedVideos() {
        Video obj_model;
        if (mVideoFolder != null) {
            File folder = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/Video/" + mVideoFolder);
            // listFiles returns null when the folder is missing or is not a directory; the list
            // then stays empty.
            mEditedVideoFile = folder.listFiles();
            if (mEditedVideoFile != null) {
                for (int i = 0; i < mEditedVideoFile.length; i++) {
                    String path = mEditedVideoFile[i].getPath();
                    // Empty files and files without a frame to show are left out of the grid.
                    if (mEditedVideoFile[i].length() == 0) {
                        continue;
                    }
                    Bitmap b;
                    // A subfolder or a file that is no media cannot be read: it is left out too.
                    try {
                        // Time 0 asks for the frame at the very start of the file.
                        b = createThumbnailAtTime(path, 0);
                    } catch (RuntimeException e) {
                        continue;
                    }
                    // A file that opens but yields no frame gives null and is left out.
                    if (b != null) {
                        obj_model = new Video();
                        obj_model.setBoolean_selected(false);
                        obj_model.setStr_path(path);
                        obj_model.setBit_thumb(b);
                        mArrayEditedVideos.add(obj_model);
                    }
                }
            }
        }
        return mArrayEditedVideos;
    }

    /**
     * The seconds are multiplied in int arithmetic, so only values up to 2147 s stay in range; the
     * only caller passes 0, which gives 0 µs. OPTION_CLOSEST_SYNC returns the key frame nearest
     * that time.
     */
    private Bitmap createThumbnailAtTime(String filePath, int timeInSeconds) {
        MediaMetadataRetriever mMMR = new MediaMetadataRetriever();
        mMMR.setDataSource(filePath);
        //api time unit is microseconds
        return mMMR.getFrameAtTime(timeInSeconds * 1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Kept so VideoAdapterAppend can swap it with the delete_video menu.
        mAppendMenu = menu;
        // The append items are added to the menu that the host passed in.
        inflater.inflate(R.menu.append, mAppendMenu);
    }

    /**
     * Returns null until onCreateOptionsMenu has run once.
     */
    public static Menu getMenu() {
        return mAppendMenu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.append:
                // With fewer or more than two videos chosen, the item does nothing.
                if (VideoAdapterAppend.getVideos().size() == 2) {
                    nameDialog();
                }
                return super.onOptionsItemSelected(menuItem);
            case R.id.menu_item_delete_video:
                // A null list skips the whole delete; an empty list deletes nothing and never
                // reopens the screen.
                final ArrayList<String> mListDeletePaths = VideoAdapterAppend.deletePath();

                if (mListDeletePaths != null) {
                    for (final String paths : mListDeletePaths) {
                        final File file = new File(paths);
                        file.delete();
                        // The broadcast asks the scanner to drop the deleted file. The scanFile
                        // call below does the same, but only its callback drives the count.
                        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(new File(paths))));
                        MediaScannerConnection.scanFile(getContext(), new String[]{
                                file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                count++;
                                // Once every file is scanned the screen reopens on the same tab.
                                if (mListDeletePaths.size() == count) {
                                    // mFolder is passed as received, and onCreate of the new
                                    // fragment trims it again to its last part.
                                    Intent intent = PickAppendActivity.newIntent(getContext(),
                                            galleryView ? "gallery" : "edit", mFolder);
                                    startActivity(intent);
                                    getActivity().finish();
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

    /**
     * Builds a dialog with one text field for the new video's name. It also launches the folder
     * picker, whose answer must arrive before Submit has anything to do.
     */
    private void nameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Margins are in pixels: 50 on each side and 100 below the field.
        params1.setMargins(50, 0, 50, 100);

        final EditText input = new EditText(getContext());
        input.setLayoutParams(params1);
        input.setGravity(Gravity.TOP | Gravity.START);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        layout.addView(input, params1);

        builder.setMessage(R.string.change_video_name);
        builder.setView(layout);

        // The folder picker opens along with the dialog; onActivityResult keeps its folder in
        // filePrefix for Submit.
        Intent intent = new Intent(getContext(), PickVideoPlaylistActivity.class);
        // The request code is the one onActivityResult matches to take the chosen folder.
        startActivityForResult(intent, FOLDER_REQUEST_CODE);

        // Cancel makes nothing; a folder already picked stays in filePrefix.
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
                if (filePrefix == null) {
                    return;
                }
                // Folder "Holiday" and name "clip" give Holiday/clip.mp4 under the Video root.
                filePrefix = filePrefix + "/" + input.getText().toString();
                // appendVideo fills dest, command and duration, which the lines below read.
                appendVideo(filePrefix);

                // ProgressBarActivity reads exactly these three extras. The duration goes as an
                // int in whole seconds, which that activity accepts as any Number.
                Intent intent = new Intent(getContext(), ProgressBarActivity.class);
                intent.putExtra("duration", duration);
                intent.putExtra("command", command);
                intent.putExtra("destination", dest.getAbsolutePath());
                startActivity(intent);
                // This screen closes at once, so the outcome of the ffmpeg run is not returned
                // here.
                getActivity().finish();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The folder is taken only for this request code and when data is present; the result code is
     * not consulted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FOLDER_REQUEST_CODE && data != null) {
            filePrefix = data.getStringExtra("saved_video_folder");
        }
    }

    /**
     * Sets dest to <root>/<folder>/<name>.mp4 and builds the ffmpeg arguments that join the two
     * chosen videos.
     */
    private void appendVideo(String savedFolder) {
        File root = new File(Environment.getExternalStorageDirectory() + "/VideoAudioEditor/Video/");
        if (!root.exists()) {
            // mkdir makes only the last directory of the path, and does not create the folder
            // under Video that holds dest.
            root.mkdir();
        }
        filePrefix = savedFolder;
        dest = new File(root, filePrefix + ".mp4");

        // The adapter's list order decides which video plays first: index 0 is the first, index 1
        // the second.
        List<String> videos = VideoAdapterAppend.getVideos();
        String first = videos.get(0);
        String second = videos.get(1);
        // Whole seconds per file: 2.4 s and 3.4 s give 2 + 3 = 5.
        duration = getDuration(first) + getDuration(second);

        // The picture and sound of the first video, then those of the second.
        command = new String[]{"-y", "-i", first, "-i", second,
                "-filter_complex", "[0:v][0:a][1:v][1:a]concat=n=2:v=1:a=1[v][a]",
                "-map", "[v]", "-map", "[a]",
                "-c:v", "mpeg4", "-c:a", "aac",
                dest.getAbsolutePath()};
    }

    /**
     * METADATA_KEY_DURATION is in milliseconds, and integer division drops the fraction: 3400 ms
     * gives 3.
     */
    private int getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            // release declares an IOException that must be caught; the duration is already read,
            // so a failure here does not affect it.
            retriever.release();
        } catch (IOException e) {
        }
        return (int) (Long.parseLong(time) / 1000);
    }

}
