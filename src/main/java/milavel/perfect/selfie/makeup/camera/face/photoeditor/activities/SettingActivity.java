/*
 * Settings screen made of label-and-icon rows, where a row may carry an action that runs when
 * tapped. onCreate builds the rows, creates the billing manager and stores it in the shared
 * EditorSession for restore-purchase to use, then wires clicks and the toolbar; onDestroy destroys
 * that manager. The billing callbacks set EditorSession.premium and show a toast, and a confirmed
 * purchase finishes the screen with a result that carries purchased=true. A picker result under
 * code 9999 starts MainActivity with the first selected path.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.adapters.LabelIconAdapter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.app.onboarding.WelcomeDialog;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.BillingErrorMessages;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.PrivacyLinks;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.ResumePauseHelper;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.billing.BillingManager;

public class SettingActivity extends BaseActivity
        implements BillingManager.BillingListener {
    /**
     * Optional: onPause and onResume use it only when it is not null.
     */
    ResumePauseHelper lifecycleHelper;
    WelcomeDialog purchaseDialog;
    private ListView settingsList;

    private String getVersionText() {
        // Formats with the default locale. For example, if R.string.version were "Version", the
        // row would read "Version 1.0.0 (238)".
        String strVersion = String.format(Locale.getDefault(), this.getString(R.string.version) + " %1$s (%2$s)",
                "1.0.0", Integer.toString(238));
        timber.log.Timber.d("version: %s", strVersion);
        return strVersion;
    }

    private void restorePurchases() {
        // Relies on the billing manager that setupSettingList creates and stores in the session.
        EditorSession.getInstance().billingManager.restorePurchases();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_setting);
        // setupSettingList must run first, because it assigns settingsList, which setupToolbar
        // uses to attach the click listener.
        setupSettingList();
        setupToolbar();
    }

    void setupToolbar() {
        settingsList.setOnItemClickListener((parent, view, position, id) -> {
            // Runs the Action stored in the tapped row's tag. A tag that is not an Action, null
            // included, makes the tap do nothing.
            Object object = view.getTag();
            timber.log.Timber.d("view.getTag() %s", object);
            if (object instanceof LabelIconAdapter.Action) {
                timber.log.Timber.d("instanceof SettingItemAdapter.OnItemClickListener");
                ((LabelIconAdapter.Action) object).execute();
            }
        });
        setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        // Any failure while configuring the action bar is logged, so the screen still opens.
        try {
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setTitle(R.string.settings);
            }
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
    }

    void setupSettingList() {
        // The three lists are parallel: entry i of each one describes row i, so each row must be
        // added to all three in the same order.
        ArrayList<String> labels = new ArrayList<String>();
        ArrayList<Drawable> icons = new ArrayList<Drawable>();
        ArrayList<LabelIconAdapter.Action> actions = new ArrayList<LabelIconAdapter.Action>();

        labels.add(this.getString(R.string.restore_purchase));
        icons.add(this.getDrawable(R.drawable.icon_repeat));
        actions.add(() -> SettingActivity.this.restorePurchases());

        // The analytics row is added only when R.string.beta_flavor equals "prod", ignoring case,
        // so the positions of the rows below it depend on the build.
        if ("prod".equalsIgnoreCase(this.getString(R.string.beta_flavor))) {
            labels.add("Session Analytics");
            icons.add(this.getDrawable(R.drawable.icon_analytics));
            actions.add(this::openAnalytics);
        }

        labels.add(this.getString(R.string.rate_app));
        icons.add(this.getDrawable(R.drawable.icon_star));
        actions.add(this::openRateApp);

        labels.add(this.getVersionText());
        icons.add(this.getDrawable(R.drawable.icon_info));
        // The version row only shows text; its action is null.
        actions.add(null);

        LabelIconAdapter settingItemAdapter = new LabelIconAdapter(this, labels, icons, actions);
        settingsList = (ListView) this.findViewById(R.id.lv_setting);
        settingsList.setAdapter(settingItemAdapter);

        // Replaces any billing manager already in the shared session with one built for this
        // activity, then initializes it.
        EditorSession.getInstance().billingManager = new BillingManager(this, this);
        EditorSession.getInstance().billingManager.initialize();
    }

    public void openRateApp() {
        // Tries the store app through a market URI first; if no activity can handle that, it opens
        // the store's web page for the same package.
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            this.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            timber.log.Timber.e(e);
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
    }

    public void openAnalytics() {
        PrivacyLinks.showConsentDialog(this, true, true);
    }

    @Override
    public void onBillingReady() {
    }

    @Override
    public void onPremiumStatusChanged(boolean purchased) {
        EditorSession.getInstance().premium = purchased;
        try {
            SuperActivityToast superActivityToast = SuperActivityToast.create(this, new Style(), 1);
            superActivityToast.setText(this.getString(purchased ? R.string.premium_message : R.string.premium_no_purchase));
            superActivityToast.setDuration(2000);
            superActivityToast.setFrame(2);
            superActivityToast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor(purchased ? "4CAF50" : "F44336"));
            superActivityToast.setOnDismissListener((view, bundle) -> {
                if (purchased) {
                    Intent intent = new Intent();
                    intent.putExtra("purchased", true);
                    SettingActivity.this.setResult(-1, intent);
                    SettingActivity.this.finish();
                }
            });
            superActivityToast.setAnimations(4);
            superActivityToast.show();
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
    }

    @Override
    public void onBillingError(int errorCode) {
        // Adds the text that BillingErrorMessages gives for errorCode to the generic billing-error
        // string; a toast failure is only logged.
        try {

            SuperActivityToast superActivityToast = SuperActivityToast.create(this, new Style(), 1);
            superActivityToast.setText(this.getString(R.string.in_app_billing_error) + " error code: " + BillingErrorMessages.getMessage(errorCode));
            superActivityToast.setDuration(2000);
            superActivityToast.setFrame(2);
            superActivityToast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor("F44336"));
            superActivityToast.setAnimations(4);
            superActivityToast.show();

        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
    }

    @Override
    public void onPurchaseSuccess() {
        EditorSession.getInstance().premium = true;
        try {
            SuperActivityToast superActivityToast = SuperActivityToast.create(this, new Style(), 1);
            superActivityToast.setText(this.getString(R.string.premium_message));
            superActivityToast.setDuration(2000);
            superActivityToast.setFrame(2);
            superActivityToast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor("4CAF50"));
            superActivityToast.setOnDismissListener((view, bundle) -> {
                Intent intent = new Intent();
                intent.putExtra("purchased", true);
                SettingActivity.this.setResult(-1, intent);
                SettingActivity.this.finish();
            });
            superActivityToast.setAnimations(4);
            superActivityToast.show();
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // For 9999 the first selected path goes to MainActivity, and this screen stays open
        // beneath it.
        if (requestCode == 9999 && resultCode == Activity.RESULT_OK) {
            List<Uri> mSelected = com.zhihu.matisse.Matisse.obtainResult(intent);
            List<String> mSelectedPath = com.zhihu.matisse.Matisse.obtainPathResult(intent);
            timber.log.Timber.d("Matisse uriResult: %s", mSelected);
            timber.log.Timber.d("Matisse pathResult: %s", mSelectedPath);

            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.putExtra("USED_DEMO_PIC", false);

            String path = mSelectedPath.get(0);
            mainIntent.putExtra("URI_PIC_PATH", path);
            timber.log.Timber.i("Matisse Constants.URI_PIC_PATH, image.getPath()=%s", mSelectedPath.get(0));
            startActivity(mainIntent);
        } else if (requestCode == 32459) {
            timber.log.Timber.d("requestCode PURCHASE_FLOW_REQUEST_CODE: %s", requestCode);
            if (this.purchaseDialog != null) {
                this.purchaseDialog.getWindow().getDecorView().setSystemUiVisibility(this.getWindow().getDecorView().getSystemUiVisibility());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the billing manager that setupSettingList stored in the session.
        if (EditorSession.getInstance().billingManager != null) {
            EditorSession.getInstance().billingManager.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow closes the screen, and the event is still passed on to super.
        if (menuItem.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        // The helper is paused and then released before super.onPause; onResume only calls resume
        // on it.
        if (this.lifecycleHelper != null) {
            this.lifecycleHelper.pause();
            this.lifecycleHelper.release();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.lifecycleHelper != null) {
            this.lifecycleHelper.resume();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only logs focus changes, after the base handling.
        timber.log.Timber.d("onWindowFocusChanged hasFocus %s", hasFocus);
    }
}
