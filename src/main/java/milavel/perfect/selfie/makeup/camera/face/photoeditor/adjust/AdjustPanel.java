/*
 * Drives the adjust seek bar for one tune at a time. setup picks the slider range and start value
 * for the chosen tune and wires the shared seek bar's listener. Each progress change then goes one
 * of two ways: to a colour-matrix filter on the image view (brightness, contrast, saturation), or
 * to an RxJava pipeline that renders a GPUImage filter off the main thread and writes the result
 * to the cache. State is static: the last brightness, contrast and saturation values survive
 * between setups, and valueSubject and subscription belong to the GPU tune now active. reset
 * restores the defaults and stops that pipeline.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.adjust;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.ChangeFaceToolbar;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.imageview.BaseImageView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model.AdjustItem;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.VibratorHelper;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.ViewAnimator;

public class AdjustPanel {

    /**
     * Source and sink for GPU tunes: applyGpuFilter reads the start bitmap from it and writes each
     * rendered result back, so a later tune starts from the last result.
     */
    private static BitmapCache bitmapCache;

    /**
     * Last values set on the colour-matrix tunes; being static, reopening a tune restores its
     * slider, and reset() returns them to 0, 0 and 100.
     */
    private static int contrastValue;
    private static int brightnessValue;
    private static int saturationValue = 100;

    /**
     * Carries slider values into the current GPU pipeline; each GPU tune replaces it with a fresh
     * subject before applyGpuFilter subscribes.
     */
    private static PublishSubject<Float> valueSubject;
    // The pipeline on valueSubject; disposed when the next tune subscribes and at reset().
    private static Disposable subscription;

    /**
     * Disposing the subscription stops any pending GPU render from reaching the cache or the image
     * view.
     */
    public static void reset() {
        brightnessValue = 0;
        contrastValue = 0;
        saturationValue = 100;
        if (subscription != null) subscription.dispose();
    }

    public static void setup(Context context,
                             AdjustItem adjustItem,
                             BaseImageView imageView,
                             ChangeFaceToolbar bar,
                             FilterType2 filterType,
                             BitmapCache cache) {

        bitmapCache = cache;

        // context must be an Activity whose layout holds canvas_label, or this cast fails.
        TextView canvasLabel = ((Activity) context).findViewById(R.id.canvas_label);
        canvasLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 45f);
        canvasLabel.setVisibility(View.INVISIBLE);

        bar.showIntensity();

        IndicatorSeekBar seekBar = bar.intensitySeekBar;
        // The bar is shared: the last tune's listener must not get this tune's range and start value.
        seekBar.setOnSeekChangeListener(null);
        seekBar.setVisibility(View.VISIBLE);

        // imageView must be an AppCompatImageView, or this cast throws ClassCastException.
        AppCompatImageView imageToFilter = (AppCompatImageView) imageView;

        int defaultValue = 0;
        BaseAdjustFilter filter = null;
        int offset;
        // The tune is chosen by comparing the item's name with localized strings; the five named
        // tunes are checked before filterType, which only decides shadow, highlights and grain.
        String name = adjustItem.getName();
        if (name.equals(context.getString(R.string.brightness))) {
            filter = new BrightnessFilter(imageToFilter);
            defaultValue = brightnessValue;
            // The offset is only used before Android O, where the label and the listener shift
            // progress down by it.
            offset = 100;
            seekBar.setMin(-100);
            seekBar.setMax(100);
        } else if (name.equals(context.getString(R.string.contrast))) {
            filter = new ContrastFilter(imageToFilter);
            defaultValue = contrastValue;
            offset = 100;
            seekBar.setMin(-100);
            seekBar.setMax(100);
        } else if (name.equals(context.getString(R.string.saturation))) {
            filter = new SaturationFilter(imageToFilter);
            defaultValue = saturationValue;
            offset = 100;
            seekBar.setMin(0);
            seekBar.setMax(100);
        } else if (name.equals(context.getString(R.string.temperature))) {
            // Temperature slider runs -5500..5500; the listener shows it as -100..100 and sends
            // 1000..12000.
            seekBar.setMin(-5500);
            seekBar.setMax(5500);
            seekBar.setProgress(0);
            showValue(context, 0, canvasLabel);
            if (valueSubject != null) {
                timber.log.Timber.d("vignette subject.hasObservers() %s: ", valueSubject.hasObservers());
                timber.log.Timber.d("vignette subject.hasComplete() %s: ", valueSubject.hasComplete());
            }
            // A new subject per tune, so this tune's pipeline never sees values from the previous
            // one.
            valueSubject = PublishSubject.create();
            applyGpuFilter(context, imageToFilter, filterType);
            seekBar.setOnSeekChangeListener(createSeekListener((seekBar1, progress) -> {
                // Display divides by 55: 5500 shows 100, 2750 shows 50, -5500 shows -100. The sent
                // value adds 6500, so -5500 sends 1000, 0 sends 6500 and 5500 sends 12000.
                showValue(context, (int) progress / 55, canvasLabel);
                valueSubject.onNext((float) progress + (12000 - 5500));
            }, canvasLabel));
            return;
        } else if (name.equals(context.getString(R.string.vignette))) {
            // Vignette runs -50..50 and starts at 0, so no vignette is drawn until the slider
            // moves; the sign picks the colour in applyGpuFilter.
            seekBar.setMin(-50);
            seekBar.setMax(50);
            seekBar.setProgress(0);
            showValue(context, 0, canvasLabel);
            if (valueSubject != null) {
                timber.log.Timber.d("vignette subject.hasObservers() %s: ", valueSubject.hasObservers());
                timber.log.Timber.d("vignette subject.hasComplete() %s: ", valueSubject.hasComplete());
            }
            valueSubject = PublishSubject.create();
            applyGpuFilter(context, imageToFilter, filterType);
            seekBar.setOnSeekChangeListener(createSeekListener((seekBar12, progress) -> {
                showValue(context, (int) progress, canvasLabel);
                valueSubject.onNext((float) progress);
            }, canvasLabel));
            return;
        } else if (filterType == FilterType2.SHADOW ||
                filterType == FilterType2.HIGHLIGHTS ||
                filterType == FilterType2.GRAIN) {
            int progress;
            int max;
            // Start positions: shadow 0 of 100, highlights 100 of 100, grain 255 of 255; default
            // takes the shadow values.
            switch (filterType) {
                default:
                case SHADOW:
                    max = 100;
                    progress = 0;
                    break;
                case HIGHLIGHTS:
                    progress = max = 100;
                    break;
                case GRAIN:
                    progress = 255;
                    max = progress;
                    break;
            }
            seekBar.setMin(0);
            seekBar.setMax(max);
            seekBar.setProgress(progress);
            showValue(context, progress, canvasLabel);
            valueSubject = PublishSubject.create();
            applyGpuFilter(context, imageToFilter, filterType);
            seekBar.setOnSeekChangeListener(createSeekListener((seekBar13, progress1) -> {
                showValue(context, (int) progress1, canvasLabel);
                timber.log.Timber.d("applyOnNext value %s", progress1);
                // Normalised to 0..1 before sending: shadow at 40 sends 0.4, grain at 128 sends
                // about 0.502.
                valueSubject.onNext((float) progress1 / max);
            }, canvasLabel));
            return;
        } else {
            // Any other tune gets no filter and no shift, but the slider still shows its value.
            offset = 0;
        }

        // Restores the stored value for this tune, e.g. a brightness of 30 left from an earlier
        // setup.
        seekBar.setProgress(defaultValue);
        // Before Android O the shown value is shifted down by offset, so a stored 150 with offset
        // 100 shows 50; from O on it shows as stored.
        int resetValue = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? defaultValue - offset : defaultValue;
        showValue(context, resetValue, canvasLabel);

        BaseAdjustFilter finalFilter = filter;
        int finalOffset = offset;
        seekBar.setOnSeekChangeListener(createSeekListener((seekBar14, progress1) -> {
            // Before O the raw progress is shifted by the offset, so 130 becomes 30; the shifted
            // value is what gets shown, stored and passed to the filter.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                progress1 -= finalOffset;
            }
            // Truncated to int for the label and the stored field, while the filter gets the
            // unrounded progress.
            int point = (int) progress1;
            showValue(context, point, canvasLabel);
            if (finalFilter != null) {
                finalFilter.setIntensity((float) progress1);
            }
            // The stored field is picked by name again; only these three tunes create a filter, so
            // other names store nothing.
            if (name.equals(context.getString(R.string.brightness))) {
                brightnessValue = point;
            } else if (name.equals(context.getString(R.string.contrast))) {
                contrastValue = point;
            } else if (name.equals(context.getString(R.string.saturation))) {
                saturationValue = point;
            }
        }, canvasLabel));
    }

    /**
     * Wraps a progress callback in the seek bar listener and adds the label's animations on touch
     * start and touch stop.
     */
    private static OnSeekChangeListener createSeekListener(SeekChangeCallback seekChangeCallback, TextView canvasLabel) {
        return new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                seekChangeCallback.onProgress(seekParams.seekBar, seekParams.progress);
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                ViewAnimator.animate(canvasLabel, 12, new AnticipateInterpolator());
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                // Clearing first cancels a stop animation that is still running, so the start
                // animation begins cleanly.
                canvasLabel.clearAnimation();
                ViewAnimator.animate(canvasLabel, 11, new OvershootInterpolator());
            }
        };
    }

    public interface SeekChangeCallback {
        void onProgress(IndicatorSeekBar seekBar, double progress);
    }

    /**
     * Shows the value and vibrates for 50 ms at zero; with an int value the 0.005 bound is met
     * only by 0, giving a tick at the neutral point.
     */
    private static void showValue(Context context, int value, TextView textView) {
        textView.setText(String.valueOf(value));
        if (Math.abs(value) <= 0.005) {
            VibratorHelper.cancelVibration();
            VibratorHelper.vibrate(context, 50);
        }
    }

    @SuppressLint("CheckResult")
    private static void applyGpuFilter(
            Context context,
            AppCompatImageView imageToFilter,
            FilterType2 filterType) {

        // Captured once per tune: every value renders from this same start bitmap, so moving the
        // slider back undoes earlier steps instead of compounding them.
        Bitmap sourceBitmap = bitmapCache.getBitmap();
        // Disposing the old pipeline first keeps a late result from the previous tune from
        // overwriting this one.
        if (subscription != null) subscription.dispose();
        // debounce on its default scheduler moves each value onto a computation thread,
        // distinctUntilChanged drops a repeat of the previous value, and switchMap turns each
        // value into one rendered bitmap.
        subscription = valueSubject.debounce(0L, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .switchMap(value -> {
                    timber.log.Timber.d("adjustGPUImageFilter value %s", value);
                    // A fresh GPUImage per value, so no filter or image from an earlier value
                    // carries over.
                    jp.co.cyberagent.android.gpuimage.GPUImage gpuImage = new jp.co.cyberagent.android.gpuimage.GPUImage(context);
                    GPUImageFilter pipelineFilter = null;
                    Bitmap image = sourceBitmap;
                    if (filterType == FilterType2.SHADOW) {
                        // Shadow uses the slider fraction as the shadow amount with highlights
                        // fixed at 1; highlights holds shadows at 0 and uses the fraction.
                        pipelineFilter = new jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter(value, 1);
                    } else if (filterType == FilterType2.HIGHLIGHTS) {
                        pipelineFilter = new jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter(0, value);
                    } else if (filterType == FilterType2.TEMPERATURE) {
                        // Temperature gets the listener's 1000..12000 value with a tint of 0.
                        pipelineFilter = new GPUImageWhiteBalanceFilter(value, 0);
                    } else if (filterType == FilterType2.VIGNETTE) {
                        float centerX = 0.5f;
                        float centerY = 0.5f;
                        PointF centerPoint = new PointF(centerX, centerY);
                        // At 0 no vignette filter is set. Value 30 gives dimming 0.3 and an end
                        // radius of 0.7 in black; value -30 gives the same radius in white.
                        if (value != 0) {
                            float dimmingValue = Math.abs(value) / 100;
                            float radius = 1 - dimmingValue;
                            float[] color = value > 0 ? new float[]{0, 0, 0} : new float[]{1, 1, 1};
                            pipelineFilter = new GPUImageVignetteFilter(centerPoint, color, 0, radius);
                        }
                    } else if (filterType == FilterType2.GRAIN) {
                        timber.log.Timber.d("GRAIN intensity %s", value);
                        // Grain is applied in two steps: an alpha-blend filter holding the grain
                        // texture is set on gpuImage, and the texture is also drawn onto a copy of
                        // the source at alpha round(value * 255), e.g. 0.5 gives 128.
                        GPUImageFilterGroup filter = new GPUImageFilterGroup();
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.grain_texture);
                        GPUImageTwoInputFilter layerFilter = new GPUImageAlphaBlendFilter(value);
                        layerFilter.setBitmap(bitmap);
                        filter.addFilter(layerFilter);
                        gpuImage.setFilter(filter);
                        // The grain goes on a copy: the cached source stays as it was for the next value.
                        image = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        Canvas grainMergeCanvas = new Canvas(image);
                        final Paint paint = new Paint();
                        paint.setFilterBitmap(true);
                        paint.setAlpha(Math.round(value * 255));
                        grainMergeCanvas.drawBitmap(bitmap, 0.f, 0.f, paint);
                    }
                    gpuImage.setImage(image);
                    // Only set for shadow, highlights, temperature and a non-zero vignette;
                    // otherwise gpuImage keeps whatever filter it has, which for grain is the
                    // blend group.
                    if (pipelineFilter != null) {
                        gpuImage.setFilter(pipelineFilter);
                    }
                    return Observable.just(gpuImage.getBitmapWithFilterApplied());
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(filteredBitmap -> {
                    // Cache and view are updated together on the main thread; a later GPU tune
                    // starts from this result.
                    bitmapCache.setBitmap(filteredBitmap);
                    imageToFilter.setImageBitmap(filteredBitmap);
                }, error -> {
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                    timber.log.Timber.e(error);
                });
    }

    /**
     * Supplied to setup; holds the bitmap GPU tunes start from and receives their results.
     */
    public interface BitmapCache {
        void setBitmap(Bitmap bitmap);
        Bitmap getBitmap();
    }
}
