/*
 * Robolectric tests of FiltersActivity as the editor opens it: the preset strip, and the ArtBot
 * feed served by a local ArtBotServer, including the premium gate and a lost connection. Each test
 * opens MainActivity on MainActivityTest's face picture and taps a footer icon. It then builds
 * FiltersActivity from the intent the editor started, taps strip items by title, and hands Done's
 * result back to the editor. Colours are read at the oval's centre, so an untouched picture reads
 * exactly SKIN. The EditorSession singleton outlives each test, so setup resets it and teardown
 * stops any server a test started.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import static milavel.perfect.selfie.makeup.camera.face.photoeditor.activities.MainActivityTest.SKIN;
import static milavel.perfect.selfie.makeup.camera.face.photoeditor.activities.MainActivityTest.canvasPixel;
import static milavel.perfect.selfie.makeup.camera.face.photoeditor.activities.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.anjlab.android.iab.v3.BillingProcessor;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import artbot.server.ArtBotServer;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.network.ApiClient;

@RunWith(RobolectricTestRunner.class)
public class FiltersActivityTest {
    /**
     * Set only by tests that start the feed server and null otherwise, so the teardown skips it.
     */
    private ArtBotServer server;

    @Before
    public void freshSession() {
        // Reuses MainActivityTest's reset through a throwaway instance, because that setup is an
        // instance method.
        new MainActivityTest().freshSession();
        // A purchase in an earlier test stays in the session.
        EditorSession.getInstance().premium = false;
    }

    @After
    public void stopServer() {
        // A test that stops the server itself clears this field, so it is not stopped twice.
        if (server != null) server.stop();
    }

    // Taps the footer icon and opens the FiltersActivity the editor starts.
    static FiltersActivity openFilters(MainActivity main, int icon, ShadowActivity.IntentForResult[] started) throws Exception {
        // The one-slot array lets the lambda store the request it found; it belongs to the caller,
        // who later passes started[0] to done.
        MainActivityTest.tapFooterIcon(main, icon);
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivityForResult()) != null);
        // Every filters screen in these tests must be started with request code 301.
        assertEquals(301, started[0].requestCode);
        // setup drives the activity through create, start and resume; the idle then runs the work
        // those steps posted, before any tap.
        FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class, started[0].intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return filters;
    }

    /**
     * Clicks every strip item whose titleId view reads title; the preset strip and the feed strip
     * use different title ids. A name that matches nothing clicks nothing and fails nothing, so
     * only the caller's pixel check catches it; an item lacking that view throws.
     */
    static void tap(FiltersActivity filters, int titleId, String title) {
        ViewGroup strip = filters.findViewById(R.id.rv_filters);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View item = strip.getChildAt(i);
            if (title.equals(((TextView) item.findViewById(titleId)).getText().toString())) item.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int previewPixel(FiltersActivity filters) {
        // Reads the preview's background bitmap at (160, 130), the point canvasPixel uses, so the
        // value compares directly with SKIN and with the canvas after Done.
        return ((BitmapDrawable) filters.findViewById(R.id.gl_filter_view).getBackground()).getBitmap().getPixel(160, 130);
    }

    // Done hands the result back to the editor and resumes it, as the platform would.
    static void done(MainActivity main, FiltersActivity filters, ShadowActivity.IntentForResult started) {
        filters.findViewById(R.id.footer_ib_done).performClick();
        // Done must finish the screen, or the editor would get no result to apply.
        assertTrue(filters.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        new Instrumentation().callActivityOnResume(main);
        // Runs what the editor posted on result and resume before the caller reads its canvas.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void presetChangesThePictureAndNeutralLeavesIt() throws Exception {
        MainActivity main = MainActivityTest.open(true);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];

        FiltersActivity filters = openFilters(main, R.drawable.icon_image_filter, started);
        // Emma must move the centre pixel off SKIN and Neutral must bring it back exactly, so
        // after Done the editor's canvas is still SKIN.
        tap(filters, R.id.filter_item_title, "Emma");
        assertNotEquals(SKIN, previewPixel(filters));
        tap(filters, R.id.filter_item_title, "Neutral");
        assertEquals(SKIN, previewPixel(filters));
        done(main, filters, started[0]);
        assertEquals(SKIN, canvasPixel(main));

        // A second opening checks that the preview matches what is applied: the pixel read before
        // Done equals the canvas after it. That pixel also differs from SKIN, so the check cannot
        // pass with no filter.
        filters = openFilters(main, R.drawable.icon_image_filter, started);
        tap(filters, R.id.filter_item_title, "Emma");
        int filtered = previewPixel(filters);
        done(main, filters, started[0]);
        assertEquals(filtered, canvasPixel(main));
        assertNotEquals(SKIN, filtered);
    }

    @Test
    public void artBotFilterComesFromTheServer() throws Exception {
        // The server listens on the port of ApiClient.BASE_URL so the app's client reaches it; the
        // group list filling shows that the feed has arrived.
        server = ArtBotServer.start(URI.create(ApiClient.BASE_URL).getPort());
        MainActivity main = MainActivityTest.open(true);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        FiltersActivity filters = openFilters(main, R.drawable.icon_artbot, started);
        ViewGroup groups = filters.findViewById(R.id.rv_filter_groups);
        waitFor(() -> groups.getChildCount() > 0);
        // "Original" + Classic (Noir, Sepia) + Art (Negative, Pop); the Anime group is hidden for a free user.
        assertEquals(5, ((ViewGroup) filters.findViewById(R.id.rv_filters)).getChildCount());
        assertEquals(2, groups.getChildCount());
        // Light names, and a thumbnail of its own colour per filter from the feed.
        ViewGroup strip = filters.findViewById(R.id.rv_filters);
        assertTrue(Color.luminance(((TextView) strip.getChildAt(1).findViewById(R.id.title)).getCurrentTextColor()) > 0.5f);
        // Collects the colour at (24, 24) of thumbnails 1 to 4, skipping Original at 0. The set
        // drops repeats, so two filters sharing a colour, or a thumbnail not yet loaded, keeps the
        // wait going.
        Set<Integer> thumbs = new HashSet<>();
        waitFor(() -> {
            for (int i = 1; i < 5; i++) {
                Drawable thumb = ((ImageView) strip.getChildAt(i).findViewById(R.id.icon)).getDrawable();
                if (thumb != null) thumbs.add(((BitmapDrawable) thumb).getBitmap().getPixel(24, 24));
            }
            return thumbs.size() == 4;
        });

        tap(filters, R.id.title, "Negative");
        // The feed filter is applied through a server round trip, so the canvas is polled until it
        // leaves SKIN.
        waitFor(() -> canvasPixel(filters) != SKIN);
        int inverted = canvasPixel(filters);
        // Inverting SKIN (224, 172, 140) gives red 31 and blue 115, each allowed to differ by up
        // to 4.
        assertEquals(255 - Color.red(SKIN), Color.red(inverted), 4);
        assertEquals(255 - Color.blue(SKIN), Color.blue(inverted), 4);
        done(main, filters, started[0]);
        // Done must carry the inverted picture to the editor unchanged.
        assertEquals(inverted, canvasPixel(main));
    }

    @Test
    public void freeUsersTapOnAPremiumFilterShowsTheBannerAndKeepsThePicture() throws Exception {
        server = ArtBotServer.start(URI.create(ApiClient.BASE_URL).getPort());
        MainActivity main = MainActivityTest.open(true);
        FiltersActivity filters = openFilters(main, R.drawable.icon_artbot, new ShadowActivity.IntentForResult[1]);
        waitFor(() -> ((ViewGroup) filters.findViewById(R.id.rv_filter_groups)).getChildCount() > 0);

        // For a free user, Pop's tap opens the unlock banner instead of applying the filter.
        tap(filters, R.id.title, "Pop");
        Dialog banner = ShadowDialog.getLatestDialog();
        assertTrue(banner.isShowing());
        assertNotNull(banner.findViewById(R.id.container_unlock_premium_filters));
        // The picture still reads SKIN, so nothing was applied behind the banner.
        assertEquals(SKIN, canvasPixel(filters));
    }

    @Test
    public void premiumFilterTransformsOnceBought() throws Exception {
        server = ArtBotServer.start(URI.create(ApiClient.BASE_URL).getPort());
        MainActivity main = MainActivityTest.open(true);
        FiltersActivity filters = openFilters(main, R.drawable.icon_artbot, new ShadowActivity.IntentForResult[1]);
        waitFor(() -> ((ViewGroup) filters.findViewById(R.id.rv_filter_groups)).getChildCount() > 0);

        tap(filters, R.id.title, "Pop");
        // The free-trial button starts the purchase and completePurchaseForTest completes it for
        // that product id; only after that does the second tap on Pop apply the filter.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_free_trial).performClick();
        BillingProcessor.completePurchaseForTest("milavel.perfect.selfie.makeup.camera.face.photoeditor.year.andtrial");
        // Red 224 rounds up to 255, while green 172 and blue 140 both land on 170.
        tap(filters, R.id.title, "Pop");
        // Posterized skin: four levels per channel.
        waitFor(() -> canvasPixel(filters) == Color.rgb(255, 170, 170));
    }

    @Test
    public void stoppedServerShowsTheErrorAndKeepsThePicture() throws Exception {
        server = ArtBotServer.start(URI.create(ApiClient.BASE_URL).getPort());
        MainActivity main = MainActivityTest.open(true);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        FiltersActivity filters = openFilters(main, R.drawable.icon_artbot, started);
        waitFor(() -> ((ViewGroup) filters.findViewById(R.id.rv_filter_groups)).getChildCount() > 0);
        // Stopping after the feed has loaded makes only the filter request fail; clearing the
        // field keeps teardown from stopping it again.
        server.stop();
        server = null;

        tap(filters, R.id.title, "Negative");
        // The failure surfaces as a toast with some text; its wording is not checked.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(SKIN, canvasPixel(filters));
        // Done with nothing applied leaves the editor at SKIN.
        done(main, filters, started[0]);
        assertEquals(SKIN, canvasPixel(main));
    }
}
