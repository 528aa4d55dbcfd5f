// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter (AAR only): mixes each
// pixel towards the vignette colour by smoothstep(start, end, distance to the centre) in texture coordinates (0..1).
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

/**
 * The settings are fixed at construction; the library's vignette filter also has setters such as
 * setVignetteStart and setVignetteEnd.
 */
public class GPUImageVignetteFilter extends GPUImageFilter {
    private final PointF center;
    private final float[] color;
    private final float start;
    private final float end;

    public GPUImageVignetteFilter(PointF center, float[] color, float start, float end) {
        this.center = center;
        this.color = color;
        this.start = start;
        this.end = end;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] px = pixels(source);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float d = (float) Math.hypot((x + 0.5f) / width - center.x, (y + 0.5f) / height - center.y);
                float t = Math.max(0f, Math.min(1f, (d - start) / (end - start)));
                float p = t * t * (3f - 2f * t);
                int c = px[y * width + x];
                px[y * width + x] = Color.rgb(clamp(Color.red(c) / 255f + (color[0] - Color.red(c) / 255f) * p),
                        clamp(Color.green(c) / 255f + (color[1] - Color.green(c) / 255f) * p),
                        clamp(Color.blue(c) / 255f + (color[2] - Color.blue(c) / 255f) * p));
            }
        }
        return toBitmap(px, width, height);
    }
}
