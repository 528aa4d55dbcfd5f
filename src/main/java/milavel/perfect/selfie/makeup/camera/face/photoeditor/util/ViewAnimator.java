package milavel.perfect.selfie.makeup.camera.face.photoeditor.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

/**
 * Plays one of the app's view animations, chosen by type: 8 zoom in and fade in (appear), 9 blink,
 * 10 zoom out and fade out (disappear), 11 grow from nothing (show), 12 shrink to nothing (hide).
 * Unless fill-after is set, the view returns to its normal look when the animation ends.
 */
public class ViewAnimator {
    private final View view;
    private final int animationType;
    private int duration = 300;
    private Interpolator interpolator;
    private boolean fillAfter;
    private Runnable onEndListener;
    private boolean animateVisibility;

    public ViewAnimator(View view, int animationType) {
        this.view = view;
        this.animationType = animationType;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * Keeps the view as the animation leaves it.
     */
    public void setFillAfter(boolean fillAfter) {
        this.fillAfter = fillAfter;
    }

    public void setOnEndListener(Runnable onEndListener) {
        this.onEndListener = onEndListener;
    }

    /**
     * Makes the view VISIBLE when an appearing animation starts and INVISIBLE when a disappearing
     * one ends.
     */
    public void setAnimateVisibility(boolean animateVisibility) {
        this.animateVisibility = animateVisibility;
    }

    public void start() {
        float[] scale;
        float[] alpha;
        switch (animationType) {
            case 8:
                scale = new float[]{0.5f, 1f};
                alpha = new float[]{0f, 1f};
                break;
            case 10:
                scale = new float[]{1f, 0.5f};
                alpha = new float[]{1f, 0f};
                break;
            case 11:
                scale = new float[]{0f, 1f};
                alpha = new float[]{1f, 1f};
                break;
            case 12:
                scale = new float[]{1f, 0f};
                alpha = new float[]{1f, 1f};
                break;
            default: // 9
                scale = new float[]{1f, 1f};
                alpha = new float[]{1f, 0.2f, 1f};
                break;
        }
        final boolean hides = animationType == 10 || animationType == 12;
        if (animateVisibility && !hides) {
            view.setVisibility(View.VISIBLE);
        }
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, scale),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, scale),
                PropertyValuesHolder.ofFloat(View.ALPHA, alpha));
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animateVisibility && hides) {
                    view.setVisibility(View.INVISIBLE);
                }
                if (!fillAfter) {
                    view.setScaleX(1f);
                    view.setScaleY(1f);
                    view.setAlpha(1f);
                }
                if (onEndListener != null) {
                    onEndListener.run();
                }
            }
        });
        animator.start();
    }

    /**
     * Plays the animation of the given type with its default duration, showing or hiding the view.
     */
    public static void animate(View view, int animationType, Interpolator interpolator) {
        ViewAnimator viewAnimator = new ViewAnimator(view, animationType);
        viewAnimator.setInterpolator(interpolator);
        viewAnimator.setAnimateVisibility(true);
        viewAnimator.start();
    }

    public static void fadeIn(View view) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(300).start();
    }

    /**
     * Fades the view out, then makes it INVISIBLE.
     */
    public static void fadeOut(View view) {
        view.animate().alpha(0f).setDuration(300).withEndAction(() -> view.setVisibility(View.INVISIBLE)).start();
    }

    /**
     * A slide down by the view's height, kept at its end; the caller attaches it to the view.
     */
    public static TranslateAnimation slideAway(View view) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, view.getHeight());
        animation.setDuration(300);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Slides the view back up from its height below into place.
     */
    public static void slideBack(View view) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, view.getHeight(), 0);
        animation.setDuration(300);
        view.startAnimation(animation);
    }
}
