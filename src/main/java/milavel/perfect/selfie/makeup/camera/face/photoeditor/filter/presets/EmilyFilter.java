/*
 * Builds a bright, airy preset: brightness, then contrast, then shadow lift, in that order.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;

/**
 * Bright and airy: brighter, softer contrast, open shadows.
 */
public class EmilyFilter extends PresetFilter {

    public EmilyFilter(Context context) {
        // Brightness 0.1 lifts all channels and contrast 0.9 softens; shadows 0.4 opens dark areas
        // while highlights 1 leaves bright ones unchanged.
        super(new GPUImageBrightnessFilter(0.1f),
                new GPUImageContrastFilter(0.9f),
                new GPUImageHighlightShadowFilter(0.4f, 1f));
    }
}
