/*
 * Builds a rosy preset: white balance first, then a small brightness lift.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Rosy: warm with a pink tint, slightly brighter.
 */
public class IsabellaFilter extends PresetFilter {

    public IsabellaFilter(Context context) {
        // 6000 warms past the neutral 5000 and tint 70 pushes toward magenta-pink; brightness 0.03
        // adds a little to every channel.
        super(new GPUImageWhiteBalanceFilter(6000f, 70f),
                new GPUImageBrightnessFilter(0.03f));
    }
}
