// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter (AAR only):
// mix(base, overlay, overlay.a * mix) per pixel, keeping the base alpha.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Color;

/**
 * The mix is fixed once constructed; the library's mix-blend filters can change it later with
 * setMix.
 */
public class GPUImageAlphaBlendFilter extends GPUImageTwoInputFilter {
    private final float mix;

    public GPUImageAlphaBlendFilter(float mix) {
        this.mix = mix;
    }

    @Override
    protected int blend(int base, int overlay) {
        float t = Color.alpha(overlay) / 255f * mix;
        return Color.argb(Color.alpha(base),
                Math.round(Color.red(base) + (Color.red(overlay) - Color.red(base)) * t),
                Math.round(Color.green(base) + (Color.green(overlay) - Color.green(base)) * t),
                Math.round(Color.blue(base) + (Color.blue(overlay) - Color.blue(base)) * t));
    }
}
