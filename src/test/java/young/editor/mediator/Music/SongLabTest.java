/*
 * Unit tests of SongLab's navigation over a list of Song objects that each carry an active flag.
 * They check moving forward and back with wrap-around, the current song and its index, and the
 * cases of no active song, a null list and an empty list.
 */
package young.editor.mediator.Music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SongLabTest {
    /**
     * JUnit creates a new instance per test, so each test gets its own lab.
     */
    private final SongLab lab = new SongLab(null);

    private static List<Song> songs(int n) {
        List<Song> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            list.add(new Song());
        }
        return list;
    }

    /**
     * Requires exactly the song at index to be active; the message names the song that fails.
     */
    private static void assertOnlyActive(List<Song> list, int index) {
        for (int i = 0; i < list.size(); i++) {
            assertEquals("song " + i, i == index, list.get(i).getActiveSong());
        }
    }

    @Test
    public void nextAndPreviousMoveOneAndWrap() {
        // From active song 1, next gives 2 and then wraps to 0. Previous from 0 wraps to 2 and
        // then gives 1, and each move leaves only the returned song active.
        List<Song> list = songs(3);
        list.get(1).setActiveSong(true);
        assertSame(list.get(2), lab.findNextSong(list));
        assertSame(list.get(0), lab.findNextSong(list));
        assertOnlyActive(list, 0);
        assertSame(list.get(2), lab.findPreviousSong(list));
        assertSame(list.get(1), lab.findPreviousSong(list));
        assertOnlyActive(list, 1);
        assertSame(list.get(1), lab.findCurrentSong(list));
        assertEquals(1, lab.getCurrentSongPosition(list));
    }

    @Test
    public void withNoneActiveNextTakesTheFirstAndPreviousTheLast() {
        List<Song> list = songs(3);
        assertNull(lab.findCurrentSong(list));
        // With no active song the position is -1, and the same holds for a null list.
        assertEquals(-1, lab.getCurrentSongPosition(list));
        assertEquals(-1, lab.getCurrentSongPosition(null));
        assertSame(list.get(0), lab.findNextSong(list));
        // Clearing the flag that next just set puts the list back to no active song, so previous
        // starts from none and takes the last song.
        list.get(0).setActiveSong(false);
        assertSame(list.get(2), lab.findPreviousSong(list));
        assertOnlyActive(list, 2);
        // An empty list has no next song.
        assertNull(lab.findNextSong(new ArrayList<Song>()));
    }
}
