/*
 * Draws a single sticker bitmap over a mutable copy of the picture, at a Rect kept in picture
 * pixels. setSticker needs sourceBitmap to be set already. The touch listener moves the same Rect
 * object that getBounds returns and process draws into. computeResult ignores its Mat arguments
 * and redraws from sourceBitmap on every call.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.OpenCvImageTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.CircleBrushController;

/**
 * One sticker on the picture: setSticker places it in the middle, a finger drag moves it, and
 * process (through computeResult) draws it over the picture at getBounds.
 */
public class StickerMode extends OpenCvImageTool {
    private Bitmap sticker;
    private Rect bounds;
    private final PointF last = new PointF();

    public StickerMode(Context c , CircleBrushController controller) {

      this.processor = FilterType2.STICKER;
      release();

    }

    // The tapped sticker (Picasso's BitmapDrawable) replaces the one placed before, a quarter of the picture wide.
    public void setSticker(Drawable drawable) {
        sticker = ((BitmapDrawable) drawable).getBitmap();
        // Example: a 1200x800 picture gives width 200; a 400x300 sticker then gets height 150 and
        // is offset to (500, 325), which centres it.
        int width = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight()) / 4;
        int height = width * sticker.getHeight() / sticker.getWidth();
        bounds = new Rect(0, 0, width, height);
        bounds.offset((sourceBitmap.getWidth() - width) / 2, (sourceBitmap.getHeight() - height) / 2);
        notifyBounds(bounds);
    }

    @Override
    public View.OnTouchListener getTouchListener() {
        return (v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && bounds != null) {
                // Deltas are rounded, and last moves by the same rounded amount, so fractional
                // remainders carry into the next move instead of being lost.
                int dx = Math.round(event.getX() - last.x), dy = Math.round(event.getY() - last.y);
                bounds.offset(dx, dy);
                last.offset(dx, dy);
                notifyBounds(bounds);
            } else {
                // Any other action, such as a press, records the finger position, so the first
                // move measures from there.
                last.set(event.getX(), event.getY());
            }
            return true;
        };
    }

    @Override
    public Bitmap process(Bitmap dstBitmap) {
        // With no sticker yet, the bitmap is returned unchanged; the null source Rect draws the
        // whole sticker scaled into bounds.
        if (sticker != null)
            new Canvas(dstBitmap).drawBitmap(sticker, null, bounds, null);
        return dstBitmap;
    }

    @Override
    public Rect getBounds() {
        return bounds;
    }

    @Override
    public void release() {

    }

    @Override
    public Mat computeResult(Mat original, Mat source, org.opencv.core.Rect dirtyRect) {
        Mat result = new Mat();
        Utils.bitmapToMat(process(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true)), result);
        // Drops the alpha channel, leaving a three-channel result.
        Imgproc.cvtColor(result, result, Imgproc.COLOR_RGBA2RGB);
        return result;
    }
}
