// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter (AAR only): adds the
// brightness (-1..1) to each colour channel with a ColorMatrix.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

public class GPUImageBrightnessFilter extends GPUImageFilter {
    private final float brightness;

    public GPUImageBrightnessFilter(float brightness) {
        this.brightness = brightness;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        float shift = brightness * 255f;
        return applyColorMatrix(source, new ColorMatrix(new float[]{
                1, 0, 0, 0, shift,
                0, 1, 0, 0, shift,
                0, 0, 1, 0, shift,
                0, 0, 0, 1, 0}));
    }
}
