/*
 * Builds a black-and-white preset: colour is removed first, then contrast is raised.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * Black and white with extra contrast.
 */
public class MiaFilter extends PresetFilter {

    public MiaFilter(Context context) {
        // Saturation 0 leaves only luminance, so the 1.2 contrast stage stretches grey tones only,
        // 20% away from the middle.
        super(new GPUImageSaturationFilter(0f),
                new GPUImageContrastFilter(1.2f));
    }
}
