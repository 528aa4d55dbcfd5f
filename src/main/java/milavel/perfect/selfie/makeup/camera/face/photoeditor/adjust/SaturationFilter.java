/*
 * Saturation tune: slider 0..100 becomes a 0..1 ColorMatrix saturation, where 0 is greyscale and 1
 * leaves colours unchanged.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.adjust;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import androidx.appcompat.widget.AppCompatImageView;

class SaturationFilter extends BaseAdjustFilter {

    SaturationFilter(AppCompatImageView imageView) {
        super(imageView);
    }

    @Override
    ColorMatrixColorFilter createColorFilter(float intensity) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(intensity);
        return new ColorMatrixColorFilter(colorMatrix);
    }

    @Override
    void applyIntensity(float intensity) {
        // For example, slider 50 gives 0.5, half saturation.
        this.intensity = intensity / 100.0F;
    }
}
