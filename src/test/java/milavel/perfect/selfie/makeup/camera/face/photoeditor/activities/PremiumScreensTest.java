/*
 * Walks the upgrade screens and the settings list, and checks where each tap leads and what
 * AppPreferences records. With billing unavailable, each buy path must show the UNPAID toast and
 * leave premium off. completePurchaseForTest stands for a finished monthly subscription: premium
 * then survives SelfixApp.onCreate until a stored PREMIUM_DATE in the past is seen. The settings
 * tests check the four rows, the restore toast, the store link and the consent answer. Each test
 * builds its own activities and reads app's preferences.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.SelfixApp;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.dialog.PremiumUnlockDialog;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class PremiumScreensTest {
    /**
     * The exact toast each buy tap must show when billing cannot run.
     */
    private static final String UNPAID = "In-app billing error error code: Billing unavailable";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the tasks queued on the main thread, so posted UI work has finished before the next
     * assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void limitedVersionLeadsFromFirstPurchaseToStartFree() {
        FirstPurchaseActivity first = Robolectric.buildActivity(FirstPurchaseActivity.class).setup().get();
        // Continue leaves this screen: GoPremiumActivity is started and the first-purchase screen
        // finishes.
        first.findViewById(R.id.ll_continue).performClick();
        Intent goPremium = shadowOf(first).getNextStartedActivity();
        assertEquals(GoPremiumActivity.class.getName(), goPremium.getComponent().getClassName());
        assertTrue(first.isFinishing());

        GoPremiumActivity premium = Robolectric.buildActivity(GoPremiumActivity.class, goPremium).setup().get();
        premium.findViewById(R.id.tv_limited_version).performClick();
        Intent start = shadowOf(premium).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        // Both flags are required, so StartActivity becomes the root of a cleared task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, start.getFlags());
        assertTrue(premium.isFinishing());
        assertFalse(AppPreferences.isUserPremium(app));
    }

    @Test
    public void unpaidPurchaseTapOnEachScreenShowsTheErrorAndLeavesPremiumOff() {
        GoPremiumActivity goPremium = Robolectric.buildActivity(GoPremiumActivity.class).setup().get();
        // Without billing, continue only toasts; the screen stays open.
        goPremium.findViewById(R.id.ll_continue).performClick();
        assertEquals(UNPAID, ShadowToast.getTextOfLatestToast());
        assertFalse(goPremium.isFinishing());

        // Clears the previous toast, so the next assertion can only see this screen's own error.
        ShadowToast.reset();
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        premium.findViewById(R.id.ll_purchase).performClick();
        assertEquals(UNPAID, ShadowToast.getTextOfLatestToast());
        assertFalse(premium.isFinishing());

        // The editor's no-more-credits dialog: upgrade opens the purchase screen, whose continue buys.
        ShadowToast.reset();
        // A bare Activity is enough to host the dialog.
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        new PremiumUnlockDialog(editor, R.layout.dialog_no_more_credits).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_upgrade_action).performClick();
        // The upgrade tap replaced the credits dialog with the purchase dialog, now the latest
        // one.
        Dialog purchase = ShadowDialog.getLatestDialog();
        purchase.findViewById(R.id.continue_btn).performClick();
        // Idling lets the failure toast and the dismissal happen before they are checked.
        idle();
        assertEquals(UNPAID, ShadowToast.getTextOfLatestToast());
        assertFalse(purchase.isShowing());

        assertFalse(AppPreferences.isUserPremium(app));
    }

    @Test
    public void completedPurchaseTurnsPremiumOnUntilItsDateHasPassedAtTheNextStart() {
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        // Selects the one-month plan, whose product id the simulated purchase then completes.
        premium.findViewById(R.id.cnst_one_month_premium).performClick();
        premium.findViewById(R.id.ll_purchase).performClick();
        BillingProcessor.completePurchaseForTest(
                "milavel.perfect.selfie.makeup.camera.face.photoeditor.month.subscription");
        assertTrue(AppPreferences.isUserPremium(app));
        // Advancing the clock 2000 ms lets the delayed finish with its result run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(premium.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(premium).getResultCode());
        assertTrue(shadowOf(premium).getResultIntent().getBooleanExtra("purchased", false));

        ((SelfixApp) app).onCreate();
        assertTrue(AppPreferences.isUserPremium(app));
        // Writes a past date straight into the default preferences; the next onCreate must then
        // switch premium off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREMIUM_DATE", "2020-01-01").apply();
        ((SelfixApp) app).onCreate();
        assertFalse(AppPreferences.isUserPremium(app));
    }

    @Test
    public void settingsListsItsRowsRestoresNothingAndRatesTheApp() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.lv_setting);
        idle();
        // Exactly four rows; the checks below read each row's title by position.
        assertEquals(4, list.getChildCount());
        assertEquals("Restore purchase", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title_setting)).getText().toString());
        assertEquals("Session Analytics", ((TextView) list.getChildAt(1).findViewById(R.id.tv_title_setting)).getText().toString());
        assertEquals("Rate the app", ((TextView) list.getChildAt(2).findViewById(R.id.tv_title_setting)).getText().toString());
        assertEquals("Version 1.0.0 (238)", ((TextView) list.getChildAt(3).findViewById(R.id.tv_title_setting)).getText().toString());

        // With nothing bought, restore only toasts and leaves premium off.
        shadowOf(list).performItemClick(0);
        assertEquals("No purchase found", ShadowToast.getTextOfLatestToast());
        assertFalse(AppPreferences.isUserPremium(app));

        shadowOf(list).performItemClick(2);
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The rate row opens a market link built from this package's own name.
        assertEquals("market://details?id=" + settings.getPackageName(), store.getDataString());
    }

    @Test
    public void analyticsRowOpensTheConsentAndStoresTheAnswer() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.lv_setting);
        idle();
        shadowOf(list).performItemClick(1);
        idle();
        // The consent dialog is found through its fragment tag, not as the latest dialog.
        Dialog consent = ((DialogFragment) settings.getFragmentManager().findFragmentByTag("appsee_consent")).getDialog();
        TextView ok = consent.findViewById(R.id.first_button);
        assertEquals("OK", ok.getText().toString());
        // One OK tap records both that the question was answered and that the choice was yes.
        ok.performClick();
        assertTrue(AppPreferences.isConsentAnswered(app));
        assertTrue(AppPreferences.isAppseeEnabled(app));
    }
}
