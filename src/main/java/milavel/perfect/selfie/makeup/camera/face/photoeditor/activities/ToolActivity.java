package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.BlurTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.CloneTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.DetailsTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.EyeBagTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.EyeBrightenTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.EyeScaleEffect;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.EyeTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.EyebrowTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.LipsTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.MagicTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.NoseTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.PlaceholderTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.ReshapeTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.SkinBrushTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.SlimMode;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.SmoothMode;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.TeethWhiteningMode;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.ImageTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.RectListener;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.adapters.FaceTabAdapter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.CircleBrushController;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.ElementToolbar;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.HorizontalRecyclerView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.imageview.TouchImageView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.imageview.TrailView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.tools.FilterListPanel;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.tools.SpecialReshapePanel;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.help.HelpDialogsFactory;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.PanelListener;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model.AdjustItem;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model.EditorTabItem;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.landmark.listener.FloatCallback;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.landmark.listener.FloatParam;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.AppPreferences;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.MakeupColors;

/**
 * The screen of one editing tool, started by MainActivity (request 300) with the extras TOOL_KEY
 * (FilterType2), FINGERSIZE_KEY and USED_DEMO_PIC. createTool turns the FilterType2 into its tool
 * and puts the tool's own panel into R.id.tool_panel. The tool works on a copy of the session's
 * result bitmap (the makeup engine already holds the session's faces); each time it reports changed
 * bounds the shown picture is processed again. In the auto tab the slider goes to the tool's
 * PanelListener (a FloatCallback tool without one gets the value as a fraction); in the manual tab
 * it sets the brush size (setIntensity). Done leaves the shown picture in EditorSession and returns
 * RESULT_OK; Cancel and Back return RESULT_CANCELED.
 */
