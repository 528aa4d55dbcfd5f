// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter (AAR only): the shader's
// mix(luminance, rgb, saturation) (luminance weights 0.2125, 0.7154, 0.0721; saturation 0..2, 1 leaves the image as
// it is) with a ColorMatrix.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

public class GPUImageSaturationFilter extends GPUImageFilter {
    private final float saturation;

    public GPUImageSaturationFilter(float saturation) {
        this.saturation = saturation;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        float grey = 1f - saturation;
        float r = 0.2125f * grey, g = 0.7154f * grey, b = 0.0721f * grey;
        return applyColorMatrix(source, new ColorMatrix(new float[]{
                r + saturation, g, b, 0, 0,
                r, g + saturation, b, 0, 0,
                r, g, b + saturation, 0, 0,
                0, 0, 0, 1, 0}));
    }
}
