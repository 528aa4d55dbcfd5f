// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter (AAR only): the
// overlay blend of the shader, per channel with alphas, on the second bitmap.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Color;

public class GPUImageOverlayBlendFilter extends GPUImageTwoInputFilter {

    @Override
    protected int blend(int base, int overlay) {
        float ba = Color.alpha(base) / 255f;
        float oa = Color.alpha(overlay) / 255f;
        return Color.rgb(channel(Color.red(base) / 255f, ba, Color.red(overlay) / 255f, oa),
                channel(Color.green(base) / 255f, ba, Color.green(overlay) / 255f, oa),
                channel(Color.blue(base) / 255f, ba, Color.blue(overlay) / 255f, oa));
    }

    private static int channel(float b, float ba, float o, float oa) {
        float rest = o * (1f - ba) + b * (1f - oa);
        return clamp(2f * b < ba ? 2f * o * b + rest : oa * ba - 2f * (ba - b) * (oa - o) + rest);
    }
}
