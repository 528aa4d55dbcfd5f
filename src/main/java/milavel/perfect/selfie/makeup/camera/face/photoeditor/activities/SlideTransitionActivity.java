/*
 * Adds slide animations to navigation: starting another activity slides in from the right, while
 * finish and back slide the other way. overridePendingTransition only takes effect when called
 * right after startActivity or finish, so each override calls super first and applies the
 * animation after it.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import android.content.Intent;
import android.os.StrictMode;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;

public class SlideTransitionActivity extends BaseActivity {
    protected void applyForwardTransition() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    protected void applyBackTransition() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public void finish() {
        super.finish();

        applyBackTransition();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        applyBackTransition();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

        applyForwardTransition();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // A builder with nothing added has no detections or penalties, so this replaces the
        // current VM policy with an empty one before each launch for a result.
        StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().build();
        StrictMode.setVmPolicy(policy);

        super.startActivityForResult(intent, requestCode);

        applyForwardTransition();
    }
}
