package young.editor.mediator;

import java.lang.reflect.Field;
import java.util.List;

import young.editor.mediator.Music.SongLab;
import young.editor.mediator.Music.SongListFragment;
import young.editor.mediator.Playlist.PlaylistLab;
import young.editor.mediator.device.MediaFixtures;

/**
 * Robolectric keeps the app's classes, and so their static fields, from one test to the next:
 * each test starts from a fresh device and a fresh app state with setUp().
 */
public final class AppTestState {
    private AppTestState() {
    }

    public static void setUp() throws Exception {
        MediaFixtures.install();
        set(SongLab.class, "sSongLab", null);
        set(PlaylistLab.class, "sPlaylistLab", null);
        set(SongListFragment.class, "mPlaylistLab", null);
        set(young.editor.mediator.Playlist.PlaylistListFragment.class, "mPlaylistLab", null);
        for (Class<?> c : new Class<?>[]{young.editor.mediator.VideoEditor.VideoAdapterAppend.class,
                young.editor.mediator.VideoEditor.VideoAdapterEdited.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (List.class.isAssignableFrom(f.getType()) && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    ((List<?>) f.get(null)).clear();
                }
            }
        }
        SongListFragment.mp.reset();
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
