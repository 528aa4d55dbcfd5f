/*
 * Custom view holding a signed value from -1 to 1. onTouchEvent maps the finger's x onto that
 * range and invalidates, and onDraw places the thumb from the same value, so both share one track
 * inset by the thumb radius at each end.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.filters.photometry.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar whose start point (zero) is in the middle: the value runs from -1 at the left end to
 * 1 at the right end, and the track is highlighted from the middle to the thumb.
 */
public class StartPointSeekBar extends View {
    private float value;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;

    public StartPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 8 * density;
        trackPaint.setColor(Color.GRAY);
        trackPaint.setStrokeWidth(2 * density);
        activePaint.setColor(Color.WHITE);
        activePaint.setStrokeWidth(3 * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = thumbRadius, right = getWidth() - thumbRadius, y = getHeight() / 2f;
        float center = (left + right) / 2f;
        // Value 0 puts the thumb at the centre; e.g. a 216 px wide view with thumbRadius 8 has a
        // 200 px track from 8 to 208, so value 0.5 draws the thumb at 108 + 50 = 158.
        float thumbX = center + value * (right - left) / 2f;
        canvas.drawLine(left, y, right, y, trackPaint);
        canvas.drawLine(center, y, thumbX, y, activePaint);
        canvas.drawCircle(thumbX, y, thumbRadius, activePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float width = getWidth() - 2 * thumbRadius;
        // The inverse of onDraw's mapping, clamped so a finger past either end still gives -1 or
        // 1; x = 158 on that track gives (150 / 200) * 2 - 1 = 0.5. Every action, down, move or
        // up, updates the value.
        value = Math.max(-1f, Math.min(1f, (event.getX() - thumbRadius) / width * 2f - 1f));
        invalidate();
        return true;
    }
}
