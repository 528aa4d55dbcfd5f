/*
 * Builds a vivid preset in which saturation runs first and contrast then works on the saturated
 * result.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * Vivid: strong colours and a little more contrast.
 */
public class AvaFilter extends PresetFilter {

    public AvaFilter(Context context) {
        // 1.4 is 40% above neutral saturation and 1.1 is 10% above neutral contrast.
        super(new GPUImageSaturationFilter(1.4f),
                new GPUImageContrastFilter(1.1f));
    }
}
