package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;

/**
 * Host screen of the filter panels, started by MainActivity (request 301) with the extras
 * ARTBOT_FILTERS and URI_PIC_PATH. Done returns RESULT_OK with the session's result bitmap, Cancel
 * and Back return RESULT_CANCELED.
 */
public class FiltersActivity extends BaseActivity {
    private View bottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);
        bottomBar = findViewById(R.id.footer_bar);

        ((ImageView) findViewById(R.id.user_photo_canvas)).setImageBitmap(EditorSession.getInstance().getResultBitmap());
        findViewById(R.id.footer_ib_done).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        findViewById(R.id.footer_ib_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    public void showBottomBar() {
        bottomBar.setVisibility(View.VISIBLE);
    }
}
