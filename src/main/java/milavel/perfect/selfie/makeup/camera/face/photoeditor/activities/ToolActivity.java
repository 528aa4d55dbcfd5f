package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;

/**
 * Host screen of one editing tool, started by MainActivity (request 300) with the extras TOOL_KEY
 * (FilterType2), FINGERSIZE_KEY and USED_DEMO_PIC. The tool works on the session's result bitmap;
 * Done returns RESULT_OK with it left in the session, Cancel and Back return RESULT_CANCELED.
 */
public class ToolActivity extends BaseActivity {
    private FilterType2 toolType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool);
        toolType = (FilterType2) getIntent().getSerializableExtra("TOOL_KEY");

        ((TextView) findViewById(R.id.footer_tv_caption)).setText(toolType.name());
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
}
