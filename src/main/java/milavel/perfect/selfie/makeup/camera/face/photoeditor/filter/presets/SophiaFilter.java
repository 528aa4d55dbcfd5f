/*
 * Hands PresetFilter three GPUImage filters: contrast 0.8, flatter than the neutral 1.0;
 * brightness +0.05, a small lift from the neutral 0; and saturation 0.85, below the 1.0 that keeps
 * colours unchanged.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * Faded matte: low contrast, lifted blacks, softer colours.
 */
public class SophiaFilter extends PresetFilter {

    public SophiaFilter(Context context) {
        super(new GPUImageContrastFilter(0.8f),
                new GPUImageBrightnessFilter(0.05f),
                new GPUImageSaturationFilter(0.85f));
    }
}
