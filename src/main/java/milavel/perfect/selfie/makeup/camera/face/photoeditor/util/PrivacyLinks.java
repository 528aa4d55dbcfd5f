package milavel.perfect.selfie.makeup.camera.face.photoeditor.util;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.activities.PremiumActivity;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.consent.AppseeConsentDialog;

/**
 * Opens the analytics-consent dialog, whose answer is stored in AppPreferences, and its privacy link.
 */
public class PrivacyLinks {

    /**
     * "ok" always; "no" when withRefuse, "pay" (the premium screen) when withPay.
     */
    public static void showConsentDialog(FragmentActivity activity, boolean withRefuse, boolean withPay) {
        AppseeConsentDialog dialog = AppseeConsentDialog.newInstance()
                .setSecondAction(() -> AppPreferences.setAppseeEnabled(activity, true));
        if (withRefuse) {
            dialog.setThirdAction(() -> AppPreferences.setAppseeEnabled(activity, false));
        }
        if (withPay) {
            dialog.setFirstAction(() -> activity.startActivity(new Intent(activity, PremiumActivity.class)));
        }
        dialog.show(activity);
    }

    /**
     * The privacy link: the app's store page, which carries its privacy policy.
     */
    public static void open(AppseeConsentDialog dialog) {
        dialog.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + dialog.getActivity().getPackageName())));
    }
}
