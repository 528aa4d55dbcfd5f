// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter (AAR only): blends each
// pixel with the second bitmap stretched over the image, as the second texture is; without one it passes through.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

public abstract class GPUImageTwoInputFilter extends GPUImageFilter {
    private Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Blends one pixel; colours are ARGB ints. */
    protected abstract int blend(int base, int overlay);

    @Override
    public Bitmap apply(Bitmap source) {
        if (bitmap == null) {
            return super.apply(source);
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] base = pixels(source);
        int[] overlay = pixels(Bitmap.createScaledBitmap(bitmap, width, height, true));
        for (int i = 0; i < base.length; i++) {
            base[i] = blend(base[i], overlay[i]);
        }
        return toBitmap(base, width, height);
    }
}
