/*
 * Builds the home screen: one tile per demo drawable, plus gallery, history and settings buttons.
 * A tapped tile, or a path returned by the picker, starts MainActivity with USED_DEMO_PIC and
 * either DEMO_PIC_RES or URI_PIC_PATH. Both ways of closing the onboarding dialog lead to
 * FirstPurchaseActivity.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zhihu.matisse.Matisse;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.Meri_Add_Wali_Class;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.app.onboarding.OnboardingDialog;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.app.onboarding.OnboardingListener;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.image.PhotoPicker;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.AppPreferences;

/**
 * The home screen: demo pictures and the photo picker open the editor; settings and history buttons.
 * The first entry shows the onboarding pages, then the first-run purchase screen.
 */
public class StartActivity extends BaseActivity implements OnboardingListener {
    Meri_Add_Wali_Class meraAD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        meraAD = new Meri_Add_Wali_Class(this);

        // Each tile gets weight 1 and zero width, so the tiles share the row equally however many
        // the array holds.
        LinearLayout demoPics = findViewById(R.id.ll_demo_pics);
        TypedArray demoImages = getResources().obtainTypedArray(R.array.demoImages);
        for (int i = 0; i < demoImages.length(); i++) {
            ImageView demoPic = new ImageView(this);
            // An entry with no resource falls back to the noimage drawable; the same id goes into
            // the tag, which onDemoPicClick reads back as an int.
            demoPic.setImageResource(demoImages.getResourceId(i, R.drawable.noimage));
            demoPic.setTag(demoImages.getResourceId(i, R.drawable.noimage));
            demoPic.setOnClickListener(new ImageClickListener(this, demoPic));
            demoPics.addView(demoPic, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // A TypedArray is a pooled resource, so it is recycled once every id is read.
        demoImages.recycle();

        findViewById(R.id.btn_gallery).setOnClickListener(v -> PhotoPicker.openMatisse(this));
        findViewById(R.id.btn_history).setOnClickListener(v -> startActivity(new Intent(this, SelfixHistoryActivity.class)));
        findViewById(R.id.btn_setting).setOnClickListener(v -> startActivity(new Intent(this, SettingActivity.class)));

        // Runs only while AppPreferences reports false; the flag is set before the dialog shows,
        // so leaving during onboarding does not bring it back on the next start.
        if (!AppPreferences.isFirstEnterApp(this)) {
            AppPreferences.setFirstEnterApp(this, true);
            new OnboardingDialog(this, this).show();
        }
    }

    @Override
    public void onOnboardingSkipped() {
        // Skipping is handled exactly like finishing: both open the purchase screen.
        onOnboardingFinished();
    }

    @Override
    public void onOnboardingFinished() {
        startActivity(new Intent(this, FirstPurchaseActivity.class));
    }

    public void onDemoPicClick(ImageView imageView, View view) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("USED_DEMO_PIC", true);
        // The cast unboxes the Integer tag set in onCreate, a drawable resource id.
        intent.putExtra("DEMO_PIC_RES", (int) imageView.getTag());
        startActivity(intent);
    }

    public void onImageClicked(ImageView imageView, View view) {
        onDemoPicClick(imageView, view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with request code 9999 starts the editor, and it is given the first
        // path in the picker's result list.
        if (requestCode == 9999 && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("USED_DEMO_PIC", false);
            intent.putExtra("URI_PIC_PATH", Matisse.obtainPathResult(data).get(0));
            startActivity(intent);
        }
    }
}
