/*
 * Runs the premium purchase screen. onCreate creates a BillingManager, stores it in EditorSession
 * and registers this activity as its listener. The continue, limited-version and restore controls
 * then buy, skip or restore. Billing results come back through the listener callbacks, which
 * update EditorSession.premium and show a toast. After a successful purchase, leaving for
 * StartActivity waits until that toast is dismissed. Back is ignored, so the close icon, the
 * limited-version link or a purchase are the ways to leave.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;

import logging.core.Logger;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.BillingErrorMessages;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.billing.BillingManager;

public class GoPremiumActivity extends BaseActivity
        implements BillingManager.BillingListener, View.OnClickListener {

    /**
     * Go back to Start Activity
     */
    void goToStart() {
        // The pending-premium flag is cleared on every exit path before StartActivity opens.
        EditorSession.getInstance().premiumPending = false;

        Intent goToStartActivity =
                new Intent(GoPremiumActivity.this, StartActivity.class);
        // CLEAR_TASK with NEW_TASK removes the current activities from the task, so back from
        // StartActivity cannot return here.
        goToStartActivity.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(goToStartActivity);
        finish();
    }

    void setupViews() {
        LinearLayout llContinue        = (LinearLayout)findViewById(R.id.ll_continue);
        TextView     tvLimitedVersion  = (TextView)    findViewById(R.id.tv_limited_version);
        LinearLayout llRestore         = (LinearLayout)findViewById(R.id.ll_restore);

        ImageView ivClose = (ImageView) findViewById(R.id.iv_close);
        // Closing takes the same steps as goToStart.
        ivClose.setOnClickListener((view) -> {
            EditorSession.getInstance().premiumPending = false;

            Intent goToStartActivity =
                    new Intent(GoPremiumActivity.this, StartActivity.class);
            goToStartActivity.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(goToStartActivity);
            finish();
        });

        llContinue.setOnClickListener(this);
        tvLimitedVersion.setOnClickListener(this);
        llRestore.setOnClickListener(this);

        // The underline is added to the text's existing paint flags, not set in place of them.
        tvLimitedVersion.setPaintFlags( tvLimitedVersion.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG );
    }

    void setupBilling() {
        // The manager is kept in the session, so the purchase, restore and onDestroy calls reach
        // it through EditorSession rather than a field of this activity.
        EditorSession.getInstance().billingManager = new BillingManager(
                this, GoPremiumActivity.this);

        EditorSession.getInstance().billingManager.initialize();
    }

    void purchasePremium() {
        // Purchase and restore do nothing when no manager is stored.
        if (EditorSession.getInstance().billingManager != null) {
            EditorSession.getInstance().billingManager.purchase(
                    this, "milavel.perfect.selfie.makeup.camera.face.photoeditor.year.andtrial");
        }
    }

    void onTrialClicked() {
        goToStart();
    }

    void restorePurchases() {
        if( EditorSession.getInstance().billingManager != null )
            EditorSession.getInstance().billingManager.restorePurchases();
    }

    /**
     * Callback for when a billing request fails
     *
     * @param errorCode Error code
     */
    @Override
    public void onBillingError(int errorCode) {

        try {
            SuperActivityToast sp = SuperActivityToast.create(GoPremiumActivity.this, new Style(), 1);
            // The error code is turned into text before it is appended to the localized prefix.
            String errStr = BillingErrorMessages.getMessage(errorCode);
            sp.setText(getString(R.string.in_app_billing_error) + " error code: " + errStr);
            sp.setDuration(2000);
            sp.setFrame(2);
            sp.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor("F44336"));
            sp.setAnimations(4);
            sp.show();
        }
        catch (Exception e) {
            Logger.logError(e);
        }
    }

    @Override
    public void onBillingReady() {
    }

    /**
     * Callback for when purchase succeeds
     */
    @Override
    public void onPurchaseSuccess() {

        // Premium is set before the toast, so it stays set even if showing the toast throws.
        EditorSession.getInstance().premium = true;

        try {
            SuperActivityToast sp = SuperActivityToast.create(GoPremiumActivity.this, new Style(), 1);
            sp.setText(getString(R.string.premium_message));
            sp.setDuration(2000);
            sp.setFrame(2);
            sp.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor("4CAF50"));
            // The result and the move to StartActivity happen only when the toast is dismissed, so
            // a toast that fails to show leaves the user on this screen.
            sp.setOnDismissListener((view, token) -> {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("purchased", true);
                setResult(Activity.RESULT_OK,returnIntent);
                goToStart();
            });
            sp.setAnimations(4);
            sp.show();
        }
        catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Callback with the premium state
     *
     * @param purchased True if premium is purchased
     */
    @Override
    public void onPremiumStatusChanged(boolean purchased) {
        // The session's premium flag follows the reported state in both directions.
        EditorSession.getInstance().premium = purchased;

        try {
            SuperActivityToast sp = SuperActivityToast.create(GoPremiumActivity.this, new Style(), 1);
            sp.setText(getString(purchased ? R.string.premium_message :
                    R.string.premium_no_purchase));
            sp.setDuration(2000);
            sp.setFrame(2);
            sp.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor(purchased ? "4CAF50" : "F44336"));
            sp.setOnDismissListener((view, token) -> {
                // When nothing was purchased the screen stays open after the toast, so the user
                // can still buy or skip.
                if (purchased) {

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("purchased", true);
                    setResult(Activity.RESULT_OK,returnIntent);
                    goToStart();
                }
            });
            sp.setAnimations(4);
            sp.show();
        }
        catch (Exception e) {
            Logger.logError(e);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Clicks from views with any other id are ignored.
        switch (id) {
            case R.id.ll_continue:
                purchasePremium();
                break;
            case R.id.tv_limited_version:
                onTrialClicked();
                break;
            case R.id.ll_restore:
                restorePurchases();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_premium);

        // Billing is set up before the views get their click handlers, so a tap always finds the
        // manager.
        setupBilling();
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (EditorSession.getInstance().billingManager != null) {
            // The manager is destroyed, but the session still holds the reference to it.
            EditorSession.getInstance().billingManager.destroy();
        }
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
