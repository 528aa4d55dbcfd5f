/*
 * Shows a screen whose continue button opens GoPremiumActivity and closes this one, and on which
 * back is ignored.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;

public class FirstPurchaseActivity extends BaseActivity {

    private LinearLayout continueLayout;

    void setupContinueButton() {
        continueLayout = (LinearLayout) findViewById(R.id.ll_continue);
        continueLayout.setOnClickListener(view -> {
            // Disabling the button stops repeated taps from starting more premium screens before
            // finish takes effect.
            continueLayout.setEnabled(false);
            startActivity(new Intent(FirstPurchaseActivity.this, GoPremiumActivity.class));
            finish();
        });
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_purchase);

        setupContinueButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
