/*
 * Builds a soft, warm preset of white balance, brightness and contrast stages run in order.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Soft and warm: a little warmer, brighter and more contrasty.
 */
public class EmmaFilter extends PresetFilter {

    public EmmaFilter(Context context) {
        // 6500 is above the neutral 5000, so colours warm; brightness 0.04 and contrast 1.05 are
        // small steps away from their neutral values of 0 and 1.
        super(new GPUImageWhiteBalanceFilter(6500f, 0f),
                new GPUImageBrightnessFilter(0.04f),
                new GPUImageContrastFilter(1.05f));
    }
}
