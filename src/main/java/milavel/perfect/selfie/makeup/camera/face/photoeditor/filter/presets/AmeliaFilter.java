/*
 * Builds a pastel preset from three GPUImage stages run in the order passed.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Cool pastel: bluer, paler and brighter.
 */
public class AmeliaFilter extends PresetFilter {

    public AmeliaFilter(Context context) {
        // 4600 is below the neutral 5000, so the image cools; saturation 0.8 pales colours and
        // brightness 0.06 lifts every channel slightly.
        super(new GPUImageWhiteBalanceFilter(4600f, 0f),
                new GPUImageSaturationFilter(0.8f),
                new GPUImageBrightnessFilter(0.06f));
    }
}
