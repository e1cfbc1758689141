/*
 * Draws the waveform captures from VisualizerFragment's Visualizer as a ring of line segments
 * around the center of the view. updateVisualizer stores the latest bytes and invalidates the
 * view. onDraw then scales each byte's magnitude by the screen width and turns it into a radius,
 * over 360 steps of one degree.
 */
package young.editor.mediator.Music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerView extends View {

    static MediaPlayer mp = SongListFragment.mp;

    private byte[] mBytes;
    private float[] mPoints;
    private Rect mRect = new Rect();

    private Paint mForePaint = new Paint();
    /**
     * A fraction of the view height. setStrokeWidth clamps its input to 1..10, which gives
     * 0.005..0.05, so a width of 4 on a 500-pixel-tall view draws 10-pixel strokes.
     */
    private float strokeWidth = .005f;
    private float innerRadiusMultiplier = 2f;
    /**
     * Recomputed on each draw as the screen width in pixels divided by 360, for example 1080 gives
     * 3.0, so a byte magnitude of 100 is drawn at a radius of 300 pixels.
     */
    private double outerRadiusMultiplier;
    
    private int color = 0xFF0000FF;
    private int backgroundColor = 0xFF000000;
    private int radius = 0xFFFFFFFF;

    public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public VisualizerView(Context context) {
        super(context);

        init();
    }

    private void init() {
        mBytes = null;

        mForePaint.setStrokeWidth(1f);
        mForePaint.setAntiAlias(true);
        mForePaint.setColor(Color.rgb(0, 128, 255));
    }

    public void updateVisualizer(byte[] bytes) {
        mBytes = bytes;
        invalidate();
    }

    private double getVisualizerSize(){

        double cur_width = this.getContext()
                .getResources()
                .getDisplayMetrics()
                .widthPixels;
        double baseWidth = 360.0;
        outerRadiusMultiplier = cur_width/baseWidth;

        return 0.0;
    }

    public void setStrokeWidth(int width){
        if (width > 10){
            strokeWidth = 10 * .005f;
        }else if (width < 1){
            strokeWidth = .005f;
        }else {
            strokeWidth = width * .005f;
        }
    }


    public void setColor(int colorRGB){
        color = colorRGB;
        mForePaint.setColor(color);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        int wiggleRoom = 1;

        getVisualizerSize();
        
        setBackgroundColor(backgroundColor);
        if (mBytes != null) {
            mForePaint.setStrokeWidth(getHeight() * strokeWidth);

            // The array is reused between frames and grown only when a capture needs more than
            // four floats per byte. The loop reads bytes 0 to 719, so each capture must hold at
            // least 720 bytes.
            if (mPoints == null || mPoints.length < mBytes.length * 4) {
                mPoints = new float[mBytes.length * 4];
            }

            // With wiggleRoom at 1, the step is one degree and the angle starts at 0.
            double angleIncrement = 360 / (360 / wiggleRoom);
            double i = angleIncrement - angleIncrement;
            int ii = 0;

            // Each step draws one segment from angle i, at the radius of bytes[2*ii], to angle
            // i+1, at the radius of bytes[2*ii+1], so 360 segments close the ring.
            while (ii < 360) {

                 // Start point
                mPoints[4*ii] =  (float)(getWidth()/2 + (Math.abs(mBytes[2 * ii]))*(outerRadiusMultiplier) * Math.cos(Math.toRadians(i)));
                mPoints[4*ii+1] =  (float)(getHeight()/2 + (Math.abs(mBytes[2 * ii]))*(outerRadiusMultiplier)* Math.sin(Math.toRadians(i)));

                 // End point
                mPoints[4*ii+2] =  (float)(getWidth()/2 + (Math.abs(mBytes[2 * ii + 1]))*(outerRadiusMultiplier)* Math.cos(Math.toRadians(i+wiggleRoom)));
                mPoints[4*ii+3] =  (float)(getHeight()/2 + (Math.abs(mBytes[2 * ii + 1]))*(outerRadiusMultiplier)* Math.sin(Math.toRadians(i+wiggleRoom)));


                
                i = i+wiggleRoom;
                ii = ii+1;
            }
            canvas.drawLines(mPoints, mForePaint);
        }
        super.onDraw(canvas);
    }
}
