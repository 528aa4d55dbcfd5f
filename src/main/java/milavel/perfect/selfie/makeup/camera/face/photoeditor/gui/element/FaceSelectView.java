/*
 * Custom view that draws EditorSession's result bitmap with the session's mirror and rotation,
 * then an oval and a 1-based number for each face rectangle. setFaceRectList keeps the list,
 * rebuilds the left-to-right order and invalidates; onDraw fetches the bitmap from the session on
 * every pass. The rectangles are drawn as given, in view coordinates, without the picture's
 * matrix.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;

/**
 * Draws the editor's picture, placed as FaceSelectActivity places the face boxes (mirrored, rotated,
 * then fitted into the top 85% of the view), and over it an oval around each detected face,
 * numbered 1..n from left to right. The sorting map
 * turns such a number's position (tab position) into the index of the face in the given list.
 */
public class FaceSelectView extends View {
    private ArrayList<RectF> faceRects = new ArrayList<>();
    private final SparseIntArray sortingMap = new SparseIntArray();
    private final Paint ovalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FaceSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ovalPaint.setStyle(Paint.Style.STROKE);
        ovalPaint.setStrokeWidth(3 * density);
        ovalPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(20 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setFaceRectList(ArrayList<RectF> rects) {
        faceRects = rects;
        ArrayList<Integer> order = new ArrayList<>();
        for (int i = 0; i < rects.size(); i++)
            order.add(i);
        // Orders face indices by rectangle centre x; e.g. centres at 300, 100 and 200 give [1, 2,
        // 0], so tab position 0 maps to face 1. List.sort is stable, so equal centres keep list
        // order.
        order.sort((a, b) -> Float.compare(rects.get(a).centerX(), rects.get(b).centerX()));
        sortingMap.clear();
        for (int position = 0; position < order.size(); position++)
            sortingMap.put(position, order.get(position));
        invalidate();
    }

    public SparseIntArray getFaceRectListSortingMap() {
        return sortingMap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap picture = EditorSession.getInstance().getResultBitmap();
        // A missing or recycled bitmap skips only the picture; the ovals and numbers are still
        // drawn.
        if (picture != null && !picture.isRecycled()) {
            int w = picture.getWidth(), h = picture.getHeight(), rotation = EditorSession.getInstance().rotation;
            int fitHeight = (int) (getHeight() * .85f);
            float scale = Math.min((float) getWidth() / w, (float) fitHeight / h);
            Matrix matrix = new Matrix();
            if (EditorSession.getInstance().mirrored) {
                matrix.postScale(-1, 1);
                // After the horizontal flip the picture is shifted right by h when rotation is 90
                // or 270 and by w otherwise.
                matrix.postTranslate(rotation / 90 % 2 == 1 ? h : w, 0);
            }
            matrix.postRotate(rotation);
            // postRotate turns about the origin; this shift moves the picture right by w for 90
            // and 180 and down by h for 180 and 270.
            matrix.postTranslate(rotation == 90 || rotation == 180 ? w : 0, rotation == 180 || rotation == 270 ? h : 0);
            matrix.postScale(scale, scale);
            // Centres the scaled picture across the view and within the top 85% band; e.g. a
            // 1000x2000 picture in a 1080x2000 view has fitHeight 1700 and scale min(1.08, 0.85) =
            // 0.85, giving offsets (1080 - 850) / 2 = 115 and (1700 - 1700) / 2 = 0.
            matrix.postTranslate((getWidth() - scale * w) / 2f, (fitHeight - scale * h) / 2f);
            canvas.drawBitmap(picture, matrix, null);
        }
        for (int position = 0; position < sortingMap.size(); position++) {
            RectF rect = faceRects.get(sortingMap.get(position));
            canvas.drawOval(rect, ovalPaint);
            // Numbers follow the sorted order, not the list order, and each is centred above its
            // oval, half a text size over the rectangle's top.
            canvas.drawText(String.valueOf(position + 1), rect.centerX(),
                    rect.top - textPaint.getTextSize() / 2, textPaint);
        }
    }
}
