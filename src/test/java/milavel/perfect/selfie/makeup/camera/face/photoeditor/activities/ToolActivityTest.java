package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import static milavel.perfect.selfie.makeup.camera.face.photoeditor.activities.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.SelfixApp;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.TeethWhiteningMode;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.CircleBrushController;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.AppPreferences;

/**
 * The eight retouch tools, each opened from the editor's Retouch footer and driven by its slider or by finger
 * strokes on the canvas: Done gives the editor a picture changed where the tool worked and the same elsewhere
 * (where the teeth brush's Erase went over its own stroke, too).
 * The face is a checkered skin oval in the box (90, 35)-(230, 225) with a dark spot, so its landmarks (one mean
 * face in that box) put the eyes near y 109, the mouth near (160, 182).
 */
@RunWith(RobolectricTestRunner.class)
public class ToolActivityTest {
    static final int SPOT_X = 120, SPOT_Y = 150;
    static final int[] CORNER = {0, 0, 40, 30}, EYES = {115, 100, 205, 118}, MOUTH = {146, 178, 175, 187};

    private MainActivity main;
    private ToolActivity tool;
    private ShadowActivity.IntentForResult started;
    private Bitmap before;

    @Before
    public void freshSession() {
        freshEditor();
    }

    // A returning user (no first-run tutorial, no footer arrow hint) and an editor session with no faces yet.
    static void freshEditor() {
        AppPreferences.setTutorialPending(RuntimeEnvironment.getApplication(), false);
        // The footer's arrow hint animates until the user scrolls; the looper would never be idle.
        AppPreferences.setArrowHintPending(RuntimeEnvironment.getApplication(), false);
        EditorSession.getInstance().release();
        EditorSession.getInstance().setMakeupReady(false);
        SelfixApp.getMakeupEngine().release();
    }

    @Test
    public void smoothSmoothsTheFace() throws Exception {
        open(R.drawable.icon_smooth);
        slide(100);
        Bitmap after = done(main, tool, started);
        assertTrue(changed(after, 140, 120, 180, 160));
        assertTrue(same(after, CORNER));
    }

    @Test
    public void blemishClonesCleanSkinOverTheSpot() throws Exception {
        open(R.drawable.icon_blemish);
        // The screen is drawn: the target circle sits at the canvas centre, the source 100 pixels right and down.
        View canvas = tool.findViewById(R.id.user_photo_canvas);
        canvas.draw(new Canvas(Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888)));
        float[] target = imagePoint(canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        stroke(target[0], target[1], SPOT_X, SPOT_Y);
        stroke(target[0] + 100, target[1] + 100, SPOT_X + 24, SPOT_Y);
        Bitmap after = done(main, tool, started);
        assertTrue(Color.red(after.getPixel(SPOT_X, SPOT_Y)) > 180);
        assertTrue(same(after, SPOT_X + 20, SPOT_Y - 30, SPOT_X + 60, SPOT_Y - 15));
        assertTrue(same(after, CORNER));
    }

    @Test
    public void skinToneRetintsTheFace() throws Exception {
        open(R.drawable.icon_skin_tone);
        slide(100);
        // The darkest tone, tapped where it shows on the panel.
        ViewGroup panel = tool.findViewById(R.id.tool_panel);
        View darkest = panel.getChildAt(5);
        float x = darkest.getLeft() + darkest.getWidth() / 2f, y = darkest.getTop() + darkest.getHeight() / 2f;
        touch(panel, MotionEvent.ACTION_DOWN, x, y);
        touch(panel, MotionEvent.ACTION_UP, x, y);
        settle();
        Bitmap after = done(main, tool, started);
        assertTrue(Color.green(after.getPixel(160, 140)) < Color.green(before.getPixel(160, 140)) - 20);
        assertTrue(same(after, CORNER));
    }

    @Test
    public void teethBrushWhitensAndEraseTakesItBack() throws Exception {
        open(R.drawable.icon_teeth);
        tab(1);
        stroke(146, 182, 175, 182);
        stroke(130, 70, 190, 70);
        eraseButton();
        stroke(130, 70, 190, 70);
        Bitmap after = done(main, tool, started);
        assertTrue(changed(after, MOUTH));
        assertTrue(same(after, 130, 60, 190, 80));
        assertTrue(same(after, CORNER));
    }

