// Device stand-in (tests only): the phone's media store, answered from the files on the emulated storage.
package young.editor.mediator.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Minimal "media" provider: serves the audio/video files found under external storage.
 *  Register in a test with Robolectric.setupContentProvider(FakeMediaProvider.class, "media"). */
public class FakeMediaProvider extends ContentProvider {
    static final String[] ALL = {"_id", "_data", "title", "_display_name", "duration", "bucket_display_name", "mime_type", "is_music"};
    public final List<String> log = new ArrayList<>();

    @Override public boolean onCreate() { return true; }

    private static boolean isVideo(Uri uri) { return uri.getPathSegments().contains("video"); }

    private static List<File> files(boolean video) {
        List<File> out = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), video, out);
        out.sort(null);
        return out;
    }

    private static void collect(File dir, boolean video, List<File> out) {
        File[] list = dir.listFiles();
        if (list == null) return;
        for (File f : list) {
            String n = f.getName().toLowerCase();
            if (f.isDirectory()) collect(f, video, out);
            else if (video ? n.matches(".*\\.(mp4|3gp|mkv|webm)") : n.matches(".*\\.(mp3|m4a|aac|wav|ogg)")) out.add(f);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection and sort order are only logged, never applied, unlike the real media store.
        // Rows come from the files found, in path order.
        log.add("query " + uri + " " + Arrays.toString(projection) + " sel=" + selection + " sort=" + sortOrder);
        String[] cols = projection != null ? projection : ALL;
        MatrixCursor c = new MatrixCursor(cols);
        long id = 1;
        for (File f : files(isVideo(uri))) {
            String name = f.getName();
            Object[] row = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                switch (cols[i]) {
                    case "_id": row[i] = id; break;
                    case "_data": row[i] = f.getAbsolutePath(); break;
                    case "title": row[i] = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name; break;
                    case "_display_name": row[i] = name; break;
                    case "duration": Ff.Media media = Ff.probe(f); row[i] = media == null ? 0L : media.durationMs; break;   // as ffprobe measures it
                    case "bucket_display_name": row[i] = f.getParentFile().getName(); break;
                    // mime_type and is_music are fixed per table, whatever the file's extension,
                    // where the real media store keeps each file's own values.
                    case "mime_type": row[i] = isVideo(uri) ? "video/mp4" : "audio/mpeg"; break;
                    case "is_music": row[i] = 1; break;
                    default: row[i] = null;
                }
            }
            c.addRow(row);
            id++;
        }
        return c;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        log.add("delete " + uri + " sel=" + selection + " args=" + Arrays.toString(selectionArgs));
        // Only a lone "_data=?" selection deletes anything; other selections return 0 where the
        // real provider would apply them.
        if ("_data=?".equals(selection.replace(" ", "")) && selectionArgs != null && selectionArgs.length == 1)
            return new File(selectionArgs[0]).delete() ? 1 : 0;
        return 0;
    }

    @Override public String getType(Uri uri) { return null; }
    /**
     * insert only logs and returns null, and update changes nothing, unlike the real provider.
     */
    @Override public Uri insert(Uri uri, ContentValues values) { log.add("insert " + uri + " " + values); return null; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
