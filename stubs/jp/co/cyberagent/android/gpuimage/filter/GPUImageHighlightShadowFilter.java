// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter (AAR only): the
// shader's luminance curve (shadows 0..1 lift the darks, highlights 0..1 darken the brights, 0 and 1 leave the
// image as it is), precomputed per luminance and applied as a factor on rgb.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

public class GPUImageHighlightShadowFilter extends GPUImageFilter {
    private final float shadows;
    private final float highlights;

    public GPUImageHighlightShadowFilter(float shadows, float highlights) {
        this.shadows = shadows;
        this.highlights = highlights;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        // The shader weighs each channel 0.3, so luminance depends only on r + g + b.
        float[] factor = new float[3 * 255 + 1];
        for (int sum = 1; sum < factor.length; sum++) {
            double l = 0.3 * sum / 255.0;
            double shadow = clamp(Math.pow(l, 1.0 / (shadows + 1.0)) - 0.76 * Math.pow(l, 2.0 / (shadows + 1.0)) - l, 0, 1);
            double inv = Math.max(0, 1.0 - l);
            double highlight = clamp(1.0 - (Math.pow(inv, 1.0 / (2.0 - highlights)) - 0.8 * Math.pow(inv, 2.0 / (2.0 - highlights))) - l, -1, 0);
            factor[sum] = (float) ((l + shadow + highlight) / l);
        }
        int[] px = pixels(source);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            float f = factor[Color.red(c) + Color.green(c) + Color.blue(c)];
            px[i] = Color.argb(Color.alpha(c), clamp(Color.red(c) * f / 255f), clamp(Color.green(c) * f / 255f), clamp(Color.blue(c) * f / 255f));
        }
        return toBitmap(px, source.getWidth(), source.getHeight());
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
