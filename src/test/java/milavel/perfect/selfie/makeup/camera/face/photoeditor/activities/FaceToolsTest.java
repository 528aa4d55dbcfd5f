package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import static milavel.perfect.selfie.makeup.camera.face.photoeditor.activities.ToolActivityTest.done;
import static milavel.perfect.selfie.makeup.camera.face.photoeditor.activities.ToolActivityTest.settle;
import static milavel.perfect.selfie.makeup.camera.face.photoeditor.activities.ToolActivityTest.tapFooter;
import static milavel.perfect.selfie.makeup.camera.face.photoeditor.activities.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.EyeTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.MagicTool;

/**
 * The face reshape and one-tap retouch tools, each opened from the editor's footer on a picture with a face (a
 * checkered skin oval in (90, 35)-(230, 225), so warps show): a sub-mode from the tool's panel, the slider to the
 * end, Done, and the editor's picture is changed inside the face and the same in the corner.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceToolsTest {
    static final int[] FACE = {90, 35, 230, 225}, CORNER = {0, 0, 40, 30};
    static final int NO_MODE = -1;

    private MainActivity main;
    private ToolActivity tool;
    private ShadowActivity.IntentForResult started;
    private Bitmap before;

    @Before
    public void freshSession() {
        ToolActivityTest.freshEditor();
    }

    @Test
    public void slimChin() throws Exception {
        reshapesTheFace(R.drawable.icon_retouch, R.drawable.icon_slim, 2);
    }

    @Test
    public void noseWidth() throws Exception {
        reshapesTheFace(R.drawable.icon_retouch, R.drawable.icon_nose, 1);
    }

    @Test
    public void eyeHeight() throws Exception {
        reshapesTheFace(R.drawable.icon_retouch, R.drawable.icon_eye, 2);
    }

    @Test
    public void eyebrowLift() throws Exception {
        reshapesTheFace(R.drawable.icon_retouch, R.drawable.icon_eyebrow_reshape, 1);
    }

    @Test
    public void lipsWidth() throws Exception {
        reshapesTheFace(R.drawable.icon_retouch, R.drawable.icon_lips_reshape, 3);
    }

    @Test
    public void magic() throws Exception {
        reshapesTheFace(0, R.drawable.icon_magic, NO_MODE);
    }

    @Test
    public void eyeBags() throws Exception {
        reshapesTheFace(R.drawable.icon_makeup, R.drawable.icon_eyebag, NO_MODE);
        // No manual mode, so no Auto/Manual tabs; the caption is the footer's word for the tool.
        assertEquals(View.GONE, tool.findViewById(R.id.hrv_tabs).getVisibility());
        assertEquals(main.getString(R.string.label_eye_bag), ((TextView) tool.findViewById(R.id.footer_tv_caption)).getText().toString());
    }

    @Test
    public void eyeBrighten() throws Exception {
        reshapesTheFace(R.drawable.icon_makeup, R.drawable.icon_eyebrighten, NO_MODE);
    }

    @Test
    public void magicWithAllRegionsOffLeavesThePicture() throws Exception {
        open(0, R.drawable.icon_magic);
        ViewGroup regions = (ViewGroup) ((ViewGroup) tool.findViewById(R.id.tool_panel)).getChildAt(0);
        assertEquals(7, regions.getChildCount());
        for (int i = 0; i < 7; i++) regions.getChildAt(i).performClick();
        assertTrue(same(done(main, tool, started), 0, 0, 320, 280));
    }

    // The eye tool given a new picture after a height was set: choosing the height again leaves the new picture,
    // read as it is though immutable, as a decoded photo is.
    @Test
    public void eyeHeightIsNotCarriedToTheNextPicture() throws Exception {
        editor();
        EyeTool eye = new EyeTool(main, null, null);
        eye.setBitmap(before.copy(Bitmap.Config.ARGB_8888, true));
        eye.setMode(EyeTool.EyeMode.EYE_HEIGHT);
        eye.setValue(1f);
        eye.setBitmap(before);
        eye.setMode(EyeTool.EyeMode.EYE_HEIGHT);
        assertTrue(same(eye.processRegion(before.copy(Bitmap.Config.ARGB_8888, true), new Rect(0, 0, 320, 280)), 0, 0, 320, 280));
    }

    @Test
    public void magicOnADecodedPictureKeepsItsColours() throws Exception {
        open(0, R.drawable.icon_magic);
        // before is immutable, as a decoded photo is.
        MagicTool magic = new MagicTool(tool, before, null);
        magic.setBitmap(before.copy(Bitmap.Config.ARGB_8888, true));
        Bitmap after = magic.processRegion(before.copy(Bitmap.Config.ARGB_8888, true), new android.graphics.Rect(0, 0, 320, 280));
        int shift = 0;
        for (int y = 120; y < 160; y++)
            for (int x = 140; x < 180; x++) shift += Color.red(after.getPixel(x, y)) - Color.red(before.getPixel(x, y));
        assertTrue(Math.abs(shift / 1600) < 30);
    }

    private void reshapesTheFace(int menu, int icon, int mode) throws Exception {
        open(menu, icon);
        if (mode != NO_MODE)
            ((ViewGroup) ((ViewGroup) tool.findViewById(R.id.tool_panel)).getChildAt(0)).getChildAt(mode).performClick();
        slide(100);
        Bitmap after = done(main, tool, started);
        assertFalse(same(after, FACE));
        assertTrue(same(after, CORNER));
    }

    // The editor on the face picture, after its face detection.
    private void editor() throws Exception {
        Bitmap picture = Bitmap.createBitmap(320, 280, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(70, 110, 160));
        Canvas c = new Canvas(picture);
        Path oval = new Path();
        oval.addOval(new RectF(FACE[0], FACE[1], FACE[2], FACE[3]), Path.Direction.CW);
        c.clipPath(oval);
        Paint skin = new Paint();
        for (int y = 0; y < 280; y += 4)
            for (int x = 0; x < 320; x += 4) {
                skin.setColor((x + y) % 8 == 0 ? Color.rgb(224, 172, 140) : Color.rgb(196, 146, 116));
                c.drawRect(x, y, x + 4, y + 4, skin);
            }
        main = ToolActivityTest.editor(picture);
        before = EditorSession.getInstance().getResultBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    // The editor, its footer menu (0: the main menu), the tool's icon; the ToolActivity the editor asks for.
    private void open(int menu, int icon) throws Exception {
        editor();
        if (menu != 0) tapFooter(main, R.array.flat_ui_icons, menu);
        tapFooter(main, menu == R.drawable.icon_makeup ? R.array.footerMakeupIcons
                : menu == R.drawable.icon_retouch ? R.array.footerRetouchIcons : R.array.flat_ui_icons, icon);
        waitFor(() -> started != null || (started = shadowOf(main).getNextStartedActivityForResult()) != null);
        tool = Robolectric.buildActivity(ToolActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Drags the slider's thumb to the progress, as a finger would.
    private void slide(int progress) throws Exception {
        SeekBar bar = tool.findViewById(R.id.indicator_seekbar);
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
        assertEquals(progress, bar.getProgress());
    }

    // The box (left, top, right, bottom) of the editor's picture as it was before the tool.
    private boolean same(Bitmap after, int... box) {
        for (int y = box[1]; y < box[3]; y++)
            for (int x = box[0]; x < box[2]; x++)
                if (after.getPixel(x, y) != before.getPixel(x, y)) return false;
        return true;
    }
}
