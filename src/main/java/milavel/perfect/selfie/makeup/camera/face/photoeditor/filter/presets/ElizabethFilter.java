/*
 * Builds a muted, dark preset from three GPUImage stages in the order passed.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * Muted and dark: darker, duller colours, more contrast.
 */
public class ElizabethFilter extends PresetFilter {

    public ElizabethFilter(Context context) {
        // Brightness -0.06 darkens every channel, saturation 0.7 cuts colour by 30%, and contrast
        // 1.1 then spreads the darkened tones 10% further.
        super(new GPUImageBrightnessFilter(-0.06f),
                new GPUImageSaturationFilter(0.7f),
                new GPUImageContrastFilter(1.1f));
    }
}
