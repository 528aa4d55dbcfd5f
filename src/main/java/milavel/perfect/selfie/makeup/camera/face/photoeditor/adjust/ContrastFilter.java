package milavel.perfect.selfie.makeup.camera.face.photoeditor.adjust;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import androidx.appcompat.widget.AppCompatImageView;

class ContrastFilter extends BaseAdjustFilter {

    ContrastFilter(AppCompatImageView imageView) {
        super(imageView);
    }

    @Override
    ColorMatrixColorFilter createColorFilter(float intensity) {
        // Scales R, G and B around the middle grey 128.
        float translate = 128f * (1f - intensity);
        ColorMatrix colorMatrix = new ColorMatrix(new float[]{
                intensity, 0, 0, 0, translate,
                0, intensity, 0, 0, translate,
                0, 0, intensity, 0, translate,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(colorMatrix);
    }

    @Override
    void applyIntensity(float intensity) {
        // Maps the -100..100 slider value to a factor of 0..2; 0 leaves the image unchanged.
        this.intensity = (intensity + 100f) / 100f;
    }
}
