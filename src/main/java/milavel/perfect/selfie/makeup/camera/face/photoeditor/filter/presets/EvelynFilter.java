/*
 * Builds a dramatic preset: contrast, then saturation, then the shared corner darkening.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * Dramatic: high contrast, richer colours, dark corners.
 */
public class EvelynFilter extends PresetFilter {

    public EvelynFilter(Context context) {
        // Contrast 1.35 is 35% over neutral and saturation 1.1 is 10% over.
        super(new GPUImageContrastFilter(1.35f),
                new GPUImageSaturationFilter(1.1f),
                vignette());
    }
}
