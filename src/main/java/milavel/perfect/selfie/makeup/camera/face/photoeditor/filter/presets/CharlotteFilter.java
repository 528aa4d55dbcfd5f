/*
 * Builds a sepia preset: colour is mostly removed, then warmed, then the corners are darkened.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Sepia vintage: nearly grey, very warm, dark corners.
 */
public class CharlotteFilter extends PresetFilter {

    public CharlotteFilter(Context context) {
        // Warming after the 0.25 saturation step keeps the 9000 warm cast at full strength,
        // because it comes after desaturation and is not muted by it.
        super(new GPUImageSaturationFilter(0.25f),
                new GPUImageWhiteBalanceFilter(9000f, 0f),
                vignette());
    }
}
