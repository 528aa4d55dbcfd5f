/*
 * Two separate helpers for after a save. showInterstitial builds a new ad on each call, loads it
 * in the background, shows it from the load callback and passes the close event on to the caller's
 * listener. showRateUsDialog keeps the time it was last shown in the default shared preferences
 * and uses that time as a once-only gate; its OK button goes through openStorePage.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;

/**
 * Interstitial ads, and the rate-us dialog shown after a save.
 */
public class InterstitialHelper {

    /**
     * Requests an interstitial and shows it once it has loaded; nothing when adFree.
     */
    public static void showInterstitial(Activity activity, boolean adFree, AdListener listener) {
        // On this path no ad is created, so the listener never hears onAdClosed.
        if (adFree) {
            return;
        }
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId("");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Loading finishes asynchronously, so the activity may be closing by then; the ad
                // is skipped in that case, and no close event follows.
                if (!activity.isFinishing()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClosed() {
                // The listener may be null, and only the close event reaches it; load and failure
                // events stop here.
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * True when the rate-us dialog was never shown.
     */
    public static boolean shouldShowRateUs(long lastShownMillis) {
        // -1 is the default read when the key is absent, and every saved timestamp is positive, so
        // the dialog counts as shown for good after it first appears.
        return lastShownMillis < 0;
    }

    /**
     * Shows the rate-us dialog, once unless forced; its button opens the app's store page.
     * Returns whether it was shown.
     */
    public static boolean showRateUsDialog(Activity activity, boolean force, DialogInterface.OnDismissListener listener) {
        long lastMillis = PreferenceManager.getDefaultSharedPreferences(activity).getLong("LAST_SHOWED_RATE_US_KEY", -1);
        if (!force && !shouldShowRateUs(lastMillis)) {
            return false;
        }
        // The time is saved before the dialog appears, so it counts as shown even if the user
        // dismisses it at once; apply writes asynchronously.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putLong("LAST_SHOWED_RATE_US_KEY", System.currentTimeMillis()).apply();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_app)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> openStorePage(activity))
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(listener)
                .show();
        return true;
    }

    private static void openStorePage(Activity activity) {
        try {
            // Tries the market: link first; with no store app to handle it, opens the web page for
            // the same package id instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }
}
