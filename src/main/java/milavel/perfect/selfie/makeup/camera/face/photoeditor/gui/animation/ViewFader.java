/*
 * Static helpers that animate a view in or out. fadeOut fades the view from opaque to transparent
 * and then hides it. The two show methods hand the view to ViewAnimator with a type code, a
 * duration and an interpolator, and ask it to animate visibility.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.ViewAnimator;

public class ViewFader {
    public static void fadeOut(final View view) {
        // Uses a 200 ms fade when the caller gives no duration.
        fadeOut(view, 200);
    }

    public static void showWithOvershoot(final View view) {
        ViewAnimator viewAnimator = new ViewAnimator(view, 11);
        viewAnimator.setDuration(300);
        viewAnimator.setInterpolator(new OvershootInterpolator());
        viewAnimator.setAnimateVisibility(true);
        viewAnimator.start();
    }

    public static void showWithAnticipation(final View view) {
        ViewAnimator viewAnimator = new ViewAnimator(view, 12);
        viewAnimator.setDuration(200);
        viewAnimator.setInterpolator(new AnticipateInterpolator());
        viewAnimator.setAnimateVisibility(true);
        viewAnimator.start();
    }

    public static void fadeOut(final View view, int animationDuration) {
        // A view that is already INVISIBLE or GONE is left alone, so no fade plays and the
        // listener never runs.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        startAlphaAnimation(view, animationDuration, 1.0F, 0.0F, new Animation.AnimationListener() {
            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }

            // An AlphaAnimation does not keep its end alpha, so the view would snap back to opaque
            // here if it were not set to GONE.
            public void onAnimationEnd(Animation animation) {
                view.setClickable(false);
                view.setVisibility(View.GONE);
            }
        });
    }

    public static void startAlphaAnimation(View view, int animationDuration, float fromAlpha, float toAlpha, Animation.AnimationListener listener) {
        // Clicks are turned off for every alpha animation, fade-ins included, and nothing here
        // turns them back on.
        view.setClickable(false);
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setDuration((long) animationDuration);
        alphaAnimation.setAnimationListener(listener);
        view.startAnimation(alphaAnimation);
    }
}
