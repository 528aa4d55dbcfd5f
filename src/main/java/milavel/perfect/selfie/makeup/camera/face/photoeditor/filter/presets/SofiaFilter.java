/*
 * Hands PresetFilter two GPUImage filters: white balance at 7500 K with zero tint, warmer than the
 * library's 5000 K neutral, and contrast 1.25, where 1.0 changes nothing.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Warm and punchy: warmer with strong contrast.
 */
public class SofiaFilter extends PresetFilter {

    public SofiaFilter(Context context) {
        super(new GPUImageWhiteBalanceFilter(7500f, 0f),
                new GPUImageContrastFilter(1.25f));
    }
}
