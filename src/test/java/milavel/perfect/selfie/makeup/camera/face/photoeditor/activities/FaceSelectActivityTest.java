package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.FaceSelectView;

@RunWith(RobolectricTestRunner.class)
public class FaceSelectActivityTest {

    private MainActivity main;
    private ShadowActivity.IntentForResult selectRequest;
    private FaceSelectActivity select;

    @Before
    public void resetSession() {
        new CropActivityTest().resetSession();
    }

    // The editor on a 400x300 picture with a large face on the left (face 0) and a smaller one on the right
    // (face 1) opens the face choice by itself.
    private void openFaceSelect() throws Exception {
        openFaceSelect(0);
        assertEquals(2, ((FaceSelectView) select.findViewById(R.id.fsv_face_select)).getFaceRectListSortingMap().size());
        assertEquals(2, ((ViewGroup) select.findViewById(R.id.hrv_tabs)).getChildCount());
    }

    // As above, with face 0's landmarks raised by the given pixels before the face choice opens.
    private void openFaceSelect(float raiseFaceZero) throws Exception {
        main = CropActivityTest.openEditor(400, 300, new int[]{110, 150, 60, 80}, new int[]{290, 150, 45, 60});
        for (PointF point : EditorSession.getInstance().getFace(0).shape.points) point.offset(0, -raiseFaceZero);
        selectRequest = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FaceSelectActivity.class.getName(), selectRequest.intent.getComponent().getClassName());
        assertEquals(304, selectRequest.requestCode);
        select = Robolectric.buildActivity(FaceSelectActivity.class, selectRequest.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private void returnToEditor() {
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        shadowOf(main).receiveResult(selectRequest.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(EditorSession.getInstance().isMakeupReady());
    }

    @Test
    public void tapInsideTheSecondOvalSelectsFaceOne() throws Exception {
        openFaceSelect();
        select.onBackPressed();
        assertFalse(select.isFinishing());

        // The oval's centre: between landmarks 2 and 14, at the height of landmark 29, fitted into the view's top 85 %.
        FaceSelectView view = select.findViewById(R.id.fsv_face_select);
        PointF[] points = EditorSession.getInstance().getFace(1).shape.points;
        float scale = Math.min(view.getWidth() / 400f, view.getHeight() * .85f / 300f);
        float x = (points[2].x + points[14].x) / 2 * scale + (view.getWidth() - scale * 400) / 2;
        float y = points[29].y * scale + (view.getHeight() * .85f - scale * 300) / 2;
        // The picture is drawn under the ovals: the oval's centre shows the face.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        assertEquals(MainActivityTest.SKIN, shown.getPixel((int) x, (int) y));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));

        assertEquals(1, EditorSession.getInstance().getCurrentFaceIndex());
        returnToEditor();
    }

    @Test
    public void firstTabSelectsFaceZero() throws Exception {
        openFaceSelect();
        EditorSession.getInstance().setCurrentFaceIndex(-1);
        ((ViewGroup) select.findViewById(R.id.hrv_tabs)).getChildAt(0).performClick();

        assertEquals(0, EditorSession.getInstance().getCurrentFaceIndex());
        returnToEditor();
    }

    // A face cut by the picture's top edge: a detector places its landmarks above the picture, so its box is
    // dropped and the only tab is face 1's.
    @Test
    public void onlyTabAfterADroppedFaceSelectsItsOwnFace() throws Exception {
        openFaceSelect(150);
        assertEquals(1, ((ViewGroup) select.findViewById(R.id.hrv_tabs)).getChildCount());
        ((ViewGroup) select.findViewById(R.id.hrv_tabs)).getChildAt(0).performClick();

        assertEquals(1, EditorSession.getInstance().getCurrentFaceIndex());
        returnToEditor();
    }

    // Without a picture the face choice closes at once; once destroyed, nothing of it keeps running.
    @Test
    public void destroyedScreenLeavesNoTaskBehind() {
        ActivityController<FaceSelectActivity> controller = Robolectric.buildActivity(FaceSelectActivity.class).setup();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
