package milavel.perfect.selfie.makeup.camera.face.photoeditor.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.colors.CustomColor;

/**
 * Colours of the makeup tools' swatches, as the RGBA bytes the makeup engine takes. The order is
 * that of the colour strip (res array lipColorMatte): red, pink, coral, berry, nude, plum.
 */
public class MakeupColors {

    private static final int[] COLORS = {
            0xC62828, 0xEC407A, 0xFF7043, 0x880E4F, 0xC48B7A, 0x6A1B9A
    };

    /**
     * The colours the user picked, in the order of the custom strip (ArrowScrollPanel.loadCustomColors):
     * entry 0 stands for the picker icon. Entry i is swatch index customIndex(i).
     */
    public static final ArrayList<CustomColor> CUSTOM_COLORS = new ArrayList<>(Collections.singletonList(new CustomColor(0)));

    public static int customIndex(int position) {
        return COLORS.length + position;
    }

    /**
     * The colour of swatch index as {r, g, b, a}. No choice yet (-1) gives the first swatch;
     * indexes past the strip are the custom colours.
     */
    public static byte[] getColors(int index) {
        int color = index < COLORS.length ? COLORS[Math.max(index, 0)] : CUSTOM_COLORS.get(index - COLORS.length).getColor();
        return new byte[]{(byte) (color >> 16), (byte) (color >> 8), (byte) color, (byte) 255};
    }

    /**
     * Skin tones of SkinBrushTool's levels, light to dark, as 0xRRGGBB.
     */
    public static final int[] SKIN_TONES = {
            0xF6D7C3, 0xEBBE9F, 0xDCA47F, 0xC68863, 0x9E6545, 0x6F432A
    };

    /**
     * The skin tone of a level as {r, g, b, a}; no level yet (-1) gives the first tone.
     */
    public static byte[] forLevel(int level) {
        int color = SKIN_TONES[Math.max(level, 0) % SKIN_TONES.length];
        return new byte[]{(byte) (color >> 16), (byte) (color >> 8), (byte) color, (byte) 255};
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
