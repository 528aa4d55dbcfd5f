// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3ConvolutionFilter (AAR only):
// convolves rgb with the 3x3 kernel (row by row, edges clamped); the default kernel is the identity.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The kernel is always the identity here, with no setConvolutionKernel as in the library, so the
 * output keeps the input's colours.
 */
public class GPUImage3x3ConvolutionFilter extends GPUImageFilter {
    private final float[] kernel = {0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f};

    @Override
    public Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] in = pixels(source);
        int[] out = new int[in.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float r = 0, g = 0, b = 0;
                for (int k = 0; k < 9; k++) {
                    int c = in[Math.min(Math.max(y + k / 3 - 1, 0), height - 1) * width + Math.min(Math.max(x + k % 3 - 1, 0), width - 1)];
                    r += kernel[k] * Color.red(c);
                    g += kernel[k] * Color.green(c);
                    b += kernel[k] * Color.blue(c);
                }
                out[y * width + x] = Color.argb(Color.alpha(in[y * width + x]), clamp(r / 255f), clamp(g / 255f), clamp(b / 255f));
            }
        }
        return toBitmap(out, width, height);
    }
}
