// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter (AAR only): the shader's
// (rgb - 0.5) * contrast + 0.5 (contrast 0..4, 1 leaves the image as it is) with a ColorMatrix.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

public class GPUImageContrastFilter extends GPUImageFilter {
    private final float contrast;

    public GPUImageContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        float shift = 127.5f * (1f - contrast);
        return applyColorMatrix(source, new ColorMatrix(new float[]{
                contrast, 0, 0, 0, shift,
                0, contrast, 0, 0, shift,
                0, 0, contrast, 0, shift,
                0, 0, 0, 1, 0}));
    }
}
