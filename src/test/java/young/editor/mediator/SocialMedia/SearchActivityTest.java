/*
 * Robolectric test of the web search screen reached from the song list. The song list's
 * menu_delete_record item starts SearchActivity for a result on behalf of SongListFragment. An
 * empty search starts nothing and shows the search_empty toast. Typed words start a web search
 * carrying them as the query.
 */
package young.editor.mediator.SocialMedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import young.editor.mediator.AppTestState;
import young.editor.mediator.Music.SongListActivity;
import young.editor.mediator.Music.SongListFragment;
import young.editor.mediator.R;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestState.setUp();
    }

    @Test
    public void theSongListAddItemSearchesTheWebForTheTypedWordsAndNotForNothing() {
        SongListActivity songs = Robolectric.buildActivity(SongListActivity.class).setup().get();
        shadowOf(songs).clickMenuItem(R.id.menu_delete_record);
        IntentForResult opened = shadowOf(songs).getNextStartedActivityForResult();
        // a fragment's request code sits in the low 16 bits
        assertEquals(SongListFragment.ACTIVITY_RECORD_SOUND, opened.requestCode & 0xffff);
        shadowOf(songs).clearNextStartedActivities();
        // The search screen is built from the very intent the song list started.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, opened.intent).setup().get();

        search.findViewById(R.id.search_button).performClick();
        // An empty box starts nothing.
        assertNull(shadowOf(search).getNextStartedActivity());
        assertEquals(search.getString(R.string.search_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.search_text)).setText("lofi beats");
        search.findViewById(R.id.search_button).performClick();
        Intent web = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, web.getAction());
        // The typed words pass unchanged as SearchManager.QUERY.
        assertEquals("lofi beats", web.getStringExtra(SearchManager.QUERY));
    }
}
