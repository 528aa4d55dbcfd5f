/*
 * Bitmap and OpenCV helpers for framing. One draws a source bitmap clipped to rounded corners,
 * with a coloured border and a centred ring. One computes an eye-centred crop square kept inside a
 * Mat. One draws a translucent touch cursor.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.bitmaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.widget.Toast;

import org.opencv.core.Mat;
import org.opencv.core.Point;

public class RoundedBitmapUtil {

    /**
     * White border, 20 dp corner radius and 3 dp border width; returns null when memory runs out.
     */
    public static Bitmap withRoundedBorder(Bitmap srcBitmap, Context context) {
        return drawRoundedBorder(srcBitmap, Color.WHITE, 20, 3, context);
    }

    private static Bitmap drawRoundedBorder(Bitmap srcBitmap, int color, int rDp, int dwDp, Context context) {
        Bitmap result;
        try {
            result = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);

            int borderWidth = dpToPx(context, dwDp);
            int radius = dpToPx(context, rDp);

            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
            RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);

            // Order matters: a transparent start, then an opaque white rounded rect as a mask,
            // then SRC_IN draws the source only where the mask is, so the corners stay
            // transparent.
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawRoundRect(rectF, radius, radius, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(srcBitmap, rect, rect, paint);

            // The border stroke is centred on the bitmap's edge, so about half of it falls outside
            // and is cut off.
            paint.setAntiAlias(true);
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            canvas.drawRoundRect(rectF, radius, radius, paint);

            paint.setStrokeWidth(borderWidth * 2);
            // Ring radius is a fifth of the width, e.g. 100 px on a 500 px bitmap, drawn with
            // twice the border stroke.
            canvas.drawCircle(rectF.centerX(), rectF.centerY(), (rectF.width() / 5), paint);

            return result;
        } catch (OutOfMemoryError e) {
            Toast.makeText(context, "Low Memory", Toast.LENGTH_SHORT).show();
            timber.log.Timber.e(e);
        }
        return null;
    }

    /**
     * Converts dp to px via display metrics and truncates the fraction, e.g. 3 dp at density 2.625
     * gives 7.
     */
    private static int dpToPx(Context context, int width) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                width, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns a square of side 2 * cropSize centred on the given point, where cropSize = min(width(),
     * height()) / 24. For example, min 1200 gives cropSize 50 and a 100 x 100 square. The square is
     * then moved and clamped so it stays within imageM.
     */
    public static org.opencv.core.Rect computeCropRect(Mat imageM, int roundedEyeCx, int roundedEyeCy) {
        int frameSizeDiv = 24;
        int cropSize = Math.min(imageM.width(), imageM.height()) / frameSizeDiv;
        org.opencv.core.Rect cropRect = new org.opencv.core.Rect(roundedEyeCx - cropSize, roundedEyeCy - cropSize, cropSize * 2, cropSize * 2);

        // Make sure crop rect is not outside of image bounds
        Point tl = cropRect.tl();
        Point br = cropRect.br();
        // Example on 1200 x 800: cropSize is 33, and an eye at (10, 10) gives top-left (-23, -23),
        // clamped to (0, 0). Bottom-right (43, 43) is raised to (66, 66), giving a full 66 x 66
        // square at the corner.
        tl.x = Math.min(Math.max(0, tl.x), imageM.width() - cropSize * 2);
        tl.y = Math.min(Math.max(0, tl.y), imageM.height() - cropSize * 2);
        br.x = Math.min(Math.max(cropSize * 2, br.x), imageM.width());
        br.y = Math.min(Math.max(cropSize * 2, br.y), imageM.height());

        // Convert back to rect;
        cropRect = new org.opencv.core.Rect(tl, br);


        // Make sure crop rect is not outside of image bounds
        int left = cropRect.x;
        int top = cropRect.y;
        // Second pass in inclusive pixel edges: right and bottom are the last covered pixels, held
        // below width and height, and width and height are then rebuilt from them.
        int right = cropRect.width + cropRect.x - 1;
        int bottom = cropRect.height + cropRect.y - 1;

        int leftx = left < 0 ? 0 : left;
        int topy = top < 0 ? 0 : top;
        int rightx = right >= imageM.width() ? imageM.width() - 1 : right;
        int bottomy = bottom >= imageM.height() ? imageM.height() - 1 : bottom;

        cropRect.x = leftx;
        cropRect.y = topy;
        cropRect.width = rightx - leftx + 1;
        cropRect.height = bottomy - topy + 1;

        return cropRect;
    }

    /**
     * Alpha 100 of 255 makes the circle, in the paint's default fill style, translucent over the
     * image.
     */
    public static void drawCursor(Canvas canvas, float touchX, float touchY, float radius) {
        Paint cursorPaint = new Paint();
        cursorPaint.setColor(Color.WHITE);
        cursorPaint.setAlpha(100);
        cursorPaint.setStrokeWidth(5);
        canvas.drawCircle(touchX, touchY, radius, cursorPaint);
    }
}
