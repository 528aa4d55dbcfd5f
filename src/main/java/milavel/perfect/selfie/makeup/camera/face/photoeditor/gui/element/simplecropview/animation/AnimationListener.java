package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.simplecropview.animation;

/**
 * Progress callbacks from an AnimationDriver. In the drivers shown, the coefficient is the
 * animation fraction, capped at 1.
 */
public interface AnimationListener {
  /**
   * This method will be executed before animation begins
   */
  void onAnimationStart();

  /**
   * This method will be executed on each animation frame
   */
  void onAnimationUpdate(float coefficient);

  /**
   * This method will be executed after animation finishes
   */
  void onAnimationEnd();
}
