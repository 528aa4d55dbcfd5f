/*
 * Shows the edited photo's detected faces as boxes and lets the user pick one by tapping inside a
 * box's oval or by choosing a numbered tab. detectFaceRects builds each box from face landmarks.
 * It mirrors and rotates the box like the displayed image, scales it into view coordinates and
 * keeps only boxes fully inside the view. It also fills faceNumbers, so a position in faceRects
 * maps back to the session's face index. Both selection paths store that index in EditorSession,
 * set RESULT_OK and finish.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;

import logging.core.Logger;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.adapters.FaceTabAdapter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.FaceSelectView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.HorizontalRecyclerView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.BillingHelper;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.OvalHitTest;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.ViewAnimator;

/**
 * Lets the user pick one face. Choosing by tap or by tab calls EditorSession.setCurrentFaceIndex, sets
 * RESULT_OK and finishes.
 */
public class FaceSelectActivity extends BaseActivity {

    /**
     * Boxes in view pixels, parallel to faceNumbers. It is empty until a posted detection runs, so
     * taps and the back check see no faces before then.
     */
    private ArrayList<RectF> faceRects;
    // The session's face index of each box in faceRects (boxes outside the view are dropped).
    private ArrayList<Integer> faceNumbers;
    private FaceSelectView faceSelectView;

    private void animateFaceSelectView() {
        // While the view is disabled its touch listener is not called, so taps are ignored until
        // the animation ends.
        faceSelectView.setEnabled(false);

        ViewAnimator animator = new ViewAnimator(faceSelectView, 8);
        animator.setDuration(800);
        animator.setOnEndListener(() -> faceSelectView.setEnabled(true));
        animator.start();
    }

    private ArrayList<RectF> detectFaceRects() {

        // Both posted runnables call this, and each call replaces faceNumbers, so faceRects and
        // faceNumbers must always come from the same call.
        int nFaces = EditorSession.getInstance().getFaceCount();

        ArrayList<RectF> rectFs = new ArrayList<>();
        faceNumbers = new ArrayList<>();
        for (int i = 0; i < nFaces; i++) {

            boolean mirror = EditorSession.getInstance().mirrored;
            int rotation = EditorSession.getInstance().rotation;

            RectF rect = new RectF();

            int fsvWidth = faceSelectView.getWidth();
            // Only the upper 85% of the view height is used to fit the image; a 1000 px tall view
            // gives 850.
            int fsvHeight = (int) ((float) faceSelectView.getHeight() * .85f);

            int imgWidth = EditorSession.getInstance().getResultBitmap().getWidth();
            int imgHeight = EditorSession.getInstance().getResultBitmap().getHeight();

            // The image is fit by its limiting side: a 2000x1000 image in a 1080x850 area gives
            // scale = min(0.54, 0.85) = 0.54.
            float scale = (float) Math.min((float) fsvWidth / (float) imgWidth,
                    (float)fsvHeight / (float) imgHeight);

            // These offsets center the scaled image; with the numbers above they are (1080-1080)/2
            // = 0 and (850-540)/2 = 155.
            float horzOffs = ((float) fsvWidth - scale * (float) imgWidth) / 2f;
            float vertOffs = ((float) fsvHeight  - scale * (float) imgHeight) / 2f;

            PointF[] points = EditorSession.getInstance().getFace(i).shape.points;

            // Box spans landmarks 2..14 horizontally; the top lies as far above point 29 as point 8 lies below it
            float l = points[2].x;
            float r = points[14].x;
            float b = points[8].y;
            // With point 29 at y=100 and point 8 at y=160, the box spans y 40 to 160.
            float lowerFaceHeight = (points[8].y - points[29].y);

            rect.set(
                    l,
                    points[29].y - lowerFaceHeight,
                    r,
                    b
            );

            // The box is mirrored before rotation because rotateRect expects an already mirrored
            // rectangle.
            if (mirror) {
                rect = mirrorRect(rect, imgWidth, imgHeight);
            }

            int w = imgWidth;
            int h = imgHeight;

            // True for 90 and 270, the quarter turns that swap the image's sides.
            if (rotation / 90 % 2 == 1) {
                w = EditorSession.getInstance().getResultBitmap().getHeight();
                h = EditorSession.getInstance().getResultBitmap().getWidth();
            }

            rect = rotateRect(rect, w, h, rotation);

            // The box moves from image pixels to view pixels using the same scale and offsets that
            // center the image.
            rect.set(
                    rect.left * scale + horzOffs,
                    rect.top * scale + vertOffs,
                    rect.right * scale + horzOffs,
                    rect.bottom * scale + vertOffs
            );

            // A face whose box reaches past any edge is left out, so face indices can be skipped
            // in faceNumbers.
            if( isRectInside(rect, fsvWidth, fsvHeight) ) {
                rectFs.add(rect);
                faceNumbers.add(i);
            }
        }

        return rectFs;
    }

    /**
     * The box must lie strictly inside the area: left and top at least 0, right below w and bottom
     * below h, so a box ending exactly at w is rejected.
     */
    boolean isRectInside(RectF rect, int w, int h) {

        if( rect.left < 0 )
            return false;

        if( rect.right >= w )
            return false;

        if( rect.top < 0 )
            return false;

        if( rect.bottom >= h )
            return false;

        return true;
    }


    @Override
    public void onBackPressed() {
        // Back is ignored while any face box is shown; it works only when no face fits the view.
        if( faceRects.size() == 0 )
            super.onBackPressed();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_select);

