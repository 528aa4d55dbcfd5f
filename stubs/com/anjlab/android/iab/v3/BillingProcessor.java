// Stand-in for anjlab in-app billing's BillingProcessor (not served as a jar; no Play store here): it connects, owns nothing,
// and every purchase fails with "billing unavailable". Only completePurchaseForTest, called by a test itself, completes one.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingProcessor {
    // Constants.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE in the library.
    private static final int BILLING_UNAVAILABLE = 3;
    private static final List<BillingProcessor> initialized = new ArrayList<>();

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private final IBillingHandler handler;
    private final Set<String> purchased = new HashSet<>();

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
    }

    public void initialize() {
        initialized.add(this);
        new Handler(Looper.getMainLooper()).post(handler::onBillingInitialized);
    }

    public boolean purchase(Activity activity, String productId) {
        handler.onBillingError(BILLING_UNAVAILABLE, null);
        return false;
    }

    public boolean isPurchased(String productId) {
        return purchased.contains(productId);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
        initialized.remove(this);
    }

    /** Test hook: a test calls this to play the store confirming a purchase to every initialized processor. */
    public static void completePurchaseForTest(String productId) {
        for (BillingProcessor processor : new ArrayList<>(initialized)) {
            processor.purchased.add(productId);
            processor.handler.onProductPurchased(productId, new TransactionDetails(productId));
        }
    }
}
