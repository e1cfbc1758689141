/*
 * Robolectric test of NoSkipSeekBar, a seek bar that moves only when the drag begins on its thumb.
 * A press elsewhere on the track must leave the progress alone.
 */
package young.editor.mediator.VideoEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoSkipSeekBarTest {

    /**
     * Sends one touch at height 20, the middle of the 40-pixel bar laid out below, with down and
     * event times of 0.
     */
    private static void touch(View view, int action, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 20, 0));
    }

    @Test
    public void onlyADragThatStartsOnTheThumbMovesIt() {
        NoSkipSeekBar bar = new NoSkipSeekBar(RuntimeEnvironment.getApplication(), null);
        bar.setMax(100);
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 400, 40);
        // Turns the thumb drawable's bounds into view x: bounds are relative to the padded track,
        // so the left padding is added and the thumb offset taken away.
        float thumb = bar.getThumb().getBounds().centerX() + bar.getPaddingLeft() - bar.getThumbOffset();

        touch(bar, MotionEvent.ACTION_DOWN, 300);
        touch(bar, MotionEvent.ACTION_MOVE, 350);
        touch(bar, MotionEvent.ACTION_UP, 350);
        // A drag from 300 to 350 begins away from the thumb, which sits at progress 0, so the
        // progress stays 0.
        assertEquals(0, bar.getProgress());

        touch(bar, MotionEvent.ACTION_DOWN, thumb);
        touch(bar, MotionEvent.ACTION_MOVE, 200);
        touch(bar, MotionEvent.ACTION_UP, 200);
        // Dragging from the thumb to x 200, about halfway along 400 pixels, moves it well past 30
        // of 100.
        assertTrue(bar.getProgress() > 30);
    }
}
