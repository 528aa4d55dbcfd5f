/*
 * Builds a sticker picker from a JSON object whose top-level keys are category names. Each
 * category is an object with an "icon" entry, and its other entries are stickers, apart from an
 * "order" key, which is skipped. The constructor finds the views, reads the categories and
 * installs the adapters, and the category adapter is set on a later UI pass. Tapping a category
 * fills the shared stickers list from that category and refreshes the grid, and tapping the same
 * category again toggles the grid's visibility. Tapping a sticker hides the grid and passes the
 * sticker's drawable to the StickerListener.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

import logging.core.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.adapters.StickerAdapter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.adapters.StickerCategoryAdapter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.ImageLoader;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.IndexListener;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model.Sticker;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model.StickerCategory;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.ArrowVisibility;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.BillingHelper;

public class StickerPanel implements IndexListener, ImageLoader, View.OnClickListener {

    /**
     * onPanelRequested is called on every category tap, and onStickerDrawn receives the drawable
     * of the tapped sticker view.
     */
    public interface StickerListener {
        void onStickerDrawn(Drawable drawable);
        void onPanelRequested();
    }

    private View rootView;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private boolean showArrows;
    private StickerCategoryAdapter categoryAdapter;
    private StickerAdapter stickerAdapter;
    private HorizontalRecyclerView categoryRecycler;
    private RecyclerView stickerRecycler;
    private JSONObject stickerJson;
    private ArrayList<StickerCategory> categories;
    /**
     * The same list instance is given to StickerAdapter and is cleared and refilled in place, so a
     * notify shows the new contents.
     */
    private ArrayList<Sticker> stickers;
    private StickerListener stickerListener;
    private Context context;
    /**
     * -1 means no category is selected yet; it is reset by parseCategories.
     */
    private int selectedCategory;

    public StickerPanel(Context context, View rootView, JSONObject stickerJson, StickerListener stickerListener,
                        ImageView leftArrow, ImageView rightArrow, boolean showArrows) {
        this.context = context;
        this.rootView = rootView;
        this.stickerJson = stickerJson;
        this.stickerListener = stickerListener;
        this.leftArrow = leftArrow;
        this.rightArrow = rightArrow;
        this.showArrows = showArrows;
        // initViews has to run first, because the other two steps use the recyclers, and
        // parseCategories has to run before setupAdapters creates the adapters over its lists.
        initViews();
        parseCategories();
        setupAdapters();
    }

    private void parseCategories() {
        selectedCategory = -1;
        categories = new ArrayList<>();
        // Categories appear in whatever order keys() yields.
        Iterator<String> it = stickerJson.keys();
        String categoryName;
        while (it.hasNext()) {
            categoryName = it.next();
            try {
                StickerCategory sc = new StickerCategory();
                sc.setName(categoryName);
                // A category without an "icon" entry throws JSONException, so it is logged and
                // left out of the strip.
                sc.setIcon((String) ((JSONObject) stickerJson.get(categoryName)).get("icon"));
                categories.add(sc);
            } catch (JSONException e) {
                Logger.error(e);
            }

        }
        stickers = new ArrayList<>();
    }

    private void scrollLeft() {
        int offset = categoryRecycler.computeHorizontalScrollOffset();
        // Steps back by item height; with a step of 200 and offset 650, exceptedOffset is (3 - 1)
        // * 200 = 400 and dx is -250.
        int exceptedOffset = (offset / categoryAdapter.getItemHeight() - 1) * categoryAdapter.getItemHeight();
        int dx = exceptedOffset - offset;
        categoryRecycler.smoothScrollBy(dx, 0);
    }

    private void scrollRight() {
        // Uses the same paging arithmetic as the filter strip, with getItemHeight() as the step
        // and getItemWidth() as the width whose remainder gives the padding.
        int padding = categoryAdapter.getItemHeight() - categoryAdapter.getItemWidth() % categoryAdapter.getItemHeight();
        int offset = categoryRecycler.computeHorizontalScrollOffset();
        int exceptedOffset = (offset / categoryAdapter.getItemHeight() + 1) * categoryAdapter.getItemHeight();
        int dx = (exceptedOffset - offset + padding) % categoryAdapter.getItemHeight();
        dx = dx <= 0 ?  dx + categoryAdapter.getItemHeight() : dx;
        categoryRecycler.smoothScrollBy(dx, 0);
    }

    private void setupAdapters() {
        // Posted so that it runs on a later pass of the UI thread; if it fails, the error is
        // logged and the empty adapter from initViews stays in place.
        categoryRecycler.post(() -> {
            try {
                categoryAdapter = new StickerCategoryAdapter(context, this, categoryRecycler, categories);
                categoryRecycler.setAdapter(categoryAdapter);
            } catch (Exception e) {
                Logger.error(e);
            }
        });
        // This panel is passed to the adapter, and loadImage is its callback when a sticker is
        // tapped.
        stickerAdapter = new StickerAdapter(context, stickerRecycler, this, stickers);
        stickerRecycler.setAdapter(stickerAdapter);

    }

    @Override
    public void onClick(View v) {
        // Only these two arrow IDs are handled, and the listeners are attached only when
        // showArrows is true.
        switch (v.getId()) {
            case R.id.iv_arrow_left:
                scrollLeft();
                break;
            case R.id.iv_arrow_right:
                scrollRight();
                break;
        }
    }

    private void initViews() {
        categoryRecycler = rootView.findViewById(R.id.hrv_sticker_category);
        // An empty placeholder, so the strip has an adapter until the posted one replaces it.
        categoryRecycler.setAdapter(new StickerCategoryAdapter(context, this, categoryRecycler, new ArrayList<>()));
        stickerRecycler = rootView.findViewById(R.id.grid_sticker_list);
        if (showArrows) {
            leftArrow.setOnClickListener(this);
            rightArrow.setOnClickListener(this);
        }
        this.categoryRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Added even when showArrows is false, so the arrow visibility still follows
                // scrolling.
                ArrowVisibility.update(recyclerView, leftArrow, rightArrow);
            }
        });
    }


    @Override
    public void onIndexChanged(int index) {
        if (stickerListener != null) {
            stickerListener.onPanelRequested();
        }
        // Sticker previews are presented when sticker category is clicked
        // If clicked twice using the same category, the preview visibility is toggled
        if (selectedCategory == index) {
            // Toggle the visibility of sticker preview
            if (stickerRecycler.getVisibility() == View.VISIBLE) {
                stickerRecycler.setVisibility(View.INVISIBLE);
            } else {
                stickerRecycler.setVisibility(View.VISIBLE);
            }
            return;
        }
        selectedCategory = index;
        // Retrieve the sticker thumbnails
        ((Activity) context).runOnUiThread(() -> {
            try {
                stickerRecycler.setVisibility(View.VISIBLE);
                // An index outside categories throws, and the outer catch logs it after the grid
                // has been made visible.
                String categoryName = categories.get(index).getName();
                Logger.debug("Sticker Category Name: %s", categoryName);
                JSONObject category = (JSONObject) stickerJson.get(categoryName);
                stickers.clear();
                Iterator<String> it = category.keys();
                String key;
                Sticker sticker;
                while (it.hasNext()) {
                    key = it.next();
                    // "order" and "icon" are category data, not stickers; the value of every other
                    // key is taken as a sticker icon string.
                    if (key.equals("order") || key.equals("icon")) {
                        continue;
                    }
                    try {
                        sticker = new Sticker();
                        sticker.setIcon((String) category.get(key));
                        stickers.add(sticker);
                    } catch (JSONException e) {
                        Logger.error(e);
                    }
                }
                stickerAdapter.notifyDataSetChanged();
                rootView.invalidate();
            } catch (Exception e) {
                Logger.error(e);
            }
        });
    }

    @Override
    public void loadImage(String strIcon, ImageView vwStickerItem) {
        Logger.debug("strIcon %s, vwStickerItem %s", strIcon, vwStickerItem);
        // The grid is hidden even when there is no listener; usage is recorded only when a
        // listener receives the drawable.
        stickerRecycler.setVisibility(View.INVISIBLE);
        if (stickerListener != null) {
            stickerListener.onStickerDrawn(vwStickerItem.getDrawable());
            BillingHelper.onStickerUsed(context, strIcon);
        }

    }

}
