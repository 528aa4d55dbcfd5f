// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter (AAR only): grayscale, then
// 1 - the Sobel edge magnitude of the luminance, so edges are dark lines on white.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Neighbours are always one pixel apart; the library's sketch filter can widen that step with a
 * line size or texel size.
 */
public class GPUImageSketchFilter extends GPUImageFilter {

    @Override
    public Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] px = pixels(source);
        float[] lum = new float[px.length];
        for (int i = 0; i < px.length; i++) {
            lum[i] = (0.2125f * Color.red(px[i]) + 0.7154f * Color.green(px[i]) + 0.0721f * Color.blue(px[i])) / 255f;
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int l = Math.max(x - 1, 0), r = Math.min(x + 1, width - 1);
                int t = Math.max(y - 1, 0) * width, b = Math.min(y + 1, height - 1) * width, m = y * width;
                float h = -lum[t + l] - 2f * lum[t + x] - lum[t + r] + lum[b + l] + 2f * lum[b + x] + lum[b + r];
                float v = -lum[b + l] - 2f * lum[m + l] - lum[t + l] + lum[b + r] + 2f * lum[m + r] + lum[t + r];
                int mag = clamp(1f - (float) Math.hypot(h, v));
                px[m + x] = Color.rgb(mag, mag, mag);
            }
        }
        return toBitmap(px, width, height);
    }
}
