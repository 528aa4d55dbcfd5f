// Stand-in for warkiz's IndicatorSeekBar (not served as a jar): a platform SeekBar that reports to an OnSeekChangeListener and can mark and fill from its centre.
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Unlike the library's bar, a View that draws its own track, thumb and ticks in configured
 * colours, this is a platform SeekBar adding only a fixed white centre tick and a white line from
 * centre to thumb.
 */
public class IndicatorSeekBar extends SeekBar {
    private boolean tickMarkInCenter;
    private boolean startPointInCenter;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorSeekBar(Context context) {
        super(context);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        if (listener == null) {
            setOnSeekBarChangeListener(null);
            return;
        }
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SeekParams params = new SeekParams(IndicatorSeekBar.this);
                params.progress = progress;
                params.fromUser = fromUser;
                listener.onSeeking(params);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    public void setProgress(float progress) {
        // Rounds to a whole value, so 2.6 becomes 3; the library keeps fractional progress.
        setProgress(Math.round(progress));
    }

    public void setThumbDrawable(Drawable drawable) {
        setThumb(drawable);
    }

    public void setTickMarkInCenter(boolean tickMarkInCenter) {
        this.tickMarkInCenter = tickMarkInCenter;
        invalidate();
    }

    public void setStartPointInCenter(boolean startPointInCenter) {
        this.startPointInCenter = startPointInCenter;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerY = getHeight() / 2f;
        float centerX = left + width / 2f;
        paint.setColor(0xFFFFFFFF);
        if (startPointInCenter && getMax() > getMin()) {
            float x = left + width * (getProgress() - getMin()) / (getMax() - getMin());
            paint.setStrokeWidth(getHeight() / 8f);
            canvas.drawLine(centerX, centerY, x, centerY, paint);
        }
        if (tickMarkInCenter) {
            paint.setStrokeWidth(getHeight() / 16f);
            canvas.drawLine(centerX, centerY - getHeight() / 4f, centerX, centerY + getHeight() / 4f, paint);
        }
    }
}
