/*
 * Robolectric tests of MainActivity, the editor, plus static helpers that the other activity tests
 * reuse. picture writes a PNG to the cache dir, and open passes its path in intent extras, then
 * waits until the first history state exists and the loading dialog is gone. canvasPixel reads the
 * shown bitmap. Tool results come back through receiveResult, while the picture itself travels
 * through the EditorSession singleton, so every test starts from ToolActivityTest's reset. waitFor
 * is the shared poll that lets looper tasks and worker threads finish.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.adjust.AdjustPanel;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.adjust.AdjustPanelTest;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * (160, 130) is the centre of the oval that picture draws, so it reads SKIN; x = 20 lies left
     * of the oval, so (20, 140) reads BACKGROUND.
     */
    static final int BACKGROUND = Color.rgb(70, 110, 160), SKIN = Color.rgb(224, 172, 140);

    @Before
    public void freshSession() {
        // FiltersActivityTest calls this reset too.
        ToolActivityTest.freshEditor();
    }

    // A 320 x 280 picture on a plain background, with a skin-coloured oval (a face) when face is true.
    static File picture(boolean face) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(320, 280, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(BACKGROUND);
        Paint skin = new Paint();
        skin.setColor(SKIN);
        // The oval spans x 90 to 230 and y 35 to 225, centred on (160, 130).
        if (face) new Canvas(bitmap).drawOval(new RectF(90, 35, 230, 225), skin);
        // Separate names let a face picture and a plain picture coexist in the cache dir.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), face ? "face.png" : "plain.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the exact SKIN and BACKGROUND values survive the trip through
            // the file; the quality argument is ignored for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Checks the condition before each wait, so a condition that is already true returns at
        // once. Each of up to 1000 tries then advances the main looper 20 ms and sleeps 5 ms of
        // real time for background threads; after the last try the test fails.
        for (int i = 0; i < 1000; i++) {
            if (done.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        fail();
    }

    // MainActivity as StartActivity opens it on a picked picture, after the first face detection.
    static MainActivity open(boolean face) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // With USED_DEMO_PIC false the picture comes from the path in URI_PIC_PATH; the demo test
        // sets it true and passes a resource id instead.
        intent.putExtra("USED_DEMO_PIC", false);
        intent.putExtra("URI_PIC_PATH", picture(face).getPath());
        return open(intent);
    }

    static MainActivity open(Intent intent) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Opening counts as done once history holds its first state and the session's loading
        // dialog has been cleared.
        waitFor(() -> main.history.size() == 1 && EditorSession.getInstance().loadingDialog == null);
        return main;
    }

    static int canvasPixel(Activity activity) {
        return canvasPixel(activity, 160, 130);
    }

    static int canvasPixel(Activity activity, int x, int y) {
        ImageView canvas = activity.findViewById(R.id.user_photo_canvas);
        // Throws if the canvas holds no BitmapDrawable.
        return ((BitmapDrawable) canvas.getDrawable()).getBitmap().getPixel(x, y);
    }

    static void tapFooterIcon(MainActivity main, int icon) {
        // Icons are looked up in flat_ui_icons, the main menu's icon array.
        ToolActivityTest.tapFooter(main, R.array.flat_ui_icons, icon);
    }

    // Taps the teeth tool and hands back its result as the platform would: the tool left a blue picture in the session.
    static void blueToolResult(MainActivity main) throws Exception {
        tapFooterIcon(main, R.drawable.icon_teeth);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivityForResult()) != null);
        // The session bitmap is copied as mutable so eraseColor can paint it. The result intent is
        // empty, so the blue the editor then shows comes from the session.
        Bitmap edit = EditorSession.getInstance().getResultBitmap().copy(Bitmap.Config.ARGB_8888, true);
        edit.eraseColor(Color.BLUE);
        EditorSession.getInstance().setResultBitmap(edit);
        shadowOf(main).receiveResult(started[0].intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void oneFaceIsShownAndPreparesTheMakeupEngine() throws Exception {
        MainActivity main = open(true);
        assertEquals(SKIN, canvasPixel(main));
        // One detected face and a prepared makeup engine are both needed after open.
        assertEquals(1, EditorSession.getInstance().getFaceCount());
        assertTrue(EditorSession.getInstance().isMakeupReady());
    }

    @Test
    public void demoPictureAndSharedPictureOpen() throws Exception {
        Intent demo = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        demo.putExtra("USED_DEMO_PIC", true);
        // The demo picture is a drawable resource, and the shown bitmap must equal the session's
        // result.
        demo.putExtra("DEMO_PIC_RES", R.drawable.demo_face_1);
        MainActivity main = open(demo);
        Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.user_photo_canvas)).getDrawable()).getBitmap();
        assertTrue(shown.sameAs(EditorSession.getInstance().getResultBitmap()));

        // A shared picture arrives as ACTION_SEND with the file URI in EXTRA_STREAM; setClass
        // routes it straight to MainActivity.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture(true)));
        send.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        assertEquals(SKIN, canvasPixel(open(send)));
    }

    @Test
    public void noFaceShowsTheNoFaceDialog() throws Exception {
        MainActivity main = open(false);
        // A picture with no face gives a count of 0 and a showing alert with msg_no_face.
        assertEquals(0, EditorSession.getInstance().getFaceCount());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.msg_no_face), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void undoBringsBackTheEarlierPictureAndRedoTheLater() throws Exception {
        MainActivity main = open(true);
        blueToolResult(main);
        assertEquals(Color.BLUE, canvasPixel(main));

        View undo = main.findViewById(R.id.history_btn_backward), redo = main.findViewById(R.id.history_btn_forward);
        // Undo is clickable once a second state exists, and it restores SKIN in both the canvas
        // and the session's result.
        assertTrue(undo.isClickable());
        undo.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SKIN, canvasPixel(main));
        assertEquals(SKIN, EditorSession.getInstance().getResultBitmap().getPixel(160, 130));

        // Redo then brings the blue state back.
        assertTrue(redo.isClickable());
        redo.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.BLUE, canvasPixel(main));
    }

    @Test
    public void twoTunesInARowAndACancelKeepEachDoneAndUndoStepsBack() throws Exception {
        AdjustPanel.reset();
        MainActivity main = open(true);
        tune(main, R.drawable.icon_brightness, 60, R.id.footer_ib_done);
        tune(main, R.drawable.icon_contrast, 60, R.id.footer_ib_done);
        // The cancelled saturation tune must leave no colour filter on the canvas and no change to
        // the picture.
        tune(main, R.drawable.icon_saturation, 0, R.id.footer_ib_cancel);
        ImageView canvas = main.findViewById(R.id.user_photo_canvas);
        assertNull(canvas.getColorFilter());
        // Background green 110, brightened to 170, then spread from 128 by 1.6.
        assertEquals(195, Color.green(canvasPixel(main, 20, 140)), 1);
        // The canvas shows exactly the session's result, so no preview remains over it.
        assertTrue(EditorSession.getInstance().getResultBitmap().sameAs(((BitmapDrawable) canvas.getDrawable()).getBitmap()));

        // One undo removes only the contrast step, leaving the brightened green at exactly 170.
        main.findViewById(R.id.history_btn_backward).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(170, Color.green(canvasPixel(main, 20, 140)));
    }

    @Test
    public void grainBackAtZeroShowsThePictureAsItWas() throws Exception {
        AdjustPanel.reset();
        MainActivity main = open(true);
        // An immutable copy of the opening picture, compared pixel by pixel at the end.
        Bitmap before = EditorSession.getInstance().getResultBitmap().copy(Bitmap.Config.ARGB_8888, false);
        AdjustPanelTest.tap(main, R.array.flat_ui_icons, R.drawable.icon_image_tune);
        AdjustPanelTest.tap(main, R.array.footerPhotometryIcons, R.drawable.icon_grain);
        ImageView canvas = main.findViewById(R.id.user_photo_canvas);
        // Moving grain to 128 and back to 0 must leave the canvas equal to the original, so zero
        // grain adds nothing.
        AdjustPanelTest.moveAndWaitForPreview(canvas, main.findViewById(R.id.sb_intensity), 128);
        AdjustPanelTest.moveAndWaitForPreview(canvas, main.findViewById(R.id.sb_intensity), 0);
        assertTrue(before.sameAs(((BitmapDrawable) canvas.getDrawable()).getBitmap()));
    }

    private static void tune(MainActivity main, int icon, int progress, int button) throws Exception {
        // Opens the tune panel from the main menu, picks the adjustment, moves the intensity bar
        // to progress and waits for the preview, then presses Done or Cancel.
        AdjustPanelTest.tap(main, R.array.flat_ui_icons, R.drawable.icon_image_tune);
        AdjustPanelTest.tap(main, R.array.footerPhotometryIcons, icon);
        AdjustPanelTest.moveAndWaitForPreview(main.findViewById(R.id.user_photo_canvas), main.findViewById(R.id.sb_intensity), progress);
        main.findViewById(button).performClick();
    }

    @Test
    public void backFromRetouchOrMakeupReturnsToTheMainMenu() throws Exception {
        MainActivity main = open(true);
        tapFooterIcon(main, R.drawable.icon_retouch);
        // Back from a submenu returns to the main menu; since no alert dialog appears, back did
        // not ask to leave.
        main.onBackPressed();
        tapFooterIcon(main, R.drawable.icon_makeup);
        main.findViewById(R.id.btnBack).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Teeth is the main menu's last item, past the end of the makeup list.
        tapFooterIcon(main, R.drawable.icon_teeth);
        // Opening teeth after the submenus must still start the manual teeth-whitening tool.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivityForResult()) != null);
        assertEquals(FilterType2.TEETH_WHITENING_MANUAL, started[0].intent.getSerializableExtra("TOOL_KEY"));
    }

    @Test
    public void holdingCompareShowsTheOriginal() throws Exception {
        MainActivity main = open(true);
        blueToolResult(main);
        View compare = main.findViewById(R.id.history_btn_restore);
        // The restore area is visible once an edit exists.
        assertEquals(View.VISIBLE, main.findViewById(R.id.coord_restore).getVisibility());

        long now = SystemClock.uptimeMillis();
        // Holding down shows the original SKIN at once; release brings the blue picture back,
        // which is polled for.
        compare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(SKIN, canvasPixel(main));
        compare.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor(() -> canvasPixel(main) == Color.BLUE);
    }

    @Test
    public void leaveReturnsToStartActivity() throws Exception {
        MainActivity main = open(true);
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.msg_leave), shadowOf(dialog).getMessage().toString());
        // The negative button closes the dialog without starting anything.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.btnBack).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        // StartActivity must be started as a new task with the old task cleared, and the editor
        // must finish.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, start.getFlags());
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstRunOpensOnlyMagic() throws Exception {
        AppPreferences.setTutorialPending(RuntimeEnvironment.getApplication(), true);
        MainActivity main = open(true);
        tapFooterIcon(main, R.drawable.icon_teeth);
        // With the flag set, a teeth tap starts nothing even after a second of looper time, while
        // a magic tap starts the MAGIC tool.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        tapFooterIcon(main, R.drawable.icon_magic);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivityForResult()) != null);
        assertEquals(FilterType2.MAGIC, started[0].intent.getSerializableExtra("TOOL_KEY"));
        shadowOf(main).receiveResult(started[0].intent, Activity.RESULT_CANCELED, null);
        // Closing the welcome starts the tour; the flag clears at its end (FirstRunTutorialTest).
    }

    // On the first run the magic tap opens a loading dialog; with no face it closes again.
    @Test
    public void firstRunMagicOnAPictureWithoutFaceClosesItsLoadingDialog() throws Exception {
        AppPreferences.setTutorialPending(RuntimeEnvironment.getApplication(), true);
        // Flag set and a picture without a face; the wait passes only once the magic tap's loading
        // dialog is cleared again.
        MainActivity main = open(false);
        tapFooterIcon(main, R.drawable.icon_magic);
        waitFor(() -> EditorSession.getInstance().loadingDialog == null);
    }
}
