// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter (AAR only): the
// shader in software: tint moves the YIQ Q axis, temperature (Kelvin, 5000 neutral) mixes towards the warm
// overlay of rgb with (0.93, 0.54, 0).
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Temperature and tint are fixed once the constructor has converted them; the library's filter can
 * change both later with setTemperature and setTint.
 */
public class GPUImageWhiteBalanceFilter extends GPUImageFilter {
    private static final float[] WARM = {0.93f, 0.54f, 0f};
    private final float temperature;
    private final float tint;

    public GPUImageWhiteBalanceFilter(float temperature, float tint) {
        this.temperature = temperature < 5000 ? (float) (0.0004 * (temperature - 5000.0)) : (float) (0.00006 * (temperature - 5000.0));
        this.tint = (float) (tint / 100.0);
    }

    @Override
    public Bitmap apply(Bitmap source) {
        int[] px = pixels(source);
        float[] rgb = new float[3];
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            float r = Color.red(c) / 255f, g = Color.green(c) / 255f, b = Color.blue(c) / 255f;
            float y = 0.299f * r + 0.587f * g + 0.114f * b;
            float iq = 0.596f * r - 0.274f * g - 0.322f * b;
            float q = Math.max(-0.5226f, Math.min(0.5226f, 0.212f * r - 0.523f * g + 0.311f * b + tint * 0.5226f * 0.1f));
            rgb[0] = y + 0.956f * iq + 0.621f * q;
            rgb[1] = y - 0.272f * iq - 0.647f * q;
            rgb[2] = y - 1.105f * iq + 1.702f * q;
            for (int k = 0; k < 3; k++) {
                float v = rgb[k];
                float warm = v < 0.5f ? 2f * v * WARM[k] : 1f - 2f * (1f - v) * (1f - WARM[k]);
                rgb[k] = v + (warm - v) * temperature;
            }
            px[i] = Color.argb(Color.alpha(c), clamp(rgb[0]), clamp(rgb[1]), clamp(rgb[2]));
        }
        return toBitmap(px, source.getWidth(), source.getHeight());
    }
}
