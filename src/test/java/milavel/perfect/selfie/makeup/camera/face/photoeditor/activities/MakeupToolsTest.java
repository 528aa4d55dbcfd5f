/*
 * Drives each makeup tool through the editor on a synthetic 320x280 picture with a skin-coloured
 * oval, and checks the bitmap that Done hands back. open draws the picture and snapshots the
 * editor's result into before. It then taps the makeup footer and the tool icon, and builds the
 * ToolActivity from the intent the editor started. makeup, secondTab and slide then pick a colour,
 * a template and strength 80 by clicks and touches. blended compares the returned bitmap with
 * before. open sets the shared fields main, tool, started and before, so it must run before every
 * other helper.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import static milavel.perfect.selfie.makeup.camera.face.photoeditor.activities.ToolActivityTest.done;
import static milavel.perfect.selfie.makeup.camera.face.photoeditor.activities.ToolActivityTest.settle;
import static milavel.perfect.selfie.makeup.camera.face.photoeditor.activities.ToolActivityTest.tapFooter;
import static milavel.perfect.selfie.makeup.camera.face.photoeditor.activities.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.EyeBrowTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.EyeColorTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.OpenCvImageTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.MakeupColors;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.model.FaceResultSet;

/**
 * The makeup tools, each opened from the editor's makeup footer on a picture with one face (a skin oval in
 * FACE): the second colour and the second template from the tool's strips, the slider to 80, Done; the editor's
 * picture then moved toward the colour around the feature's landmarks and is the same outside the face.
 */
@RunWith(RobolectricTestRunner.class)
public class MakeupToolsTest {
    /**
     * Left, top, right and bottom of the oval that open draws; blended requires every pixel
     * outside this box to equal before.
     */
    static final int[] FACE = {90, 35, 230, 225};

    private MainActivity main;
    private ToolActivity tool;
    /**
     * The request the editor started for the tool, captured in open and passed to done so the
     * result can go back to main.
     */
    private ShadowActivity.IntentForResult started;
    /**
     * Copy of the editor's result taken right after loading and before any footer tap; the
     * baseline that blended and the template test compare against.
     */
    private Bitmap before;

    @Before
    public void freshSession() {
        // Runs before each test; each test then builds its own editor through open.
        ToolActivityTest.freshEditor();
    }

    @Test
    public void lipColor() throws Exception {
        // Landmarks 48 to 59 give the box that blended averages over; customColourReachesTheLips
        // uses the same pair.
        makeup(R.drawable.icon_lip_color, 48, 59);
    }

    @Test
    public void eyeColor() throws Exception {
        // The eye tools here all share landmark range 36 to 47.
        makeup(R.drawable.icon_eye_color, 36, 47);
    }