public class ToolActivity extends BaseActivity implements RectListener, PanelListener, ElementToolbar.ToolListener {
    private FilterType2 toolType;
    private ImageTool tool;
    private TouchImageView canvas;
    private TrailView trailView;
    private TextView valueLabel;
    private CircleBrushController brushController;
    private Bitmap shown;
    private boolean manual;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool);
        toolType = (FilterType2) getIntent().getSerializableExtra("TOOL_KEY");
        ((TextView) findViewById(R.id.footer_tv_caption)).setText(toolType.name());
        canvas = findViewById(R.id.user_photo_canvas);
        trailView = findViewById(R.id.trail_view);
        valueLabel = findViewById(R.id.canvas_label);
        EditorSession.getInstance().magnifierView = findViewById(R.id.magnifier_view);
        EditorSession.getInstance().previewOnly = true;

        // Brush sizes start from the finger size the editor measured.
        brushController = new CircleBrushController(this, findViewById(R.id.filter_tools), findViewById(R.id.tools_ui), null);
        brushController.setRadiusFromProgress(getIntent().getFloatExtra("FINGERSIZE_KEY", 35f) / 100f);

        Bitmap source = EditorSession.getInstance().getResultBitmap().copy(Bitmap.Config.ARGB_8888, true);
        shown = source.copy(Bitmap.Config.ARGB_8888, true);
        EditorSession.getInstance().previewBitmap = shown;
        canvas.setImageBitmap(shown);

        tool = createTool(toolType, source);
        brushController.applyConfig(tool);
        brushController.setListener(this);
        tool.listener = this;
        tool.setBitmap(source);
        canvas.setTool(tool);
        canvas.setToolTouchListener(tool.getTouchListener());
        canvas.setLockMovement(true);
        new ElementToolbar(this, findViewById(R.id.element_toolbar), AdjustItem.forTool(this, toolType), this).setupButtons();
        if (!AppPreferences.isFlagSet(this, toolType)) {
            // The first opening of a tool shows its help video.
            HelpDialogsFactory.show(this, AdjustItem.forTool(this, toolType), true, false);
            AppPreferences.setFlag(this, toolType);
        }
        setupTabs();
        onBoundsChanged(null);
        canvas.updateImage();

        findViewById(R.id.footer_ib_done).setOnClickListener(v -> {
            EditorSession.getInstance().setResultBitmap(shown);
            setResult(RESULT_OK);
            finish();
        });
        findViewById(R.id.footer_ib_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    /**
     * The tool of a FilterType2, one case each; a case may also fill the tool's panel.
     */
    private ImageTool createTool(FilterType2 type, Bitmap source) {
        switch (type) {
            case SMOOTH:
                return new SmoothMode(this, brushController, valueLabel, canvas, trailView);
            case BLEMISH:
                CloneTool clone = new CloneTool(this, type, brushController, canvas);
                addPanelButton(getString(R.string.apply), v -> clone.commitResult());
                return clone;
            case FACE_SKIN:
                SkinBrushTool skin = new SkinBrushTool(this, brushController, canvas, trailView);
                for (int level = 0; level < MakeupColors.SKIN_TONES.length; level++) {
                    final int tone = level;
                    addPanelButton("", v -> skin.onIntValue(tone)).setBackgroundColor(0xFF000000 | MakeupColors.SKIN_TONES[level]);
                }
                return skin;
            case TEETH_WHITENING_MANUAL:
                return new TeethWhiteningMode(this, source, brushController, valueLabel, canvas, trailView);
            case DETAILS_FILTER:
                return new DetailsTool(this, source, brushController, valueLabel, canvas, trailView);
            case BLUR:
                return new BlurTool(this, brushController);
            case RESHAPE:
                return new ReshapeTool(this, brushController, canvas);
            case EYE_SCALE:
                return new EyeScaleEffect(this, brushController, valueLabel, canvas, trailView);
            case SLIM:
                return addReshapePanel(type, new SlimMode(this, brushController));
            case NOSE:
                return addReshapePanel(type, new NoseTool(this, brushController, valueLabel));
            case EYE:
                return addReshapePanel(type, new EyeTool(this, brushController, valueLabel));
            case EYEBROW_RESHAPE:
                return addReshapePanel(type, new EyebrowTool(this, brushController));
            case LIPS:
                return addReshapePanel(type, new LipsTool(this, brushController));
            case MAGIC:
                MagicTool magic = new MagicTool(this, source, brushController);
                new FilterListPanel(this, getWindowManager(), (HorizontalRecyclerView) addPanelView(R.layout.panel_magic_filters),
                        magic::setRegionsEnabled, null, null, false).setup();
                return magic;
            case EYE_BAG:
                return new EyeBagTool(this, brushController);
            case EYE_BRIGHTEN:
                return new EyeBrightenTool(this, brushController);
            default:
                return new PlaceholderTool(this, type);
        }
    }

    private View addPanelView(int layout) {
        LinearLayout panel = findViewById(R.id.tool_panel);
        View view = getLayoutInflater().inflate(layout, panel, false);
        panel.addView(view);
        panel.setVisibility(View.VISIBLE);
        return view;
    }

    // The sub-modes of a reshape tool (SpecialReshapePanel); a tapped mode goes to the tool.
    private ImageTool addReshapePanel(FilterType2 type, ImageTool reshape) {
        new SpecialReshapePanel(this, addPanelView(R.layout.panel_special_reshape), type, SpecialReshapePanel.Action::execute,
                new SpecialReshapePanel.ModeListener() {
                    public void setMode(NoseTool.NoseMode mode) { ((NoseTool) reshape).setMode(mode); }

                    public void setMode(EyeTool.EyeMode mode) { ((EyeTool) reshape).setMode(mode); }

                    public void setMode(EyebrowTool.EyebrowMode mode) { ((EyebrowTool) reshape).setMode(mode); }

                    public void setMode(LipsTool.LipsMode mode) { ((LipsTool) reshape).setMode(mode); }

                    public void setMode(SlimMode.SlimTarget mode) { ((SlimMode) reshape).setTarget(mode); }
                });
        return reshape;
    }

    private Button addPanelButton(String text, View.OnClickListener listener) {
        LinearLayout panel = findViewById(R.id.tool_panel);
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        panel.addView(button);
        panel.setVisibility(View.VISIBLE);
        return button;
    }

    /**
     * The tool's tabs (EditorTabItem): the first is its auto mode, the second its manual mode.
     */
    private void setupTabs() {
        HorizontalRecyclerView tabs = findViewById(R.id.hrv_tabs);
        ArrayList<String> titles = EditorTabItem.getTabTitles(this, toolType);
        if (titles.isEmpty()) {
            tabs.setVisibility(View.GONE);
            return;
        }
        FaceTabAdapter adapter = new FaceTabAdapter(this, titles, tabs, (position, title, view) -> {
            manual = position == 1;
            tool.setBusy(!manual);
            onBoundsChanged(null);
            return true;
        });
        tabs.setAdapter(adapter);
        tabs.post(() -> adapter.attach(new Handler(), tabs));
    }

    @Override
    public void onBoundsChanged(Rect r) {
        shown = tool.processRegion(shown, new Rect(0, 0, shown.getWidth(), shown.getHeight()));
        canvas.setImageBitmap(shown);
    }

    @Override
    public void onSelectionChanged(int value, boolean fromUser) {
        if (manual)
            tool.setIntensity(value);
        else if (tool.getController() != null)
            tool.getController().onSelectionChanged(value, fromUser);
        else if (tool instanceof FloatCallback)
            ((FloatCallback) tool).onFloatValue(value / 100f);
        else if (tool instanceof FloatParam)
            ((FloatParam) tool).setValue(value / 100f);
        else if (tool instanceof EyeBagTool)
            ((EyeBagTool) tool).setBlendAmount(value / 100f);
        else if (tool instanceof EyeBrightenTool)
            ((EyeBrightenTool) tool).setStrength(value / 100f);
    }

    @Override
    public void onDone() {
        if (!manual && tool.getController() != null)
            tool.getController().onDone();
    }

    @Override
    public void onReset() {
        if (!manual && tool.getController() != null)
            tool.getController().onReset();
    }

    @Override
    public void onTransformSelected() {
        canvas.setLockMovement(false);
        EditorSession.getInstance().previewOnly = false;
    }

    @Override
    public void onToolSelected() {
        tool.setOrientation(0);
        canvas.setLockMovement(true);
        EditorSession.getInstance().previewOnly = true;
    }

    @Override
    public void onEraseStateChanged(boolean value) {
        if (value) {
            tool.setOrientation(1);
            canvas.setLockMovement(true);
        }
    }

    @Override
    public void onTutorialRequested() {
        HelpDialogsFactory.show(this, AdjustItem.forTool(this, toolType), false, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tool.recycle();
    }
}
