package milavel.perfect.selfie.makeup.camera.face.photoeditor.adjust;

import android.annotation.SuppressLint;
import android.graphics.ColorMatrixColorFilter;

import androidx.appcompat.widget.AppCompatImageView;

import c.b.m.b_2;
import c.b.n.a_2;

import java.util.concurrent.TimeUnit;

/**
 * A colour-matrix adjustment applied to an image view. Subclasses convert the raw slider value
 * into intensity and build the filter from it.
 */
public abstract class BaseAdjustFilter {

    protected AppCompatImageView imageView;
    protected float intensity;
    private a_2<Float> intensitySubject;

    BaseAdjustFilter(AppCompatImageView imageView) {
        this.imageView = imageView;
        setupPipeline();
    }

    @SuppressLint("CheckResult")
    private void setupPipeline() {
        intensitySubject = a_2.g();
        intensitySubject
                .a(0L, TimeUnit.MILLISECONDS)
                .a()
                .b(this::createFilterStream)
                .b(b_2.b())
                .a(c.b.f.b.a_2.a())
                .a(filter -> imageView.setColorFilter(filter));
    }

    private c.b.b_2<ColorMatrixColorFilter> createFilterStream(float value) {
        return c.b.b_2.b(createColorFilter(value));
    }

    abstract ColorMatrixColorFilter createColorFilter(float intensity);

    /**
     * applyIntensity must set this.intensity first, because the value emitted is the converted
     * field, not the argument.
     */
    void setIntensity(float intensity) {
        applyIntensity(intensity);
        intensitySubject.a(this.intensity);
    }

    abstract void applyIntensity(float intensity);
}
