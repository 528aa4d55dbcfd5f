// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter (AAR only): each block
// of pixel x pixel takes the colour of its top-left pixel; the default pixel size is 1.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

public class GPUImagePixelationFilter extends GPUImageFilter {
    private final float pixel = 1.0f;

    @Override
    public Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int size = Math.max(1, (int) pixel);
        int[] px = pixels(source);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                px[y * width + x] = px[(y - y % size) * width + x - x % size];
            }
        }
        return toBitmap(px, width, height);
    }
}
