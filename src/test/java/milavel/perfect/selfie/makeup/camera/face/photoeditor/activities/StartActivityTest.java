/*
 * Exercises StartActivity's first launch and its home buttons. The onboarding tests build
 * StartActivity directly and expect the onboarding dialog. The start helper instead sets the
 * first-enter flag to true, clears MainActivity's tutorial and arrow-hint flags and releases
 * EditorSession before building. The gallery and demo tests follow the started MainActivity
 * intent, build MainActivity from it and read the session's original bitmap.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.app.onboarding.OnboardingDialog;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private StartActivity start() {
        AppPreferences.setFirstEnterApp(RuntimeEnvironment.getApplication(), true);
        // MainActivity's first-run tutorial and footer hint would keep it busy
        AppPreferences.setTutorialPending(RuntimeEnvironment.getApplication(), false);
        AppPreferences.setArrowHintPending(RuntimeEnvironment.getApplication(), false);
        // Releasing the session stops a bitmap from an earlier test satisfying the
        // getOriginalBitmap checks.
        EditorSession.getInstance().release();
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    @Test
    public void firstEntryShowsOnboardingThenOpensFirstPurchaseOnce() {
        StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog onboarding = ShadowDialog.getLatestDialog();
        assertTrue(onboarding instanceof OnboardingDialog && onboarding.isShowing());
        // Nothing is started while the onboarding dialog is up.
        assertNull(shadowOf(first).getNextStartedActivity());
        // Continue on each of the three pages; each page, once shown, is recorded as watched.
        for (int page = 0; page < 3; page++) {
            onboarding.findViewById(R.id.continue_btn).performClick();
            // Advances the main looper clock 600 ms after each tap, so work the dialog delays has
            // run before the next tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        assertFalse(onboarding.isShowing());
        // Timber output is captured by ShadowLog under the tag Timber; only the message text is
        // kept.
        List<String> logs = ShadowLog.getLogsForTag("Timber").stream().map(log -> log.msg).collect(Collectors.toList());
        for (int page = 0; page < 3; page++)
            assertTrue(logs.contains("event onboarding_video_watched " + page));
        // Closing onboarding starts FirstPurchaseActivity.
        assertEquals(FirstPurchaseActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        StartActivity second = Robolectric.buildActivity(StartActivity.class).setup().get();
        // A second launch starts nothing, so the purchase screen is offered only once.
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void onboardingStopsTheVideoOfThePageItDropsAndKeepsTheShownOnePlaying() {
        Robolectric.buildActivity(StartActivity.class).setup();
        Dialog onboarding = ShadowDialog.getLatestDialog();
        ViewGroup pager = onboarding.findViewById(R.id.viewpager_videos);
        // Page 0's video is taken before paging, since its view is gone by the last page.
        VideoView firstVideo = pager.getChildAt(0).findViewById(R.id.video_view_onboarding);
        for (int page = 0; page < 2; page++) {
            onboarding.findViewById(R.id.continue_btn).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        // On the last page the pager keeps pages 1 and 2 (created in that order) and drops page 0.
        VideoView shownVideo = pager.getChildAt(1).findViewById(R.id.video_view_onboarding);
        assertEquals(2, pager.getChildCount());
        assertTrue(shownVideo.isPlaying());
        assertFalse(firstVideo.isPlaying());
    }

    @Test
    public void pickedPictureOpensMainActivityWithItsPath() throws Exception {
        StartActivity start = start();
        start.findViewById(R.id.btn_gallery).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // Request code 9999 is what the result below is sent back under.
        assertEquals(9999, picker.requestCode);

        // A real PNG in the cache dir, so the returned file Uri points to a readable picture.
        File picture = new File(start.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the picker result back as the platform would.
        shadowOf(start).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(main.getBooleanExtra("USED_DEMO_PIC", true));
        assertEquals(picture.getPath(), main.getStringExtra("URI_PIC_PATH"));
        // Building MainActivity from the intent loads the picture into the session.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertEquals(Color.RED, EditorSession.getInstance().getOriginalBitmap().getPixel(20, 15));
    }

    @Test
    public void demoPictureOpensMainActivityWithIt() {
        StartActivity start = start();
        ((ViewGroup) start.findViewById(R.id.ll_demo_pics)).getChildAt(1).performClick();

        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("USED_DEMO_PIC", false));
        assertEquals(R.drawable.demo_face_2, main.getIntExtra("DEMO_PIC_RES", 0));
        Robolectric.buildActivity(MainActivity.class, main).setup();
        Bitmap opened = EditorSession.getInstance().getOriginalBitmap();
        Bitmap demo = BitmapFactory.decodeResource(start.getResources(), R.drawable.demo_face_2);
        assertEquals(demo.getWidth(), opened.getWidth());
        // The width and two sample pixels, one in the middle and one near the corner, stand for
        // the whole image.
        assertEquals(demo.getPixel(200, 250), opened.getPixel(200, 250));
        assertEquals(demo.getPixel(5, 5), opened.getPixel(5, 5));
    }

    @Test
    public void buttonsOpenHistoryAndSettings() {
        StartActivity start = start();
        start.findViewById(R.id.btn_history).performClick();
        assertEquals(SelfixHistoryActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        start.findViewById(R.id.btn_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
