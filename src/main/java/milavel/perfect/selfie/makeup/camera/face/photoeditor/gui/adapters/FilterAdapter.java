/*
 * Fills a horizontal list with filter thumbnails of the loaded photo, each rendered by a single
 * GPUImage on the LooperThread's handler. Rendered bitmaps are cached by filter name and handed
 * back to the main looper for display. Call setLayoutDimensions before rows are created:
 * onCreateViewHolder reads the row width from it, and the first row created queues the crop of the
 * source bitmap that every preview is rendered from. The neutral row shows that crop unfiltered,
 * and every other row reads its group colour from groups at position - 1. A click notifies the
 * listener and moves the selection of the FilterGroupAdapter on the recycler passed to
 * setRecyclerView.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.adapters;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import timber.log.Timber;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.worker.LooperThread;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filtergroup.adapter.FilterGroupAdapter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.cache.BitmapCache;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.HorizontalRecyclerView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.holder.FilterViewHolder;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.ModelSelectListener;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model.FilterItem;

public class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {

    private LooperThread previewHost;
    private String[] colors;

    private ModelSelectListener listener;

    private ArrayList<FilterItem> filterItems;
    private ArrayList<milavel.perfect.selfie.makeup.camera.face.photoeditor.filtergroup.model.FilterItem> groups;

    private Bitmap sourceBitmap;

    /**
     * Keyed by filter name, so each filter is rendered at most once while its bitmap stays cached.
     */
    private BitmapCache bitmapCache;

    /**
     * Null when the GPUImage constructor throws IllegalStateException; the user is then shown a
     * toast.
     */
    private GPUImage renderer;

    /**
     * Row drawn with the selected border and accent label until setSelectedIndex changes it.
     */
    private int selectedIndex = 1;
    /**
     * Top-left crop of sourceBitmap built once on the worker thread; the early return in
     * onCreateViewHolder's task keeps it from being rebuilt.
     */
    private Bitmap originalBitmap;

    private Context context;

    private float scale;
    private float aspectRatio;
    private int imageHeight;
    private HorizontalRecyclerView recyclerView;

    public FilterAdapter(Context context, LooperThread previewHost, ModelSelectListener listener,
                         ArrayList<FilterItem> filterItems, ArrayList<milavel.perfect.selfie.makeup.camera.face.photoeditor.filtergroup.model.FilterItem> groups,
                         Bitmap sourceBitmap) {

        this.context = context;

        try {
            renderer = new GPUImage(context);
        } catch (IllegalStateException e) {
            Timber.e(e);
            renderer = null;
            Toast.makeText(context, "OpenGL ES 2.0 is not supported on this phone.", Toast.LENGTH_LONG).show();
        }

        this.sourceBitmap = sourceBitmap;
        this.filterItems = filterItems;
        this.groups = groups;

        this.listener = listener;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
        // getMemoryClass returns megabytes, so this is bytes. For example 256 gives 268,435,456,
        // and the cache is given a quarter of that, 67,108,864.
        int maxMemory = activityManager.getMemoryClass() * 1024 * 1024;

        bitmapCache = new BitmapCache(maxMemory / 4);

        // LooperThread
        this.previewHost = previewHost;

        // Colours are parsed with Color.parseColor and indexed by group index modulo the array
        // length. With 5 colours, group 7 uses colors[2].
        colors = context.getResources().getStringArray(R.array.filters_colors);

    }

    public void setRecyclerView(HorizontalRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    // the last argument is not used
    public void setLayoutDimensions(float aspectRatio, int itemWidth, int imageHeight, float scale, float any) {

        this.aspectRatio    = aspectRatio;
        this.itemWidth      = itemWidth;
        this.imageHeight    = imageHeight;
        this.scale          = scale;
    }

    private int itemWidth;

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewGroup rootView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.image_filter_row, parent, false);

        FilterViewHolder holder = new FilterViewHolder(rootView);

        // Zero until setLayoutDimensions has run.
        rootView.getLayoutParams().width = itemWidth;

        // Tasks on the handler run one at a time on its looper. The first task to run builds
        // originalBitmap; later ones return early. This task is queued before any bind task for
        // the same row, so the crop normally exists before previews are rendered.
        if (previewHost != null && previewHost.handler != null) {
            previewHost.handler.post(() -> {
                if(originalBitmap != null)
                    return;

                float previewLayoutParam = getPreviewHeightPercent(
                        rootView.findViewById(R.id.rl_preview));
                Timber.d("heightInPercent %s", previewLayoutParam);
                createOriginalBitmap(previewLayoutParam);
            });
        }

        rootView.setTag(holder);
        return holder;

    }

    private void createOriginalBitmap(float heightInPercent) {

        // These preview sizes are only logged; the crop below is sized by scale. Example:
        // imageHeight 400 with heightPercent 0.5 gives 200, and aspectRatio 0.75 then gives 150.
        int imgPreviewHeight = (int) ((float) this.imageHeight * heightInPercent);
        int imgPreviewWidth = (int) ((float) imgPreviewHeight * aspectRatio);

        Timber.d("imgPreviewHeight %s", imgPreviewHeight);
        Timber.d("imgPreviewWidth %s", imgPreviewWidth);

        try {

            // The crop starts at (0,0). A 1000x800 source with scale 0.25 gives a 250x200 region.
            // A scale above 1 makes createBitmap throw IllegalArgumentException, which the catch
            // below handles.
            int scaledWidth = (int) (sourceBitmap.getWidth() * scale);
            int scaledHeight = (int) (sourceBitmap.getHeight() * scale);

            originalBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, scaledWidth, scaledHeight);

            Timber.d("originalBitmap %s", originalBitmap);
            // Every later filtered preview is rendered from this image. A null renderer throws
            // NullPointerException here, which also lands in the catch.
            renderer.setImage(originalBitmap);

        } catch (RuntimeException | OutOfMemoryError e) {
            ((Activity)context).runOnUiThread(() -> {
                Toast.makeText(context, "Low Memory", Toast.LENGTH_SHORT).show();
                ((Activity)context).finish();
            });
            Timber.e(e);
        }

    }

    private void showPreviewBitmap(FilterViewHolder holder, Bitmap bitmap) {

        // Previews are produced on the worker thread, but the view may only be touched from the
        // main looper.
        new Handler(context.getMainLooper()).post(() -> holder.previewView.setImageBitmap(bitmap));

    }

    /**
     * rl_preview must carry PercentRelativeLayout params; any other layout params fail the cast.
     */
    private float getPreviewHeightPercent(View rl_preview) {

        // Get scaling percent
        PercentRelativeLayout.LayoutParams layoutParams =
                (PercentRelativeLayout.LayoutParams) rl_preview.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo =
                layoutParams.getPercentLayoutInfo();

        return percentLayoutInfo.heightPercent;

    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {

        FilterItem filterItem = filterItems.get(position);
        filterItem.setHolder(holder);

        // Runs after layout and sets the preview's height equal to its measured width.
        holder.previewView.post(()->{
            int width = holder.previewView.getWidth();
            ViewGroup.LayoutParams params = holder.previewView.getLayoutParams();
            params.height = width;
        });

        holder.titleView.setText(filterItem.getName());
        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        // The neutral row is recognised only by its name matching the neutral string.
        if(filterItem.getName().equals(context.getString(R.string.neutral)))
            holder.titleView.setBackgroundColor(
                    context.getColor(R.color.footerBackground));
        else {
            // groups has no entry for the neutral row, so it is one shorter and offset by one. Row
            // 3 uses groups.get(2).
            int groupIndex = groups.get(position - 1).getGroupIndex();
            Timber.d("groupIndex %s", groupIndex);
            holder.titleView.setBackgroundColor(Color.parseColor(colors[groupIndex%colors.length]));
        }

        if(holder.previewView instanceof RoundedImageView) {

            // The border and label colour are set on every bind, so recycled holders do not keep a
            // stale selection.
            if (position == selectedIndex) {
                ((RoundedImageView) holder.previewView).setBorderWidth(R.dimen.filter_item_border_selected);
                setLabelSelected(holder, true);
            }
            else {
                ((RoundedImageView) holder.previewView).setBorderWidth(0.0f);
                setLabelSelected(holder, false);
            }
        }


        // Rendering and the click handler are set up only after the preview view has been laid
        // out.
        holder.previewView.post(()->{

            holder.previewView.invalidate();

            if (previewHost != null && previewHost.handler != null) {
                previewHost.handler.post(() -> {

                    try {

                        // setFilter and getBitmapWithFilterApplied share the one renderer. They
                        // stay paired because every render task runs on the same handler thread.
                        if (!filterItem.getName().equals(context.getString(R.string.neutral))) {

                            Bitmap bitmap = bitmapCache.get(filterItem.getName());

                            // On a cache miss the filter is rendered and stored under its name.
                            if (bitmap == null) {
                                renderer.setFilter(filterItem.getFilter());
                                bitmap = renderer.getBitmapWithFilterApplied();

                                bitmapCache.put(filterItem.getName(), bitmap);
                            }

                            showPreviewBitmap(holder, bitmap);

                        } else
                            showPreviewBitmap(holder, originalBitmap);

                    } catch (Exception e) {
                        Timber.e(e);
                        ((Activity) context).runOnUiThread(() -> {
                            Toast.makeText(context, context.getString(R.string.low_memory), Toast.LENGTH_SHORT).show();
                            ((Activity)context).finish();
                        });
                    }

                });
            }

            // The click handler exists only after the post above has run, so taps before the first
            // layout do nothing.
            holder.rootView.setOnClickListener(view -> {

                if (listener != null) {
                    setLabelSelected(holder, true);
                    // The listener receives the bound item and the adapter position captured at
                    // bind time.
                    listener.onModelSelected(filterItem, position);
                }

                if(!filterItem.getName().equals(context.getString(R.string.neutral))) {

                    // Requires setRecyclerView to have been called, otherwise recyclerView is
                    // null. The group strip is updated only if that recycler currently holds a
                    // FilterGroupAdapter.
                    int groupIndex = groups.get(position - 1).getGroupIndex();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter instanceof FilterGroupAdapter)
                        ((FilterGroupAdapter) adapter).setSelectedPosition(groupIndex);
                }

            });
        });
    }

    /**
     * Only the label's text colour marks selection: accent when selected, the tool text colour
     * otherwise.
     */
    private void setLabelSelected(FilterViewHolder holder, boolean selected) {
        int colorAccent = ContextCompat.getColor(context, R.color.colorAccent);
        int toolTextColor = ContextCompat.getColor(context, R.color.tool_text_color);
        int foreground = selected ? colorAccent : toolTextColor;
        holder.titleView.setTextColor(foreground);

    }

    @Override
    public int getItemCount() {
        return filterItems != null ? filterItems.size() : 0;
    }
}
