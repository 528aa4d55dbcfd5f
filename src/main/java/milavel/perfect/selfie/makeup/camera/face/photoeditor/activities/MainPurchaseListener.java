package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import l.a.a_2;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.DialogHelper;

class MainPurchaseListener implements BaseActivity.PurchaseListener {
    final MainActivity activity;

    MainPurchaseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchased(String sku) {
        a_2.a("onUserIsPremium! welcomeDialog from MainActivity");
        activity.welcomeDialog.dismiss();
        activity.onOnboardingSkipped();
    }

    @Override
    public void onImmersiveMode(){
        DialogHelper.applyImmersiveMode(activity.welcomeDialog);
    }
}
