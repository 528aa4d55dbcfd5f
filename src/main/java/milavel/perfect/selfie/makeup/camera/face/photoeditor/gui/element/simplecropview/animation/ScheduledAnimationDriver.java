package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.simplecropview.animation;

import android.os.SystemClock;
import android.view.animation.Interpolator;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Frames run on their own background thread, so listener updates and ends arrive off the calling
 * thread.
 */
public class ScheduledAnimationDriver implements AnimationDriver {
  /**
   * 1000 / 30 = 33.33, rounded to 33 ms, which is about 30 frames a second.
   */
  private static final int FRAME_INTERVAL_MS = Math.round(1000f / 30f);
  private final Runnable frameTask = new Runnable() {
    @Override public void run() {
      final long currentTime = SystemClock.uptimeMillis();
      final long elapsedTime = currentTime - startTime;
      // The end is only seen on the first frame past the duration, so it can come up to one
      // interval late. The last update is not forced to 1.
      if (elapsedTime > duration) {
        running = false;
        listener.onAnimationEnd();
        // Cancel periodic task
        executor.shutdown();
      } else {
        // Example: 100 ms into a 150 ms run gives the interpolation of 0.667, capped at 1.
        float coefficient = Math.min(interpolator.getInterpolation(
            (float) elapsedTime / duration), 1.f);
        listener.onAnimationUpdate(coefficient);
      }
    }
  };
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
  private Interpolator interpolator;
  ScheduledExecutorService executor;
  long startTime;
  long duration;
  boolean running;

  public ScheduledAnimationDriver(Interpolator interpolator) {
    this.interpolator = interpolator;
  }

  @Override
  public void start(long duration) {
    if (duration >= 0) {
      this.duration = duration;
    } else {
      this.duration = 150; // Default duration
    }
    // Runs on the caller's thread before the first frame is scheduled.
    listener.onAnimationStart();
    startTime = SystemClock.uptimeMillis();
    // A new executor is made for each start and shut down when the run ends or is cancelled.
    // The one of a run still going is shut down here, so its frames stop.
    if (executor != null) executor.shutdown();
    executor = Executors.newSingleThreadScheduledExecutor();
    executor.scheduleAtFixedRate(frameTask, 0, FRAME_INTERVAL_MS,
        TimeUnit.MILLISECONDS);
  }

  @Override
  public void cancel() {
    executor.shutdown();
    listener.onAnimationEnd();
  }

  @Override
  public void setAnimationListener(AnimationListener listener) {
    // A null listener keeps the current one
    if (listener != null) {
      this.listener = listener;
    }
  }
}
