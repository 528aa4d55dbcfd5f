/*
 * Translucent white stroke overlay that draws the public path over whatever the image view itself
 * draws. The stroke uses round joins and caps and is trailWidth pixels wide. The view ignores
 * touches, so input reaches the views beneath.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.imageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class TrailView extends AppCompatImageView {
    public Path path = new Path();
    public Paint paint = new Paint();
    /**
     * Stroke width in pixels used by onDraw; it starts at 20.
     */
    public int trailWidth = 20;

    /**
     * Only this constructor sets up paint. The other two rely on onDraw applying the same settings
     * before the first stroke.
     */
    public TrailView(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setAlpha(100);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(trailWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getTrailWidth() {
        return this.trailWidth;
    }

    public TrailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint clearPaint = new Paint();
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setColor(Color.TRANSPARENT);
        canvas.drawPaint(clearPaint);

        // The paint is configured again on every draw, so a width set through setTrailWidth, or a
        // view built by a constructor that skipped setup, still draws with the intended style.
        // Alpha 100 of 255 leaves the trail about 40 percent opaque.
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setAlpha(100);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(this.trailWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawPath(this.path, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch unconsumed, so it passes on to the views behind this
        // overlay.
        return false;
    }

    /**
     * Does not redraw; the new width appears at the next onDraw.
     */
    public void setTrailWidth(int trailWidth) {
        this.trailWidth = trailWidth;
    }
}
