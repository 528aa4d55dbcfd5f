package milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Vivid and cool: strong colours, bluer with a light magenta tint.
 */
public class MadisonFilter extends PresetFilter {

    public MadisonFilter(Context context) {
        super(new GPUImageSaturationFilter(1.3f),
                new GPUImageWhiteBalanceFilter(4400f, 20f));
    }
}