    @Test
    public void skinBrushPaintsAlongTheCurveOfAStroke() throws Exception {
        open(R.drawable.icon_skin_tone);
        tab(1);
        // A thin brush: 12 on the slider.
        SeekBar bar = tool.findViewById(R.id.indicator_seekbar);
        float thin = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 12 / (float) bar.getMax();
        touch(bar, MotionEvent.ACTION_DOWN, thin, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, thin, bar.getHeight() / 2f);
        // Around the face on the background: down the left edge, along the bottom, up the right edge; each move
        // event carries the sample before it as history, as a fast finger's do.
        View canvas = tool.findViewById(R.id.user_photo_canvas);
        float[] from = viewPoint(20, 20), to = viewPoint(200, 10);
        touch(canvas, MotionEvent.ACTION_DOWN, from[0], from[1]);
        batchedMove(canvas, 20, 260, 300, 260);
        batchedMove(canvas, 300, 20, 200, 10);
        touch(canvas, MotionEvent.ACTION_UP, to[0], to[1]);
        settle();
        Bitmap after = done(main, tool, started);
        // Painted along the left edge; not across the inside of the turn, 50 pixels off the stroke.
        assertTrue(changed(after, 15, 240, 25, 250));
        assertTrue(same(after, 75, 204, 85, 214));
    }

    @Test
    public void teethToolTakesADecodedPicture() throws Exception {
        open(R.drawable.icon_teeth);
        // before is immutable, as a decoded photo is.
        CircleBrushController slider = new CircleBrushController(tool, tool.findViewById(R.id.filter_tools), null, null);
        TeethWhiteningMode teeth = new TeethWhiteningMode(tool, before, slider, null, null, null);
        slider.applyConfig(teeth);
        teeth.setBitmap(before.copy(Bitmap.Config.ARGB_8888, true));
        Bitmap after = teeth.processRegion(before.copy(Bitmap.Config.ARGB_8888, true), new android.graphics.Rect(0, 0, 320, 280));
        assertTrue(changed(after, MOUTH));
        assertTrue(same(after, CORNER));
    }

    @Test
    public void sharpenSharpensTheFace() throws Exception {
        open(R.drawable.icon_sharpen);
        slide(100);
        Bitmap after = done(main, tool, started);
        assertTrue(changed(after, 140, 120, 180, 160));
        assertTrue(same(after, CORNER));
    }

    @Test
    public void blurBlursOutsideTheFocus() throws Exception {
        open(R.drawable.icon_blur);
        slide(60);
        Bitmap after = done(main, tool, started);
        assertTrue(changed(after, 120, 36, 200, 50));
        assertTrue(same(after, 140, 120, 180, 160));
    }

    @Test
    public void reshapePushesTheCheek() throws Exception {
        open(R.drawable.icon_reshape);
        stroke(92, 130, 190, 130);
        Bitmap after = done(main, tool, started);
        assertTrue(changed(after, 85, 110, 120, 150));
        assertTrue(same(after, 260, 200, 320, 280));
    }

    @Test
    public void eyeScaleEnlargesTheEyes() throws Exception {
        open(R.drawable.icon_eye_scale);
        slide(100);
        Bitmap after = done(main, tool, started);
        assertTrue(changed(after, EYES));
        assertTrue(same(after, MOUTH));
        assertTrue(same(after, CORNER));
    }

    // The editor on the test face; Retouch, then the tool's icon; the ToolActivity the editor asks for.
    private void open(int icon) throws Exception {
        Bitmap picture = Bitmap.createBitmap(320, 280, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(70, 110, 160));
        Canvas c = new Canvas(picture);
        c.save();
        c.clipPath(oval());
        for (int y = 0; y < 280; y += 4)
            for (int x = 0; x < 320; x += 4) {
                Paint skin = new Paint();
                skin.setColor((x + y) % 8 == 0 ? Color.rgb(224, 172, 140) : Color.rgb(196, 146, 116));
                c.drawRect(x, y, x + 4, y + 4, skin);
            }
        c.restore();
        Paint spot = new Paint();
        spot.setColor(Color.rgb(90, 50, 40));
        c.drawCircle(SPOT_X, SPOT_Y, 4, spot);
        main = editor(picture);
        before = EditorSession.getInstance().getResultBitmap().copy(Bitmap.Config.ARGB_8888, false);

        tapFooter(main, R.array.flat_ui_icons, R.drawable.icon_retouch);
        tapFooter(main, R.array.footerRetouchIcons, icon);
        waitFor(() -> started != null || (started = shadowOf(main).getNextStartedActivityForResult()) != null);
        tool = Robolectric.buildActivity(ToolActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The editor on the picture as StartActivity opens it on a picked file, after its face detection and makeup setup.
    public static MainActivity editor(Bitmap picture) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("USED_DEMO_PIC", false);
        intent.putExtra("URI_PIC_PATH", file.getPath());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> EditorSession.getInstance().isMakeupReady() && EditorSession.getInstance().loadingDialog == null);
        return main;
    }

