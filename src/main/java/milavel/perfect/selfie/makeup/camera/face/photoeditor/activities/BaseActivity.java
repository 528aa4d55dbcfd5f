/*
 * Keeps every screen built on this class in immersive full-screen mode and handles the result of
 * the purchase flow. onCreate starts a self-rescheduling runnable that calls hideSystemUi every
 * 1.5 s until the activity is destroyed, and onResume calls it once more. onActivityResult reads
 * RESPONSE_CODE from the returned intent. For the purchase request code it first lets
 * purchaseListener re-hide its UI, then on code 0 records the yearly subscription in
 * BillingHelper, EditorSession and AppPreferences before notifying and clearing the listener.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import timber.log.Timber;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.AppPreferences;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.BillingErrorMessages;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.BillingHelper;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Stays null unless a subclass assigns it, and is reset to null after one successful purchase
     * so a later result does not notify the same listener twice.
     */
    protected PurchaseListener purchaseListener = null;

    public void hideSystemUi() {
        // While the first-edit-image preference is set nothing happens, and flags set earlier are
        // not cleared either.
        if (!AppPreferences.isFirstEditImage(this)) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.w("RESULT / BASE requestCode %s, resultCode %s, data %s", requestCode, resultCode, data);
        // A null intent skips all handling, including the purchase branch and the listener
        // callbacks.
        if (data != null) {
            Timber.w("Intent data %s", data.getExtras());
            // getIntExtra falls back to 0 when the extra is absent, and 0 is the value the success
            // branch below checks for.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String message = BillingErrorMessages.getMessage(responseCode);
            Timber.w("Intent data responseCode %s - %s", responseCode, message);

            // purchase flow request code
            if (requestCode == 32459) {
                try {
                    Timber.d("this.getClass().getSimpleName(): current_activity: %s", this.getClass().getSimpleName());
                    Timber.d("instanceof MainActivity: %s", this instanceof MainActivity);
                    Timber.d("instanceof StartActivity: %s", this instanceof StartActivity);
                    Timber.d("instanceof ToolActivity: %s", this instanceof ToolActivity);
                    Timber.d("instanceof FiltersActivity: %s", this instanceof FiltersActivity);
                    Timber.d("instanceof SettingActivity: %s", this instanceof SettingActivity);

                    // Runs for every purchase flow result that carries data, before the response
                    // code is checked, so the listener can re-hide bars on any dialog it shows.
                    if (purchaseListener != null) {
                        purchaseListener.onImmersiveMode();
                    }

                    // 0: purchase succeeded
                    if (responseCode == 0) {
                        // Session and preferences are updated before onPurchased runs, so code
                        // started from that callback already finds premium set.
                        BillingHelper.registerPurchase(this, "milavel.perfect.selfie.makeup.camera.face.photoeditor.year.andtrial");
                        message = this.getString(R.string.premium_message);
                        Timber.d("message: %s", message);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        EditorSession.getInstance().premium = true;
                        AppPreferences.setPremium(this, true);
                        AppPreferences.setPremiumSubscription(this, "milavel.perfect.selfie.makeup.camera.face.photoeditor.year.andtrial");

                        if (purchaseListener != null) {
                            purchaseListener.onPurchased("milavel.perfect.selfie.makeup.camera.face.photoeditor.year.andtrial");
                            purchaseListener = null;
                        }
                    } else {
                        // Codes other than 0 and 7 show nothing and are only logged above.
                        if (responseCode == 7) {
                            message = "Your order is processing, your item will be available in a few minutes.";
                            Timber.d("message: %s", message);
                            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                catch (Exception ex) {
                    // Any exception in the try is logged and swallowed, so the steps after the
                    // failing one, such as onPurchased, do not run.
                    Timber.e(ex, "onActivityResult: PURCHASE_FLOW_REQUEST_CODE");
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Posted through a new Handler on the thread running onCreate, and each run schedules the
        // next one 1500 ms later.
        final Runnable r = new Runnable() {
            public void run() {
                // Stops once the activity is destroyed, so no finished screen is kept alive.
                if (isDestroyed()) return;
                hideSystemUi();
                new Handler().postDelayed(this, 1500);
            }
        };
        // The first run is posted rather than called, so it happens after onCreate returns.
        new Handler().post(r);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the flags at once instead of waiting up to 1.5 s for the next tick.
        hideSystemUi();
    }

    /**
     * onImmersiveMode has a default that only logs, so implementers need only supply onPurchased.
     */
    public interface PurchaseListener {
        default void onImmersiveMode() {
            Timber.d("setImmersiveMode");
        }

        void onPurchased(String sku);
    }
}
