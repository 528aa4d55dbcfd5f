/*
 * Checks what the application sets up when Robolectric creates it, and how the premium expiry
 * check treats a stored date, first alone and then with a monthly subscription recorded.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class SelfixAppTest {

    @Test
    public void startLoadsOpenCvAndCreatesTheEngines() {
        // getApplication returns the instance whose onCreate has already run, so the static
        // engines are set; no activity has started, so it is not in the foreground.
        SelfixApp app = (SelfixApp) RuntimeEnvironment.getApplication();
        assertNotNull(SelfixApp.getInstance());
        assertNotNull(SelfixApp.faceDetectEngine);
        assertNotNull(SelfixApp.makeupEngine);
        assertFalse(app.isInForeground());
    }

    @Test
    public void premiumExpiryClearsAPassedDateAndKeepsARunningOne() {
        SelfixApp app = (SelfixApp) RuntimeEnvironment.getApplication();
        AppPreferences.setPremium(app, true);
        // apply() updates the in-memory preferences at once, so the check reads this passed date
        // and clears premium.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREMIUM_DATE", "2020-01-01").apply();
        AppPreferences.checkPremiumExpiry(app);
        assertFalse(AppPreferences.isUserPremium(app));

        AppPreferences.setPremium(app, true);
        // With the month subscription recorded, the same check leaves premium on.
        AppPreferences.setPremiumSubscription(app,
                "milavel.perfect.selfie.makeup.camera.face.photoeditor.month.subscription");
        AppPreferences.checkPremiumExpiry(app);
        assertTrue(AppPreferences.isUserPremium(app));
    }
}
