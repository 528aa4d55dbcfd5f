package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filtergroup.model.FilterItem;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.FilterPanel;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.imageview.TouchImageView;

/**
 * Host screen of the filter panels, started by MainActivity (request 301) with the extras
 * ARTBOT_FILTERS and URI_PIC_PATH: the GPUImage presets (gui.element.FilterPanel) or, with ARTBOT_FILTERS,
 * the ArtBot server filters (filters.FilterPanel). Done returns RESULT_OK with the filtered picture as the
 * session's result bitmap, Cancel and Back return RESULT_CANCELED.
 */
public class FiltersActivity extends BaseActivity {
    private View bottomBar;
    private milavel.perfect.selfie.makeup.camera.face.photoeditor.filters.FilterPanel artBotPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);
        bottomBar = findViewById(R.id.footer_bar);

        ImageView canvas = findViewById(R.id.user_photo_canvas);
        canvas.setImageBitmap(EditorSession.getInstance().getResultBitmap());
        if (getIntent().getBooleanExtra("ARTBOT_FILTERS", false)) {
            findViewById(R.id.gl_filter_view).setVisibility(View.GONE);
            artBotPanel = new milavel.perfect.selfie.makeup.camera.face.photoeditor.filters.FilterPanel(this,
                    findViewById(R.id.footer_ib_done), findViewById(R.id.footer_ib_cancel), findViewById(R.id.rv_filters),
                    findViewById(R.id.rv_filter_groups), (position, error) -> canvas.setImageBitmap(artBotPanel.getResult()));
            artBotPanel.loadFilters();
            return;
        }

        // The presets' filter strip: one filter entry (group 0) per preset after Neutral.
        FilterPanel.loadFilterModels(this, null);
        ArrayList<FilterItem> filterItems = new ArrayList<>();
        for (int i = 1; i < FilterPanel.getFilterModels().size(); i++) filterItems.add(new FilterItem());
        GPUImage renderer = new GPUImage(this);
        new FilterPanel(this, renderer, findViewById(R.id.rv_filters), findViewById(R.id.rv_filter_groups),
                (TouchImageView) canvas, findViewById(R.id.gl_filter_view), findViewById(R.id.tv_filter_name),
                // The panel leaves the renderer's filter as it was for Neutral: Neutral shows the picture unfiltered.
                (model, position) -> { if (position == 0) renderer.setFilter(new GPUImageFilter()); },
                filterItems, findViewById(R.id.iv_arrow_left_filters), findViewById(R.id.iv_arrow_right_filters))
                .setImage(EditorSession.getInstance().getResultBitmap());
        findViewById(R.id.footer_ib_done).setOnClickListener(v -> {
            EditorSession.getInstance().setResultBitmap(renderer.getBitmapWithFilterApplied());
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
