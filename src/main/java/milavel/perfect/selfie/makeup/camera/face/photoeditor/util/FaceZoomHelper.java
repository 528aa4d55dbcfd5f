/*
 * Zooms the editor's TouchImageView toward the current detected face, using the face data and
 * result bitmap held by the EditorSession singleton. zoomToFace sizes the zoom from how much of
 * the matched image width the face bounds cover, and takes its focus point from getFaceRect, which
 * maps four face landmarks from bitmap pixels into view coordinates. Both methods stop when the
 * session has no face; getFaceRect also returns null without a result bitmap, which zoomToFace
 * treats as no zoom.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.util;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.selfix.FaceDetectEngine.FaceInfo;

import logging.core.Logger;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.imageview.TouchImageView;

public class FaceZoomHelper {

    public static void zoomToFace(final TouchImageView touchImageView) {
        int faceCount = EditorSession.getInstance().getFaceCount();
        Logger.log("faceCount %s", faceCount);
        if (faceCount == 0) {
            Logger.log("no face -> no zoom in");
            return;
        }

        Logger.log("userPhotoCanvas.isZoomed() %s", touchImageView.isZoomed());
        // Read before zooming; if the computed target equals it exactly, no animation runs.
        float origScale = touchImageView.getCurrentZoom();
        Logger.log("userPhotoCanvas.getCurrentZoom() %s", origScale);
        Logger.log("GlobalObject.getInstance().g_zoomScale %s", EditorSession.getInstance().zoomScale);
        float maxZoom = touchImageView.getMaxZoom();

        FaceInfo face = EditorSession.getInstance().getCurrentFace();
        Rect faceRect = face.bounds;
        PointF[] facePoints = face.shape.points;
        // The landmark array must hold at least 31 points here, or indexing throws.
        PointF nosePosition = facePoints[30];

        final float imageWidth = touchImageView.getMatchViewWidth();
        final float imageHeight = touchImageView.getMatchViewHeight();
        int viewWidth = touchImageView.getViewWidth();
        int viewHeight = touchImageView.getViewHeight();
        final int drawableWidth = touchImageView.getDrawableWidth();
        final int drawableHeight = touchImageView.getDrawableHeight();

        Logger.log("userPhotoCanvas.getMatchViewWidth() %s", imageWidth);
        Logger.log("userPhotoCanvas.getMatchViewHeight() %s", imageHeight);
        Logger.log("userPhotoCanvas.getDrawableWidth() %s", drawableWidth);
        Logger.log("userPhotoCanvas.getDrawableHeight() %s", drawableHeight);
        Logger.log("userPhotoCanvas.getViewWidth() %s", viewWidth);
        Logger.log("userPhotoCanvas.getViewHeight() %s", viewHeight);

        int faceWidth = faceRect.width();
        // Integer width over a float width gives the face's share of the matched image width, and
        // the cast below truncates it, so an 80.9% face becomes 80 and falls in the 0.18 band. A
        // zero image width gives infinity or NaN, and both casts land outside every band.
        float originZoomScale = faceWidth / imageWidth;
        int percentScale = (int) (originZoomScale * 100);
        float leftOffset = (viewWidth - drawableWidth) * 0.5f;
        float topOffset = (viewHeight - drawableHeight) * 0.5f;
        Point centerPoint = new Point(faceRect.centerX(), faceRect.centerY());
        PointF focusPoint = new PointF(nosePosition.x, nosePosition.y);
        focusPoint.offset(leftOffset, topOffset);
        RectF faceRectF = getFaceRect(touchImageView);
        if (faceRectF == null)
            return;
        PointF faceCenter = new PointF(faceRectF.centerX(), faceRectF.centerY());
        // Focus is passed as fractions of the view size: a face centre at (540, 960) in a
        // 1080x1920 view gives (0.5, 0.5).
        PointF pointFraction = new PointF(faceRectF.centerX() / viewWidth, faceRectF.centerY() / viewHeight);
        float scale;
        final float zoomFraction;

        // Fraction of the maximum zoom to apply, by how much of the image width the face covers
        if (70 < percentScale && percentScale <= 80)
            scale = 0.18f;
        else if (50 < percentScale && percentScale <= 70)
            scale = 0.2f;
        else if (20 < percentScale && percentScale <= 50)
            scale = 0.4f;
        else if (10 < percentScale && percentScale <= 20)
            scale = 0.6f;
        else if (0 < percentScale && percentScale <= 10)
            scale = 0.8f;
        else
            scale = -1.0f;

        zoomFraction = scale;
        Logger.log("rectWidth=%s, imageWidth=%s, rectWidth / imageWidth = %s", faceWidth, imageWidth, originZoomScale);
        Logger.log("faceWidth divide by imageWidth %s%%", percentScale);
        Logger.log("centerPoint %s", centerPoint);
        Logger.log("nosePosition %s", nosePosition);
        Logger.log("leftOffset %s, topOffset %s", leftOffset, topOffset);
        Logger.log("focusPoint %s", focusPoint);
        Logger.log("pointF %s", faceCenter);
        Logger.log("pointFraction %s", pointFraction);
        Logger.log("proportionMax %s", zoomFraction);
        double yPredicted = -0.00857 * percentScale + 0.83022;
        Logger.log("Regression ŷ=%s", yPredicted);

        // With a max zoom of 3 and a 30% face, 0.4 * 3 gives 1.2x. A -1 fraction makes targetZoom
        // negative.
        final float targetZoom = zoomFraction * maxZoom;

        if (targetZoom == origScale) {
            Logger.log("no need to zoom, already scaled to: %sx", targetZoom);
            return;
        }

        // Faces above 80%, or with a percentage of zero or less, end here, so a face filling most
        // of the frame is never zoomed.
        if (zoomFraction == -1) {
            Logger.log("no need to zoom, faceWidth is greater than %s%% imageWidth: (%s)", 80, percentScale);
            return;
        }

        // Targets of 1x or less would not enlarge the image; a 60% face gets 0.2, which only
        // passes when the max zoom is above 5.
        if (targetZoom <= 1) {
            Logger.log("no need to zoom, pending scale is less than or equals to one (%s)", targetZoom);
            return;
        }

        Logger.log("scaling by: %sx", targetZoom);
        // After the animation the callback calls updateZoomScale and logs the session's zoomScale
        // next to the target.
        touchImageView.setZoomAnimated(targetZoom, pointFraction.x, pointFraction.y, () -> {
            touchImageView.updateZoomScale();
            Logger.log("GlobalObject.getInstance().g_zoomScale: %s, scale: %s", EditorSession.getInstance().zoomScale, targetZoom);
        });
    }

    // Face landmark bounds mapped into view coordinates (fit-center within 85% of the view height)
    public static RectF getFaceRect(TouchImageView touchImageView) {
        int faceCount = EditorSession.getInstance().getFaceCount();
        Logger.log("faceCount %s", faceCount);
        if (faceCount == 0) {
            Logger.log("no face -> no zoom in");
            return null;
        }

        FaceInfo face = EditorSession.getInstance().getCurrentFace();
        RectF drawRect = new RectF();
        int imageWidth = touchImageView.getWidth();
        // Only 85% of the view height is used as the fitting area, and the bitmap is centred
        // inside it.
        int imageHeight = (int) (touchImageView.getHeight() * 0.85f);
        Bitmap bitmap = EditorSession.getInstance().getResultBitmap();
        if (bitmap == null)
            return null;
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();

        // Fit-centre math: a 1080x1920 view (fitting height 1632) and a 1000x2000 bitmap give
        // scale min(1.08, 0.816) = 0.816, translateX = (1080 - 816) / 2 = 132 and translateY = 0.
        float scale = Math.min(imageWidth / bitmapWidth, imageHeight / bitmapHeight);
        float translateX = (imageWidth - bitmapWidth * scale) / 2;
        float translateY = (imageHeight - bitmapHeight * scale) / 2;

        PointF[] facePoints = face.shape.points;

        // Edges are read from four landmark indices rather than from face.bounds, so the array
        // needs at least 34 entries.
        float left = facePoints[2].x;
        float bottom = facePoints[8].y;
        float right = facePoints[14].x;
        float top = facePoints[33].y;

        drawRect.set(left, top, right, bottom);
        // Each edge is scaled and shifted with the fit-centre values; in the example above, a left
        // of 500 maps to 500 * 0.816 + 132 = 540.
        drawRect.set(drawRect.left * scale + translateX, drawRect.top * scale + translateY, drawRect.right * scale + translateX, drawRect.bottom * scale + translateY);

        return drawRect;
    }
}
