/*
 * Builds a faded warm preset of four stages, ending with the shared corner darkening.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Faded warm vintage: duller, warmer, softer, dark corners.
 */
public class EllaFilter extends PresetFilter {

    public EllaFilter(Context context) {
        // Saturation 0.6 dulls colour, 7000 warms above the neutral 5000, and contrast 0.85, being
        // below 1, flattens tones toward the middle.
        super(new GPUImageSaturationFilter(0.6f),
                new GPUImageWhiteBalanceFilter(7000f, 0f),
                new GPUImageContrastFilter(0.85f),
                vignette());
    }
}
