/*
 * Base for colour-matrix tunes. setIntensity lets the subclass scale the slider value into
 * intensity, then pushes it through an RxJava pipeline that builds a ColorMatrixColorFilter off
 * the main thread and sets it on the image view on the main thread. The constructor builds the
 * pipeline, so each instance has its own subject ready before the first setIntensity.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.adjust;

import android.annotation.SuppressLint;
import android.graphics.ColorMatrixColorFilter;

import androidx.appcompat.widget.AppCompatImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public abstract class BaseAdjustFilter {

    protected AppCompatImageView imageView;
    protected float intensity;
    private PublishSubject<Float> intensitySubject;

    BaseAdjustFilter(AppCompatImageView imageView) {
        this.imageView = imageView;
        setupPipeline();
    }

    @SuppressLint("CheckResult")
    private void setupPipeline() {
        intensitySubject = PublishSubject.create();
        intensitySubject
                .debounce(0L, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .switchMap(this::createFilterStream)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(filter -> imageView.setColorFilter(filter));
    }

    private Observable<ColorMatrixColorFilter> createFilterStream(float value) {
        return Observable.just(createColorFilter(value));
    }

    abstract ColorMatrixColorFilter createColorFilter(float intensity);

    void setIntensity(float intensity) {
        applyIntensity(intensity);
        // Sends the scaled this.intensity, not the raw argument, so each subclass decides the
        // mapping; a value equal to the last one is then dropped by distinctUntilChanged.
        intensitySubject.onNext(this.intensity);
    }

    abstract void applyIntensity(float intensity);
}
