package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A SeekBar that can be vertically oriented.
 */
public class VerticalSeekBar extends AppCompatSeekBar {

    private OnSeekBarChangeListener changeListener;
    /**
     * Last value reported to the listener; progress callbacks fire only when the new value differs
     * from it.
     */
    private int lastProgress = 0;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized int getMaximum() {
        return getMax();
    }

    protected void onDraw(Canvas c) {
        // Rotating by -90 and shifting left by the height makes the horizontal track run from
        // bottom (0) to top (max).
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    protected synchronized void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec) {
        // Measures as a horizontal bar with the specs swapped, then swaps the result back to
        // vertical.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Width and height are passed swapped so the base class lays out the track along the long
        // axis.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            changeListener.onStartTrackingTouch(this);
            setPressed(true);
            setSelected(true);
            break;
        case MotionEvent.ACTION_MOVE:
            super.onTouchEvent(event);

            // the top of the view is the maximum value
            int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
            // Example: max 100, height 400, touch y 100 gives 100 - 25 = 75. A drag above the top
            // or below the bottom goes out of range, hence the clamps.
            if (progress < 0)
                progress = 0;
            if (progress > getMax())
                progress = getMax();
            setProgress(progress);
            if (progress != lastProgress) {
                this.lastProgress = progress;
                changeListener.onProgressChanged(this, progress, true);
            }
            // Re-running the size logic repositions the thumb after the progress changed.
            onSizeChanged(getWidth(), getHeight(), 0, 0);
            setPressed(true);
            setSelected(true);
            break;
        case MotionEvent.ACTION_UP:
            changeListener.onStopTrackingTouch(this);
            setPressed(false);
            setSelected(false);
            break;
        case MotionEvent.ACTION_CANCEL:
            super.onTouchEvent(event);
            setPressed(false);
            setSelected(false);
            break;
        }
        // Every event is consumed while enabled, so the parent never receives the gesture.
        return true;
    }

    public synchronized void setMaximum(int maximum) {
        setMax(maximum);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
        this.changeListener = onSeekBarChangeListener;
    }

    public synchronized void setProgressAndThumb(int progress) {
        setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        if (progress != lastProgress) {
            this.lastProgress = progress;
            changeListener.onProgressChanged(this, progress, true);
        }
    }
}
