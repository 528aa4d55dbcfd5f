/*
 * Purchase callbacks for MainActivity that act on its welcomeDialog. After a purchase it dismisses
 * the dialog and continues as if onboarding were skipped. After any purchase flow result it
 * re-hides the system bars on that dialog.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import timber.log.Timber;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.DialogHelper;

class MainPurchaseListener implements BaseActivity.PurchaseListener {
    final MainActivity activity;

    MainPurchaseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchased(String sku) {
        Timber.d("onUserIsPremium! welcomeDialog from MainActivity");
        activity.welcomeDialog.dismiss();
        activity.onOnboardingSkipped();
    }

    @Override
    public void onImmersiveMode(){
        // Replaces the log-only default, and runs before the response code is checked.
        DialogHelper.hideSystemUi(activity.welcomeDialog);
    }
}