        // Everything below reads the session's result bitmap, so without a usable one the screen
        // closes at once.
        if( EditorSession.getInstance().getResultBitmap() == null || EditorSession.getInstance().getResultBitmap().isRecycled() ) {
            finish();
            return;
        }

        faceRects = new ArrayList<>();
        faceSelectView = findViewById(R.id.fsv_face_select);

        LinearLayout llInstruction = findViewById(R.id.select_face_instruction);
        llInstruction.setOnClickListener(view -> animateFaceSelectView());

        HorizontalRecyclerView hrv = findViewById(R.id.hrv_tabs);

        // Posted so the sizes read in detectFaceRects come from the laid-out views; this run also
        // builds one tab per kept box.
        hrv.post(() -> {
            faceRects = detectFaceRects();
            faceSelectView.setFaceRectList(faceRects);
            animateFaceSelectView();

            String[] faceNames = new String[faceRects.size()];
            for (int i = 0; i < faceRects.size(); i++) {
                // Tabs are numbered from 1 by position, not by session face index.
                faceNames[i] = "Face " + (i + 1);
            }
            ArrayList<String> tabTitles = new ArrayList<>(Arrays.asList(faceNames));
            FaceTabAdapter faceTabAdapter = new FaceTabAdapter(FaceSelectActivity.this, tabTitles, (position, title, selected) -> {
                Logger.log(title + " pos: " + position);
                // For a position missing from the map, SparseIntArray.get returns 0.
                SparseIntArray listSortingMap = faceSelectView.getFaceRectListSortingMap();

                BillingHelper.trackSelection(FaceSelectActivity.this, title);
                // The tab position goes through the view's sorting map to get the face number
                // passed to setCurrentFaceIndex.
                int faceNumber = faceNumbers.get(listSortingMap.get(position));
                EditorSession.getInstance().setCurrentFaceIndex(faceNumber);
                setResult(Activity.RESULT_OK);
                finish();
                Logger.log("face number pos %s", faceNumber);
                return true;
            });
            hrv.setAdapter(faceTabAdapter);
        });

        // Detection also runs once the face view itself is laid out, and its result replaces the
        // list set by the tab runnable.
        faceSelectView.post(() -> {
            faceRects = detectFaceRects();
            faceSelectView.setFaceRectList(faceRects);
            animateFaceSelectView();
        });

        faceSelectView.setOnTouchListener((view, motionEvent) -> {

            // Only the first touch of a gesture selects; boxes are checked in list order and the
            // first oval that contains the point wins.
            if( motionEvent.getAction() == MotionEvent.ACTION_DOWN ) {

                Logger.log("m_fsvFaceSelect ACTION_DOWN");

                for (int i = 0; i < faceRects.size(); i++) {
                    RectF rectF = faceRects.get(i);
                    PointF touchPoint = new PointF(motionEvent.getX(), motionEvent.getY());
                    if (OvalHitTest.isPointInOval(touchPoint, rectF)) {
                        // faceNumbers turns the position in faceRects into the face number.
                        EditorSession.getInstance().setCurrentFaceIndex(faceNumbers.get(i));
                        setResult(Activity.RESULT_OK);
                        finish();
                        Logger.log("isPointInOval - true - face number %s", i);
                        return true;
                    } else {
                        Logger.log("isPointInOval - false");
                    }
                }
            }
            // Every event is consumed, including touches that miss all faces.
            return true;
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing zero for both animations turns off the transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Rotate 'inRect' by 'angle' within the space of 'w' and 'h'. Assumes the rectangle is already mirrored.
     *
     * @param inRect Input rectangle in 0,0 -> w,h space
     * @param w      Width
     * @param h      Height
     * @param angle  Rotation angle in degrees
     * @return return Rotated rectangle
     */
    RectF rotateRect(RectF inRect, int w, int h, int angle) {

        // Starting from a copy means any angle other than 90, 180 or 270 returns the rectangle
        // unchanged.
        RectF outRect = new RectF();
        outRect.set(inRect);

        if (angle == 90) {
            // For example, (10,20,30,40) with h=100 becomes (60,10,80,30).
            outRect.set(
                    h - inRect.bottom,
                    inRect.left,
                    h - inRect.top,
                    inRect.right
            );
        } else if (angle == 180) {
            outRect.set(
                    w - inRect.right,
                    h - inRect.bottom,
                    w - inRect.left,
                    h - inRect.top
            );
        } else if (angle == 270) {
            outRect.set(
                    inRect.top,
                    w - inRect.right,
                    inRect.bottom,
                    w - inRect.left
            );
        }

        return outRect;
    }

    /**
     * Mirror 'inRect' horizontally
     *
     * @param inRect Input mask location before mirroring
     * @param w      width
     * @param h      height
     */
    RectF mirrorRect(RectF inRect, int w, int h) {

        // The width used for the flip is the on-screen width, so a quarter-turned image flips
        // across its height.
        int r = EditorSession.getInstance().rotation;

        // Mirror with respect to image displayed on screen/viewer
        if (r / 90 % 2 == 1) {
            w = h;
        }

        RectF outRect = new RectF();

        // With w=200, a box from x=10 to x=50 becomes x=150 to x=190, while top and bottom stay
        // the same.
        outRect.set(
                w - inRect.right,
                inRect.top,
                w - inRect.left,
                inRect.bottom
        );

        return outRect;
    }
}
