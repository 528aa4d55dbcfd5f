/*
 * Wires one ImageTool between a TouchImageView, a brush controller and the tool's panels. onCreate
 * builds the controller first, because every tool takes it, and then makes two separate copies of
 * the session result: source, which the tool reads, and shown, which is drawn and handed back on
 * Done. The activity is the tool's RectListener, the controller's listener and the toolbar's
 * ToolListener, so tool reports, slider moves and toolbar actions all come back here. The manual
 * flag chooses where slider values, done and reset go. The session's previewOnly flag changes
 * together with the canvas movement lock.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import logging.core.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.BlurTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.CloneTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.DetailsTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.DoubleLidTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.EyeBagTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.EyeBrightenTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.EyeBrowTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.EyeColorTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.EyeLashEffect;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.EyeLinerEffect;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.EyeScaleEffect;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.EyeShadowTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.EyeTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.EyebrowTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.LipColorTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.LipsTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.MagicTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.NoseTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.PlaceholderTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.ReshapeTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.SkinBrushTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.SlimMode;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.SmoothMode;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.StickerMode;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.TeethWhiteningMode;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.ImageTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.RectListener;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.adapters.FaceTabAdapter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.ArrowScrollPanel;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.CircleBrushController;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.ColorPickerDialog;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.ElementToolbar;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.HorizontalRecyclerView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.StickerPanel;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.imageview.TouchImageView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.imageview.TrailView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.tools.FilterListPanel;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.tools.SpecialReshapePanel;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.help.HelpDialogsFactory;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.ItemActionListener;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.PanelListener;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model.AdjustItem;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model.EditorTabItem;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.landmark.listener.FloatCallback;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.landmark.listener.FloatParam;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.AppPreferences;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.MakeupColors;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.colors.CustomColor;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.model.FaceResultSet;

/**
 * The screen of one editing tool, started by MainActivity (request 300) with the extras TOOL_KEY
 * (FilterType2), TOOL_LABEL_KEY (the tool's footer label), FINGERSIZE_KEY and USED_DEMO_PIC.
 * createTool turns the FilterType2 into its tool and puts the tool's own panel into R.id.tool_panel.
 * The tool works on a copy of the session's result bitmap (the makeup engine already holds the
 * session's faces); each time it reports changed bounds the shown picture is processed again. In the
 * auto tab the slider goes to the tool's PanelListener (a FloatCallback tool without one gets the
 * value as a fraction); in the manual tab it sets the brush size (setIntensity). Done leaves the
 * shown picture in EditorSession and returns RESULT_OK; Cancel and Back return RESULT_CANCELED.
 */
