/*
 * Runs the filter strip of the photo editor. setImage records the bitmap size, derives the column
 * width and aspect ratio, builds the shared static filter list once, hands the bitmap to the
 * GPUImage renderer and installs a FilterAdapter that shares the worker thread started in the
 * constructor. A selection arrives in onModelSelected, which marks the item, scrolls it to one
 * column from the left edge, flashes its label, sets its filter on the renderer unless it is the
 * neutral first item, and forwards the event. Scrolling the filter strip keeps the group strip on
 * the group of the first visible item, and the arrow buttons page the strip by whole columns.
 * setImage has to run before any selection or arrow tap, because it creates filterAdapter and sets
 * columnWidth.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3ConvolutionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

import logging.core.Logger;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterTools.FilterType;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets.AbigailFilter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets.AmeliaFilter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets.AvaFilter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets.AveryFilter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets.CharlotteFilter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets.ElizabethFilter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets.EllaFilter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets.EmilyFilter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets.EmmaFilter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets.EvelynFilter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets.HarperFilter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets.IsabellaFilter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets.MadisonFilter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets.MiaFilter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets.OliviaFilter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets.SofiaFilter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.presets.SophiaFilter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.worker.LooperThread;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filtergroup.adapter.FilterGroupAdapter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.adapters.FilterAdapter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.animation.ViewFader;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.imageview.TouchImageView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.ItemMarker;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.ModelSelectListener;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model.FilterItem;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.ArrowVisibility;

/**
 * Serves as the adapter's selection listener and as the click listener for both arrow buttons of
 * one filter strip.
 */
public class FilterPanel implements ModelSelectListener, ItemMarker, View.OnClickListener {
    private GPUImage renderer;
    private GLSurfaceView glView;
    private TouchImageView imagePreview;
    private Context context;
    private HorizontalRecyclerView filterRecycler;
    private ModelSelectListener listener;
    /**
     * Starts at -1 so that the first selection always passes the same-position check, including
     * position 0.
     */
    private int selectedPosition = -1;
    private FilterAdapter filterAdapter;
    /**
     * Static, so it is shared by every panel and, once filled, is kept for later images;
     * getFilterModels returns null until loadFilterModels has run.
     */
    private static ArrayList<FilterItem> filterModels;
    private TextView filterNameLabel;
    private int elementWidth;
    private int elementHeight;
    /**
     * After updateLayoutMetrics these hold the bitmap's pixel size, not the preview's size.
     */
    private float scaledWidth, scaledHeight;
    private float aspectRatio;
    private int imageWidth;
    private int imageHeight;
    /**
     * The paging unit for the arrows and for the selection scroll; it stays 0 until
     * updateLayoutMetrics runs, and the arrow handlers divide by it.
     */
    private int columnWidth;
    private HorizontalRecyclerView groupRecycler;
    /**
     * Indexed by the filter strip's adapter position, and each entry carries the index of its
     * group in the group strip.
     */
    private ArrayList<milavel.perfect.selfie.makeup.camera.face.photoeditor.filtergroup.model.FilterItem> filterItems;
    private LooperThread looperThread;

    public FilterPanel(Context context, GPUImage renderer, HorizontalRecyclerView filterRecycler,
                       HorizontalRecyclerView groupRecycler, TouchImageView imagePreview,
                       GLSurfaceView glView, TextView filterNameLabel, ModelSelectListener listener,
                       ArrayList<milavel.perfect.selfie.makeup.camera.face.photoeditor.filtergroup.model.FilterItem> filterItems, ImageView arrowLeft, ImageView arrowRight) {
        this.context = context;
        this.filterItems = filterItems;

        this.imagePreview = imagePreview;
        this.filterRecycler = filterRecycler;
        this.filterNameLabel = filterNameLabel;
        this.glView = glView;

        arrowLeft.setOnClickListener(this);
        arrowRight.setOnClickListener(this);

        this.renderer = renderer;
        // Makes the GL view show the renderer's output, which setImage later draws with
        // requestRender.
        this.renderer.setGLSurfaceView(this.glView);

        this.listener = listener;
        this.groupRecycler = groupRecycler;
        this.filterRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll event, so the arrows follow the strip's position.
                ArrowVisibility.update(recyclerView, arrowLeft, arrowRight);

                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }

                // Select the group of the item at the layout manager's position
                int firstVisibleItemIndex = layoutManager.findFirstVisibleItemPosition();
                // The adapter position indexes filterItems directly, so filterItems must line up
                // item for item with the filter strip's adapter.
                milavel.perfect.selfie.makeup.camera.face.photoeditor.filtergroup.model.FilterItem model = filterItems.get(firstVisibleItemIndex);
                if (model != null) {
                    int groupId = model.getGroupIndex();
                    // For example, if the first visible filter belongs to group 2, the group strip
                    // scrolls to position 2 and marks it.
                    groupRecycler.scrollToPosition(groupId);

                    RecyclerView.Adapter groupAdapter = groupRecycler.getAdapter();
                    // The instanceof check is false for a null adapter as well, so marking is
                    // skipped when no FilterGroupAdapter is set.
                    if (groupAdapter instanceof FilterGroupAdapter) {
                        ((FilterGroupAdapter) groupAdapter).setSelectedPosition(groupId);
                    }
                }
            }
        });

        looperThread = new LooperThread();
        looperThread.start();
        // The worker's loop ends when the strip leaves its window, as the screen closes.
        filterRecycler.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // quitSafely still lets messages that are already due run, but it drops messages
                // that are scheduled for later.
                looperThread.handler.getLooper().quitSafely();
            }
        });
    }

    /**
     * Sets the sizes that setImage and the adapter use; imageWidth and imageHeight must already
     * hold the bitmap size.
     */
    private void updateLayoutMetrics() {

        elementWidth = filterRecycler.getElementWidth();
        elementHeight = filterRecycler.getElementHeight();
        imagePreview.getElementBottom();
        filterRecycler.getElementTop();
        scaledWidth = imagePreview.getElementWidth();
        scaledHeight = imagePreview.getElementHeight();

        // The bitmap size replaces the preview size
        scaledWidth = imageWidth;
        scaledHeight = imageHeight;
        // Float division; a 1200 by 1600 bitmap gives 0.75.
        aspectRatio = scaledWidth / scaledHeight;

        // Fits four and a half columns in the strip; an elementWidth of 1080 gives (int) 240.0 =
        // 240.
        columnWidth = (int) (elementWidth / 4.5);
        Logger.debug("columnWidth %s", columnWidth);
    }

    public static ArrayList<FilterItem> getFilterModels() {
        return filterModels;
    }

    @Override
    public void onClick(View v) {
        // Only the two filter arrow IDs are handled, and clicks from any other view are ignored.
        switch(v.getId()) {
            case R.id.iv_arrow_left_filters:
                scrollLeft();
                break;
            case R.id.iv_arrow_right_filters:
                scrollRight();
                break;
        }
    }

    /**
     * Scrolls back to the column boundary one column before the current one; with columnWidth 240
     * and offset 480, exceptedOffset is 240 and dx is -240. At offset 0, dx is -240 and the strip
     * stops at its start.
     */
    private void scrollLeft() {
        int offset = filterRecycler.computeHorizontalScrollOffset();
        int exceptedOffset = (offset / columnWidth - 1) * columnWidth;
        int dx = exceptedOffset - offset;
        filterRecycler.smoothScrollBy(dx, 0);
    }

    private void scrollRight() {
        // This is the part of a column that the strip's width leaves over; with elementWidth 1080
        // and columnWidth 240, 1080 % 240 = 120, so padding is 120.
        int padding = columnWidth - elementWidth % columnWidth;
        int offset = filterRecycler.computeHorizontalScrollOffset();
        int exceptedOffset = (offset / columnWidth + 1) * columnWidth;
        // Aligns the strip's right edge to a column boundary. With offset 0, exceptedOffset 240
        // and padding 120, dx = (240 + 120) % 240 = 120, and the right edge then sits at 1200,
        // which is five columns.
        int dx = (exceptedOffset - offset + padding) % columnWidth;
        // A zero remainder means the edge is already aligned, as at offset 120, where (120 + 120)
        // % 240 = 0; in that case a full column is scrolled, so dx is always between 1 and
        // columnWidth.
        dx = dx <= 0 ?  dx + columnWidth : dx;
        filterRecycler.smoothScrollBy(dx, 0);

    }


    /**
     * Runs only once per process: any later call returns at once, even when it passes a different
     * isFree list. It maps each key to a filter instance and a FilterType, and each list item is
     * built from that key.
     */
    public static void loadFilterModels(Context context, ArrayList<String> isFree) {
        if (filterModels != null) {
            return;
        }

        Map<String, Pair<GPUImageFilter, FilterType>> classMap = new HashMap<>();
        classMap.put("Emma", new Pair<GPUImageFilter, FilterType>(new EmmaFilter(context), FilterType.I_EMMA));
        classMap.put("Olivia", new Pair<GPUImageFilter, FilterType>(new OliviaFilter(context), FilterType.I_OLIVIA));
        classMap.put("Ava", new Pair<GPUImageFilter, FilterType>(new AvaFilter(context), FilterType.I_AVA));
        // Entries in isFree must match these keys exactly as written, such as "Issabella",
        // "Addison" and "Ela", which differ from the class names.
        classMap.put("Issabella", new Pair<GPUImageFilter, FilterType>(new IsabellaFilter(context), FilterType.I_ISABELLA));
        classMap.put("Sophia", new Pair<GPUImageFilter, FilterType>(new SophiaFilter(context), FilterType.I_SOPHIA));
        classMap.put("Mia", new Pair<GPUImageFilter, FilterType>(new MiaFilter(context), FilterType.I_MIA));
        classMap.put("Charlotte", new Pair<GPUImageFilter, FilterType>(new CharlotteFilter(context), FilterType.I_CHARLOTTE));
        classMap.put("Amelia", new Pair<GPUImageFilter, FilterType>(new AmeliaFilter(context), FilterType.I_AMELIA));
        classMap.put("Evelyn", new Pair<GPUImageFilter, FilterType>(new EvelynFilter(context), FilterType.I_EVELYN));
        classMap.put("Abigail", new Pair<GPUImageFilter, FilterType>(new AbigailFilter(context), FilterType.I_ABIGAIL));
        classMap.put("Harper", new Pair<GPUImageFilter, FilterType>(new HarperFilter(context), FilterType.I_HARPER));
        classMap.put("Emily", new Pair<GPUImageFilter, FilterType>(new EmilyFilter(context), FilterType.I_EMILY));
        classMap.put("Elizabeth", new Pair<GPUImageFilter, FilterType>(new ElizabethFilter(context), FilterType.I_ELIZABETH));
        classMap.put("Avery", new Pair<GPUImageFilter, FilterType>(new AveryFilter(context), FilterType.I_AVERY));
        classMap.put("Addison", new Pair<GPUImageFilter, FilterType>(new SofiaFilter(context), FilterType.I_SOFIA));
        classMap.put("Ela", new Pair<GPUImageFilter, FilterType>(new EllaFilter(context), FilterType.I_ELLA));
        classMap.put("Madison", new Pair<GPUImageFilter, FilterType>(new MadisonFilter(context), FilterType.I_MADISON));
        classMap.put("Sketch", new Pair<GPUImageFilter, FilterType>(new GPUImageSketchFilter(), FilterType.GPU_SKETCH));
        classMap.put("Convolution3x3", new Pair<GPUImageFilter, FilterType>(new GPUImage3x3ConvolutionFilter(), FilterType.THREE_X_THREE_CONVOLUTION));

        classMap.put("Pixelation", new Pair<>(new GPUImagePixelationFilter(), FilterType.PIXELATION));
        classMap.put("ColorInvert", new Pair<>(new GPUImageColorInvertFilter(), FilterType.INVERT));
        classMap.put("Brightness", new Pair<>(new GPUImageBrightnessFilter(1.0f), FilterType.BRIGHTNESS));

        classMap.put("Blend Overlay", new Pair<GPUImageFilter, FilterType>(new GPUImageOverlayBlendFilter(), FilterType.BLEND_OVERLAY));
        classMap.put("Temperature", new Pair<GPUImageFilter, FilterType>(new GPUImageWhiteBalanceFilter(5000.0f, 0.0f), FilterType.WHITE_BALANCE));
        // Centres the vignette at the middle of the image in normalized coordinates and shades it
        // with black.
        classMap.put("Vignette", new Pair<GPUImageFilter, FilterType>(new GPUImageVignetteFilter(new PointF(0.5f,0.5f),
                new float[]{0.0f,0.0f,0.0f}, 0.3f, 0.75f), FilterType.VIGNETTE));

        filterModels = new ArrayList<>();
        // The neutral item always takes index 0, the position that onModelSelected never applies
        // to the renderer.
        filterModels.add(new FilterItem("Neutral", new EmmaFilter(context), FilterType.I_NEUTRAL));

        if (isFree != null)
        // Load selected models only
        {
            // The order follows isFree, and a key that is listed twice adds two items that share
            // one filter instance.
            for (String key : isFree)
            {
                Pair<GPUImageFilter, FilterType> pair =  classMap.get(key);
                // Keys that are not in classMap are dropped without any message.
                if (pair != null)
                    filterModels.add(new FilterItem(key, pair.first, pair.second));
            }
        }
        else
        // Load all models
        for (Map.Entry<String, Pair<GPUImageFilter, FilterType>> entry: classMap.entrySet())
        {
            // HashMap iteration order is not insertion order, so the strip order here is not the
            // order of the put calls.
            Pair<GPUImageFilter, FilterType> value =  entry.getValue();
            filterModels.add(new FilterItem(entry.getKey(), value.first, value.second));
        }
    }


    /**
     * The bitmap must be non-null. It rebuilds the adapter on every call, but it reuses the static
     * filter list.
     */
    public void setImage(Bitmap bitmap) {

        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        imagePreview.invalidate();
        // Has to come after imageWidth and imageHeight are set, because updateLayoutMetrics copies
        // them into scaledWidth and scaledHeight.
        this.updateLayoutMetrics();
        imagePreview.getElementWidth();
        imagePreview.getElementHeight();
        // Since scaledWidth and scaledHeight equal the bitmap size here, both ratios come out as
        // 1.0 for any bitmap of non-zero size.
        float scaleX = scaledWidth / imageWidth;
        float scaleY = scaledHeight / imageHeight;
        // Loads every filter only if nothing has been loaded yet; a list built earlier from an
        // isFree list stays as it is.
        this.loadFilterModels(context, null);

        renderer.setImage(bitmap);
        // Draws the new bitmap with whatever filter the renderer currently holds.
        renderer.requestRender();

        // The adapter gets the worker thread for thumbnail work, this panel, the shared filter
        // list, the group data and the bitmap.
        filterAdapter = new FilterAdapter(context, looperThread, this, filterModels, filterItems, bitmap);
        filterAdapter.setRecyclerView(groupRecycler);
        filterAdapter.setLayoutDimensions(aspectRatio, columnWidth, elementHeight, scaleX, scaleY);

        filterRecycler.setAdapter(filterAdapter);

        filterAdapter.notifyDataSetChanged();
        filterRecycler.setVisibility(View.VISIBLE);

        // Marks index 1, the first filter after Neutral; the following notify redraws the strip
        // with that mark.
        filterAdapter.setSelectedIndex(1);
        filterAdapter.notifyDataSetChanged();
    }

    @Override
    public void onModelSelected(FilterItem model, int position) {
        // Selecting the same position again does nothing, so it neither scrolls again nor flashes
        // the label.
        if (selectedPosition == position) {
            return;
        }
        selectAdapterItem(position);
        filterAdapter.notifyDataSetChanged();
        selectedPosition = position;
        int offset = filterRecycler.computeHorizontalScrollOffset();
        // Puts the selected item one column from the left edge; position 5 with columnWidth 240
        // gives 960, and from offset 600, dx is 360. Position 0 gives -240, so the strip stops at
        // its start.
        int exceptedOffset = (position - 1) * columnWidth;
        int dx = exceptedOffset - offset;
        Logger.debug("filter clicked: position %s, model.getLabel() %s, columnWidth %s, offset %s, exceptedOffset %s, dx %s, ",
                position, model.getLabel(), columnWidth, offset, exceptedOffset, dx);
        filterRecycler.smoothScrollBy(dx, 0);

        filterNameLabel.setVisibility(View.VISIBLE);
        // Alpha and scale are reset before each fade, so the label starts fully visible at normal
        // size whatever state it was left in.
        filterNameLabel.setAlpha(1);
        filterNameLabel.setScaleX(1);
        filterNameLabel.setScaleY(1);
        filterNameLabel.setText(model.getLabel());
        ViewFader.fadeOut(filterNameLabel, 1250);

        // The neutral item at position 0 leaves the renderer's filter unchanged
        if (position != 0) {
            renderer.setFilter(model.getFilter());
        }
        if (listener != null) {
            // The listener is called for position 0 as well, even though the renderer is left
            // unchanged for it.
            listener.onModelSelected(model, position);
        }
    }

    private void selectAdapterItem(int position) {
        filterAdapter.setSelectedIndex(position);
    }

}
