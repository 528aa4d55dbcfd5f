/*
 * Brightens or darkens an image view by shifting red, green and blue by one offset through an
 * Android color matrix, leaving alpha as it is.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.adjust;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import androidx.appcompat.widget.AppCompatImageView;

class BrightnessFilter extends BaseAdjustFilter {

    BrightnessFilter(AppCompatImageView imageView) {
        super(imageView);
    }

    @Override
    ColorMatrixColorFilter createColorFilter(float intensity) {
        // The fifth column adds the offset to each channel, with results clamped to 0..255:
        // intensity 50 turns a red of 100 into 150.
        ColorMatrix colorMatrix = new ColorMatrix(new float[]{
                1, 0, 0, 0, intensity,
                0, 1, 0, 0, intensity,
                0, 0, 1, 0, intensity,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(colorMatrix);
    }

    @Override
    void applyIntensity(float intensity) {
        // The -100..100 slider value is added to R, G and B as it is.
        this.intensity = intensity;
    }
}