public class ToolActivity extends BaseActivity implements RectListener, PanelListener, ElementToolbar.ToolListener {
    /**
     * Read once from TOOL_KEY. createTool, the makeup templates, the help flag and the tab titles
     * are all chosen by it.
     */
    private FilterType2 toolType;
    /**
     * Built by createTool; it receives the canvas touches and is recycled in onDestroy.
     */
    private ImageTool tool;
    private TouchImageView canvas;
    private TrailView trailView;
    private TextView valueLabel;
    private CircleBrushController brushController;
    /**
     * The picture on screen, and the one Done gives to the session. onBoundsChanged replaces it
     * with the tool's output each time it runs.
     */
    private Bitmap shown;
    /**
     * True while the second tab is selected. The tab callback returns before changing it when the
     * tool has makeup strips.
     */
    private boolean manual;
    /**
     * Set only by addMakeupPanel, so a non-null colorStrip marks a makeup tool in the tab
     * callback.
     */
    private ArrowScrollPanel colorStrip, styleStrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool);
        // A missing TOOL_KEY extra leaves this null, and the switch in createTool then throws a
        // NullPointerException.
        toolType = (FilterType2) getIntent().getSerializableExtra("TOOL_KEY");
        ((TextView) findViewById(R.id.footer_tv_caption)).setText(getIntent().getStringExtra("TOOL_LABEL_KEY"));
        canvas = findViewById(R.id.user_photo_canvas);
        trailView = findViewById(R.id.trail_view);
        valueLabel = findViewById(R.id.canvas_label);
        // Stored in the shared session, replacing any view an earlier tool screen left there.
        EditorSession.getInstance().magnifierView = findViewById(R.id.magnifier_view);
        // Starts true together with the locked canvas; onTransformSelected and onToolSelected
        // change both at once.
        EditorSession.getInstance().previewOnly = true;

        // Brush sizes start from the finger size the editor measured.
        brushController = new CircleBrushController(this, findViewById(R.id.filter_tools), findViewById(R.id.tools_ui), null);
        // FINGERSIZE_KEY is a percentage: the default 35 becomes a progress of 0.35.
        brushController.setRadiusFromProgress(getIntent().getFloatExtra("FINGERSIZE_KEY", 35f) / 100f);

        // The session bitmap is never edited in place: the tool gets this copy and the screen gets
        // a second one, so Cancel needs no undo.
        Bitmap source = EditorSession.getInstance().getResultBitmap().copy(Bitmap.Config.ARGB_8888, true);
        shown = source.copy(Bitmap.Config.ARGB_8888, true);
        EditorSession.getInstance().previewBitmap = shown;
        canvas.setImageBitmap(shown);

        // After the brush controller exists, since createTool passes it to every tool it builds
        // and may add panels that use it.
        tool = createTool(toolType, source);
        // The tool must exist before the controller can be configured from it and before the
        // canvas can take its touch listener.
        brushController.applyConfig(tool);
        brushController.setListener(this);
        // From here on, every change of bounds the tool reports runs onBoundsChanged.
        tool.listener = this;
        tool.setBitmap(source);
        canvas.setTool(tool);
        canvas.setToolTouchListener(tool.getTouchListener());
        // The canvas starts locked; onTransformSelected is the only place that unlocks it.
        canvas.setLockMovement(true);
        new ElementToolbar(this, findViewById(R.id.element_toolbar), AdjustItem.forTool(this, toolType), this).setupButtons();
        // The flag is keyed by the tool type, so each tool shows its help once, on its first
        // opening.
        if (!AppPreferences.isFlagSet(this, toolType)) {
            // The first opening of a tool shows its help video.
            HelpDialogsFactory.show(this, AdjustItem.forTool(this, toolType), true, false);
            AppPreferences.setFlag(this, toolType);
        }
        // After the tool exists, because the tab callback calls tool.setBusy.
        setupTabs();
        // A first pass over the whole picture, so the tool's output shows before any touch.
        onBoundsChanged(null);
        canvas.updateImage();

        findViewById(R.id.footer_ib_done).setOnClickListener(v -> {
            // setResultBitmap stores its own copy of shown and raises the session's edit count by
            // one.
            EditorSession.getInstance().setResultBitmap(shown);
            setResult(RESULT_OK);
            finish();
        });
        findViewById(R.id.footer_ib_cancel).setOnClickListener(v -> {
            // The session is left as it was, so the result is the picture from before this screen
            // opened.
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    /**
     * The tool of a FilterType2, one case each; a case may also fill the tool's panel.
     */
    private ImageTool createTool(FilterType2 type, Bitmap source) {
        // A type with no case gets a PlaceholderTool, so any FilterType2 still opens a screen.
        switch (type) {
            case SMOOTH:
                return new SmoothMode(this, brushController, valueLabel, canvas, trailView);
            case BLEMISH:
                CloneTool clone = new CloneTool(this, type, brushController, canvas);
                // The Apply button is the only place this screen calls commitResult on the clone
                // tool.
                addPanelButton(getString(R.string.apply), v -> clone.commitResult());
                return clone;
            case FACE_SKIN:
                SkinBrushTool skin = new SkinBrushTool(this, brushController, canvas, trailView);
                for (int level = 0; level < MakeupColors.SKIN_TONES.length; level++) {
                    // The loop variable changes each pass, so a final copy is captured for the
                    // lambda.
                    final int tone = level;
                    // OR-ing in 0xFF000000 sets the alpha byte to full, so a tone stored as
                    // 0xRRGGBB shows opaque.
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
                // The reshape tools share one mode panel; addReshapePanel routes each chosen mode
                // to the tool's own setter.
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
                // Toggles in the filter list go to setRegionsEnabled on the magic tool.
                new FilterListPanel(this, getWindowManager(), (HorizontalRecyclerView) addPanelView(R.layout.panel_magic_filters),
                        magic::setRegionsEnabled, null, null, false).setup();
                return magic;
            case EYE_BAG:
                return new EyeBagTool(this, brushController);
            case EYE_BRIGHTEN:
                return new EyeBrightenTool(this, brushController);
            case LIP_COLOR:
                LipColorTool lip = new LipColorTool(this, brushController);
                // With no style consumer, the second strip holds custom colours instead of
                // templates.
                return addMakeupPanel(lip, lip::onIntValue, null);
            case EYE_COLOR:
                EyeColorTool lens = new EyeColorTool(this, brushController);
                // The eye colour tool takes the index with a true flag rather than through
                // onIntValue.
                return addMakeupPanel(lens, index -> lens.setColorIndex(index, true), lens::setController);
            case EYE_BROW:
                EyeBrowTool brow = new EyeBrowTool(this, brushController);
                return addMakeupPanel(brow, brow::onIntValue, brow::setController);
            case EYE_LASH:
                EyeLashEffect lash = new EyeLashEffect(this, brushController);
                return addMakeupPanel(lash, lash::onIntValue, lash::loadTemplates);
            case EYE_LINER:
                EyeLinerEffect liner = new EyeLinerEffect(this, brushController);
                return addMakeupPanel(liner, liner::onIntValue, liner::loadTemplates);
            case EYE_SHADOW:
                EyeShadowTool shadow = new EyeShadowTool(this, brushController);
                return addMakeupPanel(shadow, shadow::onIntValue, shadow::setFaceResults);
            case EYE_DOUBLE_LID:
                DoubleLidTool lid = new DoubleLidTool(this, brushController);
                return addMakeupPanel(lid, lid::onIntValue, lid::setController);
            case STICKER:
                StickerMode sticker = new StickerMode(this, brushController);
                View stickers = addPanelView(R.layout.panel_stickers);
                // A drawn sticker goes straight to StickerMode; a request for the panel is
                // ignored.
                new StickerPanel(this, stickers, readStickers(), new StickerPanel.StickerListener() {
                    public void onStickerDrawn(Drawable drawable) { sticker.setSticker(drawable); }

                    public void onPanelRequested() { }
                }, stickers.findViewById(R.id.iv_arrow_left), stickers.findViewById(R.id.iv_arrow_right), true);
                return sticker;
            default:
                return new PlaceholderTool(this, type);
        }
    }

    // The sticker categories shipped with the app (assets/stickers/stickers.json).
    private JSONObject readStickers() {
        // The whole asset is read into one string and parsed. An unreadable or malformed file
        // becomes an IllegalStateException, which ends onCreate.
        try (InputStream in = getAssets().open("stickers/stickers.json")) {
            return new JSONObject(new String(in.readAllBytes()));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private View addPanelView(int layout) {
        LinearLayout panel = findViewById(R.id.tool_panel);
        // Inflated without attaching, so the parent's layout params apply, then added. Each call
        // appends to the same panel, so panels stack in call order.
        View view = getLayoutInflater().inflate(layout, panel, false);
        panel.addView(view);
        panel.setVisibility(View.VISIBLE);
        return view;
    }

    // The sub-modes of a reshape tool (SpecialReshapePanel); a tapped mode goes to the tool.
    private ImageTool addReshapePanel(FilterType2 type, ImageTool reshape) {
        // Each setMode casts to one tool class, so the panel must only call the overload that
        // matches the tool it was given. Any other overload throws a ClassCastException.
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

    /**
     * The makeup tools' two strips (panel_makeup_strips): the colours of lipColorMatte on the first tab, and on
     * the second the tool's templates (FaceResultSet.forTool, the first one loaded now) or, for the lips, the
     * custom colours, whose first slot opens the colour picker.
     */
    private ImageTool addMakeupPanel(ImageTool makeup, IntConsumer color, Consumer<FaceResultSet> style) {
        // The templates are fetched even for the lips, whose listener never reads them.
        View panel = addPanelView(R.layout.panel_makeup_strips);
        ArrayList<FaceResultSet> templates = FaceResultSet.forTool(toolType);
        // One listener serves both strips. The primary action sends a colour index. The secondary
        // action applies a template or, with no style consumer, a custom colour: index 0 opens the
        // picker and index 3 sends customIndex(3).
        ItemActionListener listener = new ItemActionListener() {
            public void onPrimaryAction(View v, int index) { color.accept(index); }

            public void onSecondaryAction(View v, int index) {
                if (style != null)
                    style.accept(templates.get(index));
                else if (index > 0)
                    color.accept(MakeupColors.customIndex(index));
                else
                    pickCustomColor(color);
            }

            public void onTertiaryAction(View v, int index) { }
        };
        // Both strips are built over the same panel and arrows; showStrip decides which recycler
        // is visible.
        colorStrip = new ArrowScrollPanel(this, getWindowManager(), toolType, listener, panel.findViewById(R.id.hrv_colors),
                panel.findViewById(R.id.iv_arrow_left), panel.findViewById(R.id.iv_arrow_right), false);
        styleStrip = new ArrowScrollPanel(this, getWindowManager(), toolType, listener, panel.findViewById(R.id.hrv_styles),
                panel.findViewById(R.id.iv_arrow_left), panel.findViewById(R.id.iv_arrow_right), false);
        colorStrip.initColorList();
        // The lips stop here: no templates are loaded or applied.
        if (style == null) {
            styleStrip.loadCustomColors(MakeupColors.CUSTOM_COLORS);
            return makeup;
        }
        ArrayList<Bitmap> thumbnails = new ArrayList<>();
        for (FaceResultSet set : templates) {
            try {
                // Each thumbnail is the first result file of its template, read from the selfix
                // asset folder.
                thumbnails.add(BitmapFactory.decodeStream(getAssets().open("selfix/" + set.getResults().get(0).getFileName())));
            } catch (IOException e) {
                // A template whose asset cannot be opened is logged and gets no thumbnail.
                Logger.error(e);
            }
        }
        // The first template is selected in the strip and applied to the tool at once. An empty
        // template list throws at templates.get(0).
        styleStrip.setColorIndex(0);
        styleStrip.loadBitmaps(thumbnails, 1);
        style.accept(templates.get(0));
        // The double lid has no tabs: its templates are its only strip.
        if (toolType == FilterType2.EYE_DOUBLE_LID)
            showStrip(1);
        return makeup;
    }

    // A colour picked in the picker joins the custom strip, selected, and goes to the tool.
    private void pickCustomColor(IntConsumer color) {
        ColorPickerDialog dialog = new ColorPickerDialog(this);
        dialog.setupLayout();
        // The picker closes on the first colour it reports. With three custom colours stored, the
        // new one lands at position 3, is selected, the strip is redrawn, and customIndex(3) goes
        // to the tool.
        dialog.colorPicker.setOnColorChangedListener(picked -> {
            dialog.dismiss();
            MakeupColors.CUSTOM_COLORS.add(new CustomColor(picked));
            int position = MakeupColors.CUSTOM_COLORS.size() - 1;
            styleStrip.setCustomIndex(position);
            styleStrip.loadCustomColors(MakeupColors.CUSTOM_COLORS);
            color.accept(MakeupColors.customIndex(position));
        });
        dialog.show();
    }

    // Tab 0 shows the colour strip, tab 1 the style (or custom colour) strip.
    private void showStrip(int tab) {
        (tab == 0 ? styleStrip : colorStrip).hideRecycler();
        (tab == 0 ? colorStrip : styleStrip).showRecycler();
    }

    private Button addPanelButton(String text, View.OnClickListener listener) {
        LinearLayout panel = findViewById(R.id.tool_panel);
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        // Zero width with weight 1, so the buttons share the panel width equally.
        panel.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        panel.setVisibility(View.VISIBLE);
        return button;
    }

    /**
     * The tool's tabs (EditorTabItem): the first is its auto mode, the second its manual mode.
     */
    private void setupTabs() {
        HorizontalRecyclerView tabs = findViewById(R.id.hrv_tabs);
        ArrayList<String> titles = EditorTabItem.getTabTitles(this, toolType);
        // A tool with no tab titles gets no tab bar, and manual stays false.
        if (titles.isEmpty()) {
            tabs.setVisibility(View.GONE);
            return;
        }
        // For makeup tools a tab switches strips only. For the others, tab 1 is manual mode: the
        // tool is marked busy in auto mode, and the picture is processed again for the new mode.
        FaceTabAdapter adapter = new FaceTabAdapter(this, titles, tabs, (position, title, view) -> {
            if (colorStrip != null) {
                showStrip(position);
                return true;
            }
            manual = position == 1;
            tool.setBusy(!manual);
            onBoundsChanged(null);
            return true;
        });
        tabs.setAdapter(adapter);
        // Posted, so attach runs on a later UI-thread turn, after the adapter is set.
        tabs.post(() -> adapter.attach(new Handler(), tabs));
    }

    @Override
    public void onBoundsChanged(Rect r) {
        // The reported rect is not read: the whole shown picture goes through processRegion, and
        // the bitmap it returns becomes shown.
        shown = tool.processRegion(shown, new Rect(0, 0, shown.getWidth(), shown.getHeight()));
        canvas.setImageBitmap(shown);
    }

    @Override
    public void onSelectionChanged(int value, boolean fromUser) {
        // The checks run in order and the first match wins. Manual mode sends the raw value as
        // brush size. In auto mode a PanelListener gets the raw value; otherwise the known tool
        // types get it as a fraction, so 40 becomes 0.4. Any other tool ignores the slider.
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
        else if (tool instanceof EyeBrowTool)
            ((EyeBrowTool) tool).setIntensity(value / 100f);
    }

    @Override
    public void onDone() {
        // Only in auto mode and only when the tool has a PanelListener; otherwise done does
        // nothing here.
        if (!manual && tool.getController() != null)
            tool.getController().onDone();
    }

    @Override
    public void onReset() {
        // Same rule as onDone: a reset in manual mode, or for a tool without a PanelListener, is
        // not forwarded.
        if (!manual && tool.getController() != null)
            tool.getController().onReset();
    }

    @Override
    public void onTransformSelected() {
        // Lets the canvas move and clears previewOnly in the session, which onToolSelected sets
        // back.
        canvas.setLockMovement(false);
        EditorSession.getInstance().previewOnly = false;
    }

    @Override
    public void onToolSelected() {
        // Orientation 0 is the drawing state; onEraseStateChanged sets 1.
        tool.setOrientation(0);
        canvas.setLockMovement(true);
        EditorSession.getInstance().previewOnly = true;
    }

    @Override
    public void onEraseStateChanged(boolean value) {
        // Only turning erase on has an effect; turning it off changes nothing until onToolSelected
        // sets orientation 0 again.
        if (value) {
            tool.setOrientation(1);
            canvas.setLockMovement(true);
        }
    }

    @Override
    public void onTutorialRequested() {
        // The flags differ from the first-opening call in onCreate, and this call does not set the
        // tool's help flag.
        HelpDialogsFactory.show(this, AdjustItem.forTool(this, toolType), false, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After super.onDestroy, so the tool's resources are released last.
        tool.recycle();
    }
}
