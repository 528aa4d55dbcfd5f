/*
 * Builds a cool preset, running the tone stage before white balance.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Cool with open shadows and softened highlights.
 */
public class AveryFilter extends PresetFilter {

    public AveryFilter(Context context) {
        // Shadows 0.6 lifts dark areas and highlights 0.7 dims bright ones (1 would leave them
        // alone); 4500 is below the neutral 5000, so colours cool.
        super(new GPUImageHighlightShadowFilter(0.6f, 0.7f),
                new GPUImageWhiteBalanceFilter(4500f, 0f));
    }
}
