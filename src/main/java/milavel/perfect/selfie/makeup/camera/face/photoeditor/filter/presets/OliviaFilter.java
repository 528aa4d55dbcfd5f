/*
 * Builds a cool, crisp preset with white balance run before contrast.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Cool and crisp: bluer, with more contrast.
 */
public class OliviaFilter extends PresetFilter {

    public OliviaFilter(Context context) {
        // 4300 is below the neutral 5000, so colours cool; contrast 1.15 is 15% above neutral 1.
        super(new GPUImageWhiteBalanceFilter(4300f, 0f),
                new GPUImageContrastFilter(1.15f));
    }
}
