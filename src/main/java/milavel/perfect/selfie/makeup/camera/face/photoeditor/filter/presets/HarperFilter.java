/*
 * Builds a green film preset from white balance, contrast and shadow stages run in order.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Green film: green tint, lower contrast, lifted shadows.
 */
public class HarperFilter extends PresetFilter {

    public HarperFilter(Context context) {
        // Temperature 5000 is neutral, so only the tint of -80 acts, pushing colour toward green;
        // highlights 1 leaves bright areas unchanged.
        super(new GPUImageWhiteBalanceFilter(5000f, -80f),
                new GPUImageContrastFilter(0.9f),
                new GPUImageHighlightShadowFilter(0.3f, 1f));
    }
}
