package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import static milavel.perfect.selfie.makeup.camera.face.photoeditor.activities.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.help.HelpDialog;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    private MainActivity main;
    private ShadowActivity.IntentForResult cropRequest;
    private CropActivity crop;

    // The session outlives each test's activities. The first-run tutorial and the footer's arrow hint (which
    // animates until the user scrolls) are off.
    @Before
    public void resetSession() {
        AppPreferences.setTutorialPending(RuntimeEnvironment.getApplication(), false);
        AppPreferences.setArrowHintPending(RuntimeEnvironment.getApplication(), false);
        EditorSession.getInstance().release();
        EditorSession.getInstance().setMakeupReady(false);
        EditorSession.getInstance().rotation = 0;
        EditorSession.getInstance().mirrored = false;
    }

    // Opens the editor as StartActivity does, on a picture of a plain background with a skin-coloured oval per
    // {cx, cy, half-width, half-height}, and waits until it has looked for faces.
    static MainActivity openEditor(int w, int h, int[]... ovals) throws Exception {
        Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(70, 110, 160));
        Paint skin = new Paint();
        skin.setColor(Color.rgb(224, 172, 140));
        for (int[] o : ovals)
            new Canvas(picture).drawOval(new RectF(o[0] - o[2], o[1] - o[3], o[0] + o[2], o[1] + o[3]), skin);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("USED_DEMO_PIC", false).putExtra("URI_PIC_PATH", file.getPath());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The first history state is added once the faces are found and the engine or the face choice started.
        waitFor(() -> main.history.size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    // A 400x300 picture with one face right of centre, its crop screen opened from the editor's crop icon.
    private void openCrop() throws Exception {
        main = openEditor(400, 300, new int[]{250, 150, 60, 80});
        ((ViewGroup) main.findViewById(R.id.footer_menu)).getChildAt(6).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        cropRequest = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), cropRequest.intent.getComponent().getClassName());
        assertEquals(302, cropRequest.requestCode);
        crop = Robolectric.buildActivity(CropActivity.class, cropRequest.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void clickTab(int index) {
        ((ViewGroup) crop.findViewById(R.id.hrv_tabs)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickTool(int index) {
        ((ViewGroup) crop.findViewById(R.id.crop_icons_container)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    // Clicks a footer button, waits for the screen to close and hands its result to the editor.
    private void finishWith(int button) throws InterruptedException {
        crop.findViewById(button).performClick();
        waitFor(() -> crop.isFinishing());
        shadowOf(main).receiveResult(cropRequest.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void squareCropGivesSquarePictureAndMovesTheLandmarks() throws Exception {
        openCrop();
        assertNotNull(crop.getFragmentManager().findFragmentByTag(HelpDialog.class.getName()));
        PointF nose = new PointF();
        nose.set(EditorSession.getInstance().getFace(0).shape.points[30]);
        int states = main.history.size();

        clickTool(1); // 1:1
        finishWith(R.id.footer_ib_done);

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap result = EditorSession.getInstance().getResultBitmap();
        assertEquals(300, result.getWidth());
        assertEquals(300, result.getHeight());
        // The square frame is centred on the 400x300 picture: it starts 50 pixels from the left.
        PointF moved = EditorSession.getInstance().getFace(0).shape.points[30];
        assertEquals(nose.x - 50, moved.x, 0.01);
        assertEquals(nose.y, moved.y, 0.01);
        // The editor shows the square picture and keeps it as a new history state.
        Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.user_photo_canvas)).getDrawable()).getBitmap();
        assertEquals(300, shown.getWidth());
        assertEquals(states + 1, main.history.size());
    }

    @Test
    public void rotateRightGivesPortraitPictureAndCropWaitsForIt() throws Exception {
        openCrop();
        clickTab(1); // Rotate
        clickTool(1); // Right
        assertEquals(90, EditorSession.getInstance().rotation);

        clickTab(0); // Crop is refused while the rotation is not applied
        assertEquals("You must first apply changes!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, crop.findViewById(R.id.cropImageView).getVisibility());

        // The rotate tools stay usable; two turns left from 90 pass 0 and end at 270.
        clickTool(0); // Left
        clickTool(0); // Left
        assertEquals(270, EditorSession.getInstance().rotation);

        finishWith(R.id.footer_ib_done);
        Bitmap result = EditorSession.getInstance().getResultBitmap();
        assertEquals(300, result.getWidth());
        assertEquals(400, result.getHeight());
    }

    @Test
    public void mirrorFlipsThePixels() throws Exception {
        openCrop();
        Bitmap before = EditorSession.getInstance().getResultBitmap().copy(Bitmap.Config.ARGB_8888, false);
        clickTab(2); // Mirror
        clickTool(0); // Horizontal
        finishWith(R.id.footer_ib_done);

        Bitmap result = EditorSession.getInstance().getResultBitmap();
        assertTrue(EditorSession.getInstance().mirrored);
        for (int x = 0; x < 400; x += 10)
            assertEquals(before.getPixel(399 - x, 150), result.getPixel(x, 150));
        assertFalse(before.sameAs(result));
    }

    @Test
    public void cancelLeavesThePictureAsItWas() throws Exception {
        openCrop();
        Bitmap before = EditorSession.getInstance().getResultBitmap().copy(Bitmap.Config.ARGB_8888, false);
        clickTab(1); // Rotate
        clickTool(1); // Right
        finishWith(R.id.footer_ib_cancel);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertTrue(before.sameAs(EditorSession.getInstance().getResultBitmap()));
        assertEquals(0, EditorSession.getInstance().rotation);
    }
}
