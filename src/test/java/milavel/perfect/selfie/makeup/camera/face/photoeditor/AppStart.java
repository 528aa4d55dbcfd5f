package milavel.perfect.selfie.makeup.camera.face.photoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The start command's host: launches the manifest's MAIN/LAUNCHER activity (the application is the manifest's
 * SelfixApp), clicks "Let's Start", follows every screen started on the way (continuing the onboarding pages) and
 * saves each to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private int count;

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ArrayList<View> found = new ArrayList<>();
        splash.getWindow().getDecorView().findViewsWithText(found, "Let's Start", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        follow(splash);
    }

    private void follow(Activity activity) throws Exception {
        // A dialog with a Continue button (the first entry's onboarding pages) is saved, then continued to its end.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.continue_btn) != null) {
            save(dialog.getWindow().getDecorView(), dialog.getClass());
            while (dialog.isShowing()) {
                dialog.findViewById(R.id.continue_btn).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            }
        }
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) { // the platform's own screens (the permission request) are not drawn here
                follow(open(next));
            }
        }
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        save(activity.getWindow().getDecorView(), type);
        return activity;
    }

    private void save(View decor, Class<?> type) throws Exception {
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        File file = new File("target/screens", String.format("%02d-%s.png", ++count, type.getSimpleName()));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
