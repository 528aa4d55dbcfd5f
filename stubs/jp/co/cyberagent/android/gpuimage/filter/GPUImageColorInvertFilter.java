// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter (AAR only): 1 - rgb
// with a ColorMatrix, alpha kept.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

public class GPUImageColorInvertFilter extends GPUImageFilter {

    @Override
    public Bitmap apply(Bitmap source) {
        return applyColorMatrix(source, new ColorMatrix(new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0}));
    }
}
