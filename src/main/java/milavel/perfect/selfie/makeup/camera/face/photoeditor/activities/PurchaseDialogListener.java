package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import l.a.a_2;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.app.onboarding.WelcomeDialog;

class PurchaseDialogListener implements WelcomeDialog.WelcomeDialogListener {
    final MainActivity activity;

    PurchaseDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onWelcomeDismissed() {
        a_2.a("onDismissPurchaseDialogListener");
        activity.onOnboardingSkipped();
    }

    @Override
    public void onPurchaseStarted() {
        activity.showAppseeConsent();
    }
}
