/*
 * Wraps one BillingProcessor for a screen and turns its callbacks into the four BillingListener
 * calls. A screen constructs the manager and calls initialize, whose completion arrives as
 * onBillingReady. It passes onActivityResult through handleActivityResult and calls destroy when
 * done. Both new purchases and restored ones go through BillingHelper.registerPurchase before the
 * listener is told.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.util.billing;

import android.app.Activity;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.BillingHelper;

/**
 * Google Play billing for the purchase screens, through anjlab's BillingProcessor. A completed
 * purchase is recorded with BillingHelper before the listener hears of it.
 */
public class BillingManager implements BillingProcessor.IBillingHandler {

    // The products the app sells.
    private static final String[] PRODUCTS = {
            "milavel.perfect.selfie.makeup.camera.face.photoeditor.year.andtrial",
            "milavel.perfect.selfie.makeup.camera.face.photoeditor.month.subscription",
            "milavel.perfect.selfie.makeup.camera.face.photoeditor.half.year.subscription",
            "milavel.perfect.selfie.makeup.camera.face.photoeditor.year.subscription"
    };

    private final BillingListener listener;
    /**
     * Used to record purchases; purchase takes its own activity to launch the purchase flow.
     */
    private final Activity activity;
    private final BillingProcessor billingProcessor;

    public BillingManager(BillingListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
        this.billingProcessor = new BillingProcessor(activity, "", this);
    }

    public void initialize() {
        billingProcessor.initialize();
    }

    public void purchase(Activity activity, String productId) {
        billingProcessor.purchase(activity, productId);
    }

    /**
     * Reports whether one of the app's products is owned, recording it if so.
     */
    public void restorePurchases() {
        // Checks products in array order and stops at the first owned one, so only that id is
        // recorded and true is reported once. With none owned the listener hears false; owning
        // only the month subscription registers that id.
        for (String productId : PRODUCTS) {
            if (billingProcessor.isPurchased(productId)) {
                BillingHelper.registerPurchase(activity, productId);
                listener.onPremiumStatusChanged(true);
                return;
            }
        }
        listener.onPremiumStatusChanged(false);
    }

    /**
     * True when the result belonged to the billing flow and was consumed; other results are left
     * to the screen.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return billingProcessor.handleActivityResult(requestCode, resultCode, data);
    }

    public void destroy() {
        billingProcessor.release();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Records premium before notifying, so a listener reading AppPreferences already sees it.
        BillingHelper.registerPurchase(activity, productId);
        listener.onPurchaseSuccess();
    }

    /**
     * Nothing happens here; owned products are found only when restorePurchases is called.
     */
    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Only the code goes on and the Throwable is dropped; BillingErrorMessages.getMessage can
        // turn the code into text.
        listener.onBillingError(errorCode);
    }

    @Override
    public void onBillingInitialized() {
        listener.onBillingReady();
    }

    public interface BillingListener {
        void onBillingReady();

        void onPurchaseSuccess();

        void onBillingError(int errorCode);

        void onPremiumStatusChanged(boolean premium);
    }
}
