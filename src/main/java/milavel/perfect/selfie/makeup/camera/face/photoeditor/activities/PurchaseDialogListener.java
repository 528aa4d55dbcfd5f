/*
 * Receives WelcomeDialog events for MainActivity: closing the dialog continues as if onboarding
 * were skipped, and starting a purchase calls showAppseeConsent on the activity.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import timber.log.Timber;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.app.onboarding.WelcomeDialog;

class PurchaseDialogListener implements WelcomeDialog.WelcomeDialogListener {
    final MainActivity activity;

    PurchaseDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onWelcomeDismissed() {
        Timber.d("onDismissPurchaseDialogListener");
        activity.onOnboardingSkipped();
    }

    @Override
    public void onPurchaseStarted() {
        activity.showAppseeConsent();
    }
}
