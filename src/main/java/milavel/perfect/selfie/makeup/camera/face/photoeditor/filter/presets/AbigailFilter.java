/*
 * Builds a golden preset as a GPUImage chain in which white balance runs before saturation.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Golden: much warmer, with richer colours.
 */
public class AbigailFilter extends PresetFilter {

    public AbigailFilter(Context context) {
        // 9000 lies well above the library's neutral 5000, so colours warm; 1.15 raises saturation
        // 15% over neutral 1.
        super(new GPUImageWhiteBalanceFilter(9000f, 0f),
                new GPUImageSaturationFilter(1.15f));
    }
}
