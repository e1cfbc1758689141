package young.editor.mediator.VideoEditor;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar whose thumb moves only by dragging it: a touch that starts away from the thumb does
 * not make it jump there.
 */
public class NoSkipSeekBar extends SeekBar {

    private boolean mDragging;

    public NoSkipSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDragging = isOnThumb(event.getX());
        }
        if (!mDragging) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOnThumb(float x) {
        if (getThumb() == null) {
            return false;
        }
        // The thumb is drawn shifted by the left padding less the thumb offset.
        Rect bounds = getThumb().getBounds();
        int left = bounds.left + getPaddingLeft() - getThumbOffset();
        return x >= left && x <= left + bounds.width();
    }
}