    private static android.graphics.Path oval() {
        android.graphics.Path path = new android.graphics.Path();
        path.addOval(new RectF(90, 35, 230, 225), android.graphics.Path.Direction.CW);
        return path;
    }

    public static void tapFooter(MainActivity main, int array, int icon) {
        TypedArray icons = main.getResources().obtainTypedArray(array);
        int position = -1;
        for (int i = 0; i < icons.length(); i++) if (icons.getResourceId(i, 0) == icon) position = i;
        icons.recycle();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) main.findViewById(R.id.footer_menu)).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Done, and the result handed back to the editor: the editor's picture.
    static Bitmap done(MainActivity main, ToolActivity tool, ShadowActivity.IntentForResult started) {
        tool.findViewById(R.id.footer_ib_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
        shadowOf(main).receiveResult(started.intent, shadowOf(tool).getResultCode(), shadowOf(tool).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.user_photo_canvas)).getDrawable()).getBitmap();
    }

    private void tab(int position) {
        ((ViewGroup) tool.findViewById(R.id.hrv_tabs)).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void eraseButton() {
        View erase = tool.findViewById(R.id.button_erase);
        touch(erase, MotionEvent.ACTION_DOWN, 5, 5);
        touch(erase, MotionEvent.ACTION_UP, 5, 5);
    }

    // Drags the slider's thumb to the progress, as a finger would: the tool's picture changes.
    private void slide(int progress) throws Exception {
        ImageView canvas = tool.findViewById(R.id.user_photo_canvas);
        Bitmap shown = ((BitmapDrawable) canvas.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        SeekBar bar = tool.findViewById(R.id.indicator_seekbar);
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
        settle();
        assertEquals(progress, bar.getProgress());
        assertTrue(!shown.sameAs(((BitmapDrawable) canvas.getDrawable()).getBitmap()));
    }

    // A finger stroke on the canvas from one picture point to another.
    private void stroke(float x0, float y0, float x1, float y1) throws Exception {
        View canvas = tool.findViewById(R.id.user_photo_canvas);
        float[] from = viewPoint(x0, y0), to = viewPoint(x1, y1);
        touch(canvas, MotionEvent.ACTION_DOWN, from[0], from[1]);
        for (int i = 1; i <= 20; i++)
            touch(canvas, MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / 20, from[1] + (to[1] - from[1]) * i / 20);
        touch(canvas, MotionEvent.ACTION_UP, to[0], to[1]);
        settle();
    }

    // One move event through picture points, the first as its history sample.
    private void batchedMove(View canvas, float x0, float y0, float x1, float y1) {
        float[] p0 = viewPoint(x0, y0), p1 = viewPoint(x1, y1);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, p0[0], p0[1], 0);
        event.addBatch(now, p1[0], p1[1], 1, 1, 0);
        canvas.dispatchTouchEvent(event);
        event.recycle();
    }

    private float[] viewPoint(float x, float y) {
        float[] p = {x, y};
        ((ImageView) tool.findViewById(R.id.user_photo_canvas)).getImageMatrix().mapPoints(p);
        return p;
    }

    private float[] imagePoint(float x, float y) {
        float[] p = {x, y};
        android.graphics.Matrix inverse = new android.graphics.Matrix();
        ((ImageView) tool.findViewById(R.id.user_photo_canvas)).getImageMatrix().invert(inverse);
        inverse.mapPoints(p);
        return p;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    // Lets the tools' stroke threads finish and their redraws run.
    static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private boolean changed(Bitmap after, int... box) {
        return !same(after, box);
    }

    // The box (left, top, right, bottom) of the picture as it was before the tool.
    private boolean same(Bitmap after, int... box) {
        for (int y = box[1]; y < box[3]; y++)
            for (int x = box[0]; x < box[2]; x++)
                if (after.getPixel(x, y) != before.getPixel(x, y)) return false;
        return true;
    }
}
