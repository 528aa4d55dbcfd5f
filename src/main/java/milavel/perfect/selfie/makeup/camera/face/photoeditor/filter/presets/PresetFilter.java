package milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets;

import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * A preset look: the given filters applied one after the other.
 */
class PresetFilter extends GPUImageFilterGroup {

    PresetFilter(GPUImageFilter... filters) {
        for (GPUImageFilter filter : filters) {
            addFilter(filter);
        }
    }

    /** Darkens the corners. */
    static GPUImageFilter vignette() {
        return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, 0.35f, 0.9f);
    }
}
