package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.app.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
public class OnboardingScratchTest {
    @Test
    public void continueWalksThePages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] finished = new int[1];
        OnboardingDialog dialog = new OnboardingDialog(activity, new OnboardingListener() {
            public void onOnboardingSkipped() { }
            public void onOnboardingFinished() { finished[0]++; }
        });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = dialog.findViewById(R.id.viewpager_videos);
        System.out.println("SCRATCH width " + pager.getWidth() + " item " + pager.getCurrentItem());
        for (int i = 0; i < 2; i++) {
            dialog.findViewById(R.id.continue_btn).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            System.out.println("SCRATCH item " + pager.getCurrentItem());
            assertEquals(i + 1, pager.getCurrentItem());
        }
        dialog.findViewById(R.id.continue_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, finished[0]);
    }
}
