/*
 * Places a sticker through the editor's sticker tool and checks what reaches the editor after Done
 * or Cancel. openAndPlaceSticker draws the same oval picture as the makeup tests, snapshots
 * before, opens the tool from the footer and taps a sticker. drag moves it with touch events
 * mapped into view coordinates. backInEditor forwards the tool's result to main and reads the
 * editor canvas's bitmap. openAndPlaceSticker sets main, tool, started and before, which the other
 * helpers and tests read.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import static milavel.perfect.selfie.makeup.camera.face.photoeditor.activities.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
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

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;

/**
 * The sticker tool from the editor's footer: the second category's first sticker (the orange diamond of
 * assets/stickers) is placed in the middle of the 320x280 picture (70 px wide, centre (160, 140)) and dragged.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerToolTest {
    private MainActivity main;
    private ToolActivity tool;
    private ShadowActivity.IntentForResult started;
    private Bitmap before;

    @Before
    public void freshSession() {
        ToolActivityTest.freshEditor();
    }

    @Test
    public void movedStickerIsMergedOnDone() throws Exception {
        openAndPlaceSticker();
        drag(160, 140, 220, 180);
        tool.findViewById(R.id.footer_ib_done).performClick();
        Bitmap after = backInEditor(Activity.RESULT_OK);
        // The sticker's centre moved with the drag to (220, 180), and a point 25 px above it is
        // orange as well.
        assertEquals(Color.rgb(255, 140, 0), after.getPixel(220, 180));
        assertEquals(Color.rgb(255, 140, 0), after.getPixel(220, 155));
        // The old footprint was x 125 to 195; the new one starts at x 185, so this box left of 180
        // must match before.
        for (int y = 105; y < 145; y++)
            for (int x = 125; x < 180; x++)
                assertEquals(before.getPixel(x, y), after.getPixel(x, y));
    }

    @Test
    public void cancelDropsTheSticker() throws Exception {
        openAndPlaceSticker();
        tool.findViewById(R.id.footer_ib_cancel).performClick();
        // After Cancel the editor's picture must be identical to before.
        assertTrue(before.sameAs(backInEditor(Activity.RESULT_CANCELED)));
    }

    // The editor on a picture; the sticker icon; in the ToolActivity it asks for, the second category and its first sticker.
    private void openAndPlaceSticker() throws Exception {
        Bitmap picture = Bitmap.createBitmap(320, 280, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(70, 110, 160));
        Paint skin = new Paint();
        skin.setColor(Color.rgb(224, 172, 140));
        new Canvas(picture).drawOval(90, 35, 230, 225, skin);
        main = ToolActivityTest.editor(picture);
        before = EditorSession.getInstance().getResultBitmap().copy(Bitmap.Config.ARGB_8888, false);

        ToolActivityTest.tapFooter(main, R.array.flat_ui_icons, R.drawable.icon_stickers);
        // started != null stops the polling once a request is captured, because each
        // getNextStartedActivityForResult call takes it off the queue.
        waitFor(() -> started != null || (started = shadowOf(main).getNextStartedActivityForResult()) != null);
        tool = Robolectric.buildActivity(ToolActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((ViewGroup) tool.findViewById(R.id.hrv_sticker_category)).getChildAt(1).performClick();
        ViewGroup grid = tool.findViewById(R.id.grid_sticker_list);
        // Waits until the first cell exists and its icon has a drawable, so the click hits a
        // loaded sticker.
        waitFor(() -> grid.getChildCount() > 0 && ((ImageView) grid.getChildAt(0).findViewById(R.id.icon)).getDrawable() != null);
        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The tool's result handed back to the editor as the platform would; the editor's picture.
    private Bitmap backInEditor(int resultCode) {
        assertEquals(resultCode, shadowOf(tool).getResultCode());
        // Passes the tool's result code and data to main under the original request, as the
        // platform would.
        shadowOf(main).receiveResult(started.intent, resultCode, shadowOf(tool).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.user_photo_canvas)).getDrawable()).getBitmap();
    }

    // A finger drag on the canvas from one picture point to another.
    private void drag(float x0, float y0, float x1, float y1) {
        View canvas = tool.findViewById(R.id.user_photo_canvas);
        float[] p = {x0, y0, x1, y1};
        ((ImageView) canvas).getImageMatrix().mapPoints(p);
        ToolActivityTest.touch(canvas, MotionEvent.ACTION_DOWN, p[0], p[1]);
        // Ten MOVE steps along the line; step 5 of a drag from (160, 140) to (220, 180) is at
        // picture point (190, 160).
        for (int i = 1; i <= 10; i++)
            ToolActivityTest.touch(canvas, MotionEvent.ACTION_MOVE, p[0] + (p[2] - p[0]) * i / 10, p[1] + (p[3] - p[1]) * i / 10);
        ToolActivityTest.touch(canvas, MotionEvent.ACTION_UP, p[2], p[3]);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
