package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.simplecropview.animation;

/**
 * Drives a timed animation and reports its progress to a single AnimationListener.
 */
public interface AnimationDriver {
  /**
   * Start the animation
   * @param duration Animation duration in milliseconds
   */
  void start(long duration);

  /**
   * Cancel the animation
   */
  void cancel();
  /**
   * Set animation listener
   */
  void setAnimationListener(AnimationListener listener);
}
