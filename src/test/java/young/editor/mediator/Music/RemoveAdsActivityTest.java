/*
 * Tests the reward screen, which reads reward_count from the default shared preferences. open()
 * stores a count before building the activity, so the screen shows that count at creation.
 * Completed videos must raise the stored count and the label. At 10 rewards the target moves from
 * 10 to 20 and the prize text changes.
 */
package young.editor.mediator.Music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import young.editor.mediator.AppTestState;
import young.editor.mediator.R;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsActivityTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppTestState.setUp();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private RemoveAdsActivity open(int stored) {
        // commit() writes at once, so the value is in place before the activity reads it.
        prefs.edit().putInt("reward_count", stored).commit();
        return Robolectric.buildActivity(RemoveAdsActivity.class).setup().get();
    }

    private static String text(RemoveAdsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStoredCountShowsNoAdAndCountsACompletedVideo() {
        RemoveAdsActivity activity = open(7);
        assertEquals("7 of 10 rewards", text(activity, R.id.reward_count));
        assertEquals(activity.getString(R.string.first_count_prize), text(activity, R.id.reward_prize));

        // Earlier starts are cleared, so the null check below sees only what the button starts.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.reward_button).performClick();
        // Tapping the reward button shows no dialog and starts no activity.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());

        RemoveAdsFragment fragment = (RemoveAdsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // A completed video takes the count from 7 to 8 in the preferences and on screen. A fresh
        // screen opened with 8 reads the same, so the label comes from the stored count.
        fragment.onRewardedVideoCompleted();
        assertEquals(8, prefs.getInt("reward_count", 0));
        assertEquals("8 of 10 rewards", text(activity, R.id.reward_count));
        assertEquals("8 of 10 rewards", text(open(8), R.id.reward_count));
    }

    @Test
    public void theTenthRewardSwitchesToTheSecondPrize() {
        // 9 + 1 = 10 reaches the first target: the label becomes "10 of 20 rewards" and the second
        // prize shows, both now and on a fresh screen.
        RemoveAdsActivity activity = open(9);
        ((RemoveAdsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                .onRewardedVideoCompleted();
        assertEquals("10 of 20 rewards", text(activity, R.id.reward_count));
        assertEquals(activity.getString(R.string.second_count_prize), text(activity, R.id.reward_prize));
        assertEquals("10 of 20 rewards", text(open(10), R.id.reward_count));
    }
}
