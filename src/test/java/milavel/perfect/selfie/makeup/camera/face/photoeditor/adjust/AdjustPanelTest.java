/*
 * Runs one editor session per Photometry tune, from the rows of tunes(). The editor opens on a
 * drawn picture, the tune's footer icon is tapped, the intensity bar is set, and the test waits
 * until the canvas shows a new preview. Done must move the session's result in the way the row's
 * predicate checks, comparing the pictures before and after. A second pass opens the same tune,
 * moves the bar again and presses Cancel, which must bring back exactly the picture Done kept,
 * with no filter left on the canvas.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.adjust;

import static milavel.perfect.selfie.makeup.camera.face.photoeditor.activities.MainActivityTest.waitFor;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.function.BiPredicate;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.activities.MainActivity;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.activities.ToolActivityTest;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.AppPreferences;

/**
 * Each tune of the Photometry footer: its slider changes the preview, Done keeps a picture changed in the tune's
 * direction, and a Cancel after it keeps that picture.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AdjustPanelTest {
    // Sample points of the test picture: a plain background, a dark and a bright patch, the face's centre, a corner.
    static final int[] BACKGROUND = {20, 140}, DARK = {20, 20}, BRIGHT = {300, 20}, CENTRE = {160, 130}, CORNER = {5, 275};

    /**
     * Each row holds the name the runner shows, the tune's footer icon, the bar progress to set,
     * and a test on (before, after). The background's luminance starts at 70 + 110 + 160 + 1 =
     * 341, so brightness must take it above 441. Its red over blue starts at 70 / 160, about 0.44,
     * so temperature must take it past about 0.54.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> tunes() {
        return Arrays.asList(new Object[][]{
                {"brightness", R.drawable.icon_brightness, 60, (BiPredicate<Bitmap, Bitmap>) (b, a) ->
                        lum(a, BACKGROUND) > lum(b, BACKGROUND) + 100},
                {"contrast", R.drawable.icon_contrast, 60, (BiPredicate<Bitmap, Bitmap>) (b, a) ->
                        lum(a, DARK) < lum(b, DARK) && lum(a, BRIGHT) > lum(b, BRIGHT)},
                {"saturation", R.drawable.icon_saturation, 0, (BiPredicate<Bitmap, Bitmap>) (b, a) ->
                        grey(a.getPixel(BACKGROUND[0], BACKGROUND[1])) && grey(a.getPixel(CENTRE[0], CENTRE[1]))},
                {"temperature", R.drawable.icon_temperature, 3000, (BiPredicate<Bitmap, Bitmap>) (b, a) ->
                        redOverBlue(a) > redOverBlue(b) + 0.1},
                {"vignette", R.drawable.icon_vignette, 30, (BiPredicate<Bitmap, Bitmap>) (b, a) ->
                        lum(a, CORNER) / lum(b, CORNER) < lum(a, CENTRE) / lum(b, CENTRE) - 0.2},
                {"grain", R.drawable.icon_grain, 128, (BiPredicate<Bitmap, Bitmap>) (b, a) ->
                        spread(b) == 0 && spread(a) > 10},
                {"shadows", R.drawable.icon_shadow, 100, (BiPredicate<Bitmap, Bitmap>) (b, a) ->
                        lum(a, DARK) > lum(b, DARK) + 10 && lum(a, BRIGHT) == lum(b, BRIGHT)},
                {"highlights", R.drawable.icon_highlights, 0, (BiPredicate<Bitmap, Bitmap>) (b, a) ->
                        lum(a, BRIGHT) < lum(b, BRIGHT) - 10 && lum(a, DARK) == lum(b, DARK)},
        });
    }

    private final int icon;
    private final int slider;
    private final BiPredicate<Bitmap, Bitmap> direction;

    /**
     * The name is not stored here; the runner uses it only through the {0} pattern for the test's
     * display name.
     */
    public AdjustPanelTest(String name, int icon, int slider, BiPredicate<Bitmap, Bitmap> direction) {
        this.icon = icon;
        this.slider = slider;
        this.direction = direction;
    }

    /**
     * Runs before each row, so every tune starts with the same preferences and a released session.
     */
    @Before
    public void freshSession() {
        AppPreferences.setTutorialPending(RuntimeEnvironment.getApplication(), false);
        // The footer's arrow hint animates until the user scrolls; the looper would never be idle.
        AppPreferences.setArrowHintPending(RuntimeEnvironment.getApplication(), false);
        EditorSession.getInstance().release();
        AdjustPanel.reset();
    }

    @Test
    public void sliderChangesThePictureDoneKeepsItPastALaterCancel() throws Exception {
        MainActivity main = open();
        ImageView canvas = main.findViewById(R.id.user_photo_canvas);
        SeekBar seekBar = main.findViewById(R.id.sb_intensity);
        // Copied because the session's result is read again after Done and after Cancel, and the
        // comparison needs the picture as it was before either.
        Bitmap before = EditorSession.getInstance().getResultBitmap().copy(Bitmap.Config.ARGB_8888, false);

        openTune(main);
        moveAndWaitForPreview(canvas, seekBar, slider);
        main.findViewById(R.id.footer_ib_done).performClick();
        Bitmap after = EditorSession.getInstance().getResultBitmap().copy(Bitmap.Config.ARGB_8888, false);
        assertTrue(direction.test(before, after));

        // A tune that reopens at its kept value would not change the preview if set to that value
        // again, so the wait could not succeed. The bar is mirrored instead: on a bar from 0 to
        // 100, 60 becomes 40.
        openTune(main);
        // Colour tunes come back at their kept value, the others at their start.
        moveAndWaitForPreview(canvas, seekBar, seekBar.getProgress() != slider ? slider : seekBar.getMin() + seekBar.getMax() - slider);
        main.findViewById(R.id.footer_ib_cancel).performClick();
        // Cancel must drop the preview's colour filter. It must also show, and keep in the
        // session, a picture equal pixel by pixel to the one Done produced.
        assertNull(canvas.getColorFilter());
        assertTrue(after.sameAs(((BitmapDrawable) canvas.getDrawable()).getBitmap()));
        assertTrue(after.sameAs(EditorSession.getInstance().getResultBitmap()));
    }

    /**
     * Compares by reference: the wait ends when the canvas holds a different ColorFilter or Bitmap
     * object, whatever its contents. setProgress moves the bar from code, without a touch.
     */
    public static void moveAndWaitForPreview(ImageView canvas, SeekBar seekBar, int progress) throws Exception {
        Object filter = canvas.getColorFilter(), shown = ((BitmapDrawable) canvas.getDrawable()).getBitmap();
        seekBar.setProgress(progress);
        waitFor(() -> canvas.getColorFilter() != filter || ((BitmapDrawable) canvas.getDrawable()).getBitmap() != shown);
    }

    // Footer: the image tune icon, then this tune in the photometry list.
    private void openTune(MainActivity main) throws Exception {
        tap(main, R.array.flat_ui_icons, R.drawable.icon_image_tune);
        tap(main, R.array.footerPhotometryIcons, icon);
    }

    public static void tap(MainActivity main, int array, int icon) throws Exception {
        ToolActivityTest.tapFooter(main, array, icon);
        // The tune's pipeline subscribes on a worker; a user's first touch comes later than that.
        Thread.sleep(200);
    }

    // MainActivity as StartActivity opens it on a picked picture, after its first face detection.
    private static MainActivity open() throws Exception {
        // A 320 by 280 picture: plain background, a skin oval in (90, 35)-(230, 225), a dark
        // 40-pixel square at the top left and a bright one at the top right. DARK, BRIGHT, CENTRE,
        // BACKGROUND and CORNER each sample one of these areas; CENTRE is the oval's middle.
        Bitmap bitmap = Bitmap.createBitmap(320, 280, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(70, 110, 160));
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(224, 172, 140));
        canvas.drawOval(new RectF(90, 35, 230, 225), paint);
        paint.setColor(Color.rgb(30, 30, 40));
        canvas.drawRect(0, 0, 40, 40, paint);
        paint.setColor(Color.rgb(235, 235, 225));
        canvas.drawRect(280, 0, 320, 40, paint);
        return ToolActivityTest.editor(bitmap);
    }

    /**
     * Sum of the three channels plus one, so the value runs from 1 to 766 and the vignette row's
     * ratios never divide by zero.
     */
    private static float lum(Bitmap bitmap, int[] at) {
        int c = bitmap.getPixel(at[0], at[1]);
        return Color.red(c) + Color.green(c) + Color.blue(c) + 1f;
    }

    /**
     * True when red is within 2 of green and green is within 2 of blue; at saturation 0, both the
     * background and the face centre must pass.
     */
    private static boolean grey(int c) {
        return Math.abs(Color.red(c) - Color.green(c)) <= 2 && Math.abs(Color.green(c) - Color.blue(c)) <= 2;
    }

    private static float redOverBlue(Bitmap bitmap) {
        int c = bitmap.getPixel(BACKGROUND[0], BACKGROUND[1]);
        return Color.red(c) / (float) Color.blue(c);
    }

    // Largest difference of brightness inside a plain background stripe.
    private static float spread(Bitmap bitmap) {
        // min starts at the largest float and max at 0, so the first sample sets both. The stripe,
        // x 0 to 59 and y 100 to 179, lies left of the oval and below the dark square. The
        // unedited picture therefore gives 0, and grain must push the spread past 10.
        float min = Float.MAX_VALUE, max = 0;
        for (int y = 100; y < 180; y++) {
            for (int x = 0; x < 60; x++) {
                float l = lum(bitmap, new int[]{x, y});
                min = Math.min(min, l);
                max = Math.max(max, l);
            }
        }
        return max - min;
    }
}
