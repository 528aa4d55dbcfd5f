/*
 * Adapts a ValueAnimator to the AnimationDriver interface. The animator runs from 0 to 1 with the
 * supplied interpolator and passes its start, frame and end callbacks to one AnimationListener,
 * which by default ignores them.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.simplecropview.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.view.animation.Interpolator;

@TargetApi(14)
public class ValueAnimationDriver implements AnimationDriver, Animator.AnimatorListener,
    ValueAnimator.AnimatorUpdateListener {
  private ValueAnimator valueAnimator;
  private AnimationListener listener = new AnimationListener() {
    @Override
    public void onAnimationStart() {
    }

    @Override
    public void onAnimationUpdate(float coefficient) {
    }

    @Override
    public void onAnimationEnd() {
    }
  };

  public ValueAnimationDriver(Interpolator interpolator) {
    // One animator is made here and reused by every start() call; the driver registers itself for
    // both lifecycle and frame callbacks.
    valueAnimator = ValueAnimator.ofFloat(0, 1);
    valueAnimator.addListener(this);
    valueAnimator.addUpdateListener(this);
    valueAnimator.setInterpolator(interpolator);
  }

  @Override
  public void start(long duration) {
    if (duration >= 0) {
      valueAnimator.setDuration(duration);
    } else {
      valueAnimator.setDuration(150); // Default duration
    }
    valueAnimator.start();
  }

  @Override
  public void onAnimationCancel(Animator animation) {
    // A cancel is reported as an end. Because ValueAnimator also calls onAnimationEnd after
    // onAnimationCancel, a cancelled run reaches the listener's onAnimationEnd twice.
    listener.onAnimationEnd();
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    listener.onAnimationEnd();
  }

  @Override
  public void onAnimationRepeat(Animator animation) {
  }

  @Override
  public void onAnimationStart(Animator animation) {
    listener.onAnimationStart();
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    // The fraction is already interpolated, so a linear interpolator at half the duration gives
    // 0.5.
    listener.onAnimationUpdate(animation.getAnimatedFraction());
  }

  @Override
  public void cancel() {
    valueAnimator.cancel();
  }

  @Override
  public void setAnimationListener(AnimationListener listener) {
    // A null listener keeps the current one
    if (listener != null) {
      this.listener = listener;
    }
  }
}
