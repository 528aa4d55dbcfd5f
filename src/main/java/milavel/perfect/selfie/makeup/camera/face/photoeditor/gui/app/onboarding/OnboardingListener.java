package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.app.onboarding;

/**
 * Receives how onboarding ended: skipped, or finished after the last page.
 */
public interface OnboardingListener {
    void onOnboardingSkipped();
    void onOnboardingFinished();
}