    @Test
    public void twoLensesOfOneColourGiveTwoEyes() throws Exception {
        open(R.drawable.icon_eye_color);
        ViewGroup lenses = secondTab();
        slide(80);
        ImageView canvas = tool.findViewById(R.id.user_photo_canvas);
        // The copy freezes the current pixels, so a later redraw into the same bitmap object
        // cannot make the comparison equal by itself.
        Bitmap first = ((BitmapDrawable) canvas.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        // Picks the strip's third entry; the canvas must then show a different image than with the
        // second.
        lenses.getChildAt(2).performClick();
        settle();
        assertFalse(first.sameAs(((BitmapDrawable) canvas.getDrawable()).getBitmap()));
    }

    @Test
    public void eyebrow() throws Exception {
        // The eyebrow range is landmarks 17 to 26.
        makeup(R.drawable.icon_eyebrow, 17, 26);
    }

    @Test
    public void eyelashes() throws Exception {
        makeup(R.drawable.icon_eyelash, 36, 47);
    }

    @Test
    public void eyeliner() throws Exception {
        makeup(R.drawable.icon_eyeliner, 36, 47);
    }

    @Test
    public void eyeshadow() throws Exception {
        makeup(R.drawable.icon_eyeshadow, 36, 47);
    }

    @Test
    public void doubleLid() throws Exception {
        makeup(R.drawable.icon_eyelid, 36, 47);
    }

    // The brow and lens tools when their first template cannot be read from the assets: the picture stays as it was.
    @Test
    public void unreadableTemplateLeavesThePicture() throws Exception {
        open(R.drawable.icon_eyebrow);
        // Wraps the tool activity but answers getAssets with the system asset manager, so lookups
        // by the app's own asset names find nothing.
        Context noTemplates = new ContextWrapper(tool) {
            @Override
            public AssetManager getAssets() { return Resources.getSystem().getAssets(); }
        };
        EyeBrowTool brow = new EyeBrowTool(noTemplates, null);
        // Each tool takes the first controller FaceResultSet returns for its filter type.
        brow.setController(FaceResultSet.forTool(FilterType2.EYE_BROW).get(0));
        EyeColorTool lens = new EyeColorTool(noTemplates, null);
        lens.setController(FaceResultSet.forTool(FilterType2.EYE_COLOR).get(0));
        for (OpenCvImageTool makeup : new OpenCvImageTool[]{brow, lens}) {
            // The tool and processRegion each get their own mutable copy, so neither can alter
            // before; the result over the full-picture rectangle must equal before.
            makeup.setBitmap(before.copy(Bitmap.Config.ARGB_8888, true));
            Rect all = new Rect(0, 0, before.getWidth(), before.getHeight());
            assertTrue(before.sameAs(makeup.processRegion(before.copy(Bitmap.Config.ARGB_8888, true), all)));
        }
    }

    @Test
    public void customColourReachesTheLips() throws Exception {
        open(R.drawable.icon_lip_color);
        ViewGroup custom = secondTab();
        int swatches = custom.getChildCount();
        // The strip's first child opens the colour-picker dialog instead of applying a swatch.
        custom.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View picker = dialog.findViewById(R.id.mcp_color_picker);
        // The tap lands 240/360 of the way across the picker; the final check expects the lip
        // pixels to move toward Color.BLUE.
        touch(picker, picker.getWidth() * 240f / 360f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        settle();
        assertFalse(dialog.isShowing());
        // Picking closes the dialog and appends exactly one swatch to the strip.
        assertEquals(swatches + 1, custom.getChildCount());
        slide(80);
        blended(done(main, tool, started), Color.BLUE, 48, 59);
    }

    // The tool's second colour (when it shows a colour strip) and second template, strength 80, Done.
    private void makeup(int icon, int first, int last) throws Exception {
        open(icon);
        ViewGroup colors = tool.findViewById(R.id.hrv_colors);
        // pick stays 0 when the colour strip is hidden, so the expected colour is then
        // MakeupColors entry 0; a visible strip gives pick 1 and the second entry.
        int pick = 0;
        if (colors.getVisibility() == View.VISIBLE) {
            colors.getChildAt(1).performClick();
            pick = 1;
        }
        // The lip tool gets no template tap; its second strip is left as it opened.
        if (icon != R.drawable.icon_lip_color)
            secondTab().getChildAt(1).performClick();
        slide(80);
        // The colour bytes are signed in Java; & 255 turns a byte of -56 back into 200 before
        // Color.rgb.
        byte[] rgba = MakeupColors.getColors(pick);
        blended(done(main, tool, started), Color.rgb(rgba[0] & 255, rgba[1] & 255, rgba[2] & 255), first, last);
    }

    // The second strip, after tapping the second tab when the tool has tabs.
    private ViewGroup secondTab() {
        ViewGroup tabs = tool.findViewById(R.id.hrv_tabs);
        // Tools without visible tabs already show their strip, so the tab click is skipped.
        if (tabs.getVisibility() == View.VISIBLE) tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup styles = tool.findViewById(R.id.hrv_styles);
        // Fails early if no strip is showing, rather than when a child is missing later.
        assertEquals(View.VISIBLE, styles.getVisibility());
        return styles;
    }

    // Around the landmarks first..last pixels changed, nearer the colour; outside the face nothing changed.
    private void blended(Bitmap after, int color, int first, int last) {
        PointF[] p = EditorSession.getInstance().getFace(0).shape.points;
        // The box starts inverted so the first landmark sets all four edges.
        float l = 1e9f, t = 1e9f, r = -1e9f, b = -1e9f;
        for (int i = first; i <= last; i++) {
            l = Math.min(l, p[i].x); t = Math.min(t, p[i].y);
            r = Math.max(r, p[i].x); b = Math.max(b, p[i].y);
        }
        double was = 0, now = 0;
        int n = 0;
        for (int y = 0; y < after.getHeight(); y++)
            for (int x = 0; x < after.getWidth(); x++) {
                boolean inFace = x >= FACE[0] && x < FACE[2] && y >= FACE[1] && y < FACE[3];
                // Any pixel change outside FACE fails at once.
                if (!inFace) assertEquals(before.getPixel(x, y), after.getPixel(x, y));
                // Only changed pixels inside the landmark box grown by 10 px per side are counted;
                // unchanged ones would pull both means together.
                if (x >= l - 10 && x <= r + 10 && y >= t - 10 && y <= b + 10 && before.getPixel(x, y) != after.getPixel(x, y)) {
                    was += distance(before.getPixel(x, y), color);
                    now += distance(after.getPixel(x, y), color);
                    n++;
                }
            }
        // Needs more than 20 changed pixels, and a mean distance to the colour that dropped by
        // over 5: was 120 and now 110 passes, now 116 fails.
        assertTrue(n > 20 && now / n < was / n - 5);
    }

    /**
     * Euclidean distance over red, green and blue only, alpha ignored; pure red against black
     * gives 255.
     */
    private static double distance(int a, int b) {
        return Math.sqrt(Math.pow(Color.red(a) - Color.red(b), 2) + Math.pow(Color.green(a) - Color.green(b), 2)
                + Math.pow(Color.blue(a) - Color.blue(b), 2));
    }

    // The editor on the face picture, after its face detection; its makeup footer; the tool's icon; the tool screen.
    private void open(int icon) throws Exception {
        Bitmap picture = Bitmap.createBitmap(320, 280, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(70, 110, 160));
        Paint skin = new Paint();
        skin.setColor(Color.rgb(224, 172, 140));
        new Canvas(picture).drawOval(FACE[0], FACE[1], FACE[2], FACE[3], skin);
        main = ToolActivityTest.editor(picture);
        // Copied after the editor loads, so before is what the editor holds, not the raw picture.
        before = EditorSession.getInstance().getResultBitmap().copy(Bitmap.Config.ARGB_8888, false);
        tapFooter(main, R.array.flat_ui_icons, R.drawable.icon_makeup);
        tapFooter(main, R.array.footerMakeupIcons, icon);
        // waitFor polls until the editor has started the tool for a result; the assignment inside
        // the lambda keeps that request in started.
        waitFor(() -> (started = shadowOf(main).getNextStartedActivityForResult()) != null);
        tool = Robolectric.buildActivity(ToolActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Drags the slider's thumb to the progress, as a finger would.
    private void slide(int progress) throws Exception {
        View bar = tool.findViewById(R.id.indicator_seekbar);
        // x is the left padding plus progress percent of the track: a 500 px bar with 20 px
        // padding per side at 80 gives 20 + 460 * 0.8 = 388.
        touch(bar, bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / 100f,
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        settle();
        // The drag must land on exactly the requested progress, not a neighbouring step.
        assertEquals(progress, ((android.widget.SeekBar) bar).getProgress());
    }

    private static void touch(View view, float x, int... actions) {
        for (int action : actions) {
            long now = SystemClock.uptimeMillis();
            // Every event hits the vertical middle of the view, with down and event time both now;
            // each pooled event is recycled after dispatch.
            MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

}
