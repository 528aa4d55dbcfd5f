/*
 * Drives the splash activity under Robolectric through three paths: "Let's Start" starting
 * StartActivity for a result with its extras, the back key's exit confirmation, and the pro
 * purchase, which counts as paid only once the billing processor reports it complete. Each test
 * builds a fresh splash with setup(), so create, start and resume have run before any click.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.anjlab.android.iab.v3.BillingProcessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.activities.StartActivity;

@RunWith(RobolectricTestRunner.class)
public class D_Makeup_SplashiTest {
    private D_Makeup_Splashi splash;

    @Before
    public void openSplash() {
        splash = Robolectric.buildActivity(D_Makeup_Splashi.class).setup().get();
    }

    @Test
    public void letsStartReachesStartActivityWithItsExtras() {
        splash.startButton.performClick();

        // The request code 11 and both extras are read off the recorded start, and StartActivity
        // is then built from that same intent, which shows it opens on exactly what the splash
        // sends.
        ShadowActivity.IntentForResult started = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(StartActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(11, started.requestCode);
        assertEquals("DD", started.intent.getStringExtra("DMakeup"));
        assertEquals(10, started.intent.getIntExtra("From INdex", 0));
        StartActivity start = Robolectric.buildActivity(StartActivity.class, started.intent).setup().get();
        assertEquals(View.VISIBLE, start.findViewById(R.id.btn_gallery).getVisibility());
    }

    @Test
    public void backOffersTheExitDialog() {
        splash.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit?", shadowOf(dialog).getTitle().toString());
        // Idling the main looper runs the click's posted work before the checks; the negative
        // button only dismisses the dialog, while the positive one finishes the splash.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(splash.isFinishing());

        splash.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void proPurchaseStaysUnpaidUntilTheStoreConfirmsIt() {
        splash.proButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A click alone leaves the flag at its default true and the button visible; only
        // completePurchaseForTest with ITEM_SKU turns ads off and hides the button.
        assertTrue(adsOn());
        assertEquals(View.VISIBLE, splash.proButton.getVisibility());

        BillingProcessor.completePurchaseForTest(D_Makeup_Splashi.ITEM_SKU);
        assertFalse(adsOn());
        assertEquals(View.INVISIBLE, splash.proButton.getVisibility());
    }

    /**
     * Reads the "value" flag with true as its default, so a missing entry counts as ads on.
     */
    private boolean adsOn() {
        return splash.getSharedPreferences("", Activity.MODE_PRIVATE).getBoolean("value", true);
    }
}
