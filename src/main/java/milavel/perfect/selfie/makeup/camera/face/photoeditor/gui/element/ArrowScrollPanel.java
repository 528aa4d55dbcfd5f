/*
 * Drives one horizontal recycler that shows one list at a time: lip colors, bitmap thumbnails,
 * labeled bitmaps or custom colors, with each load replacing the adapter. Taps come back from the
 * adapters through the ItemActionListener methods. These scroll the tapped item near the left
 * edge, move the highlight, remember the index and forward the tap to the outer listener. listType
 * records which list was loaded last and decides which remembered index a reload scrolls back to,
 * so setColorIndex or setCustomIndex should run before a load. Optional arrow buttons scroll one
 * item per tap and are shown only for lists of more than ten items.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import logging.core.Logger;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.adapters.BitmapAdapter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.adapters.ButtonTextAdapter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.adapters.ColorAdapter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.ItemActionListener;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model.BitmapItem;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model.ButtonTextItem;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model.EditorTabItem;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.ArrowVisibility;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.MakeupColors;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.colors.CustomColor;

public class ArrowScrollPanel implements ItemActionListener, View.OnClickListener {
    /**
     * Read only in loadBitmaps, where every tool type except LIP_COLOR passes true as the adapter
     * flag just before recyclerView.
     */
    private FilterType2 toolsType;
    private ImageView arrowRight;
    private ImageView arrowLeft;

    /**
     * Highlight colors are reloaded from resources by initColorList and by every load method
     * before an adapter is built, so 0 and -1 hold only until the first of those calls.
     */
    private int clickedColor;
    private int unclickedColor;
    /**
     * When false, the arrows get no click listener and the load methods leave them alone; the
     * scroll listener still passes them to ArrowVisibility.update once a bitmap adapter exists.
     */
    private boolean arrowControl;
    private boolean visible;

    private Context activity;

    private WindowManager windowManager;
    private HorizontalRecyclerView recyclerView;
    private ItemActionListener listener;

    /**
     * Backing lists handed to the adapters; loadBitmaps and loadCustomColors share bitmapItems,
     * and each clears it before refilling.
     */
    private ArrayList<EditorTabItem> colorItems;
    private ArrayList<BitmapItem> bitmapItems;
    private ArrayList<ButtonTextItem> labeledItems;

    /**
     * 0 before any list load, 1 after loadBitmaps builds a bitmap adapter, 2 after
     * loadLabeledItems or loadCustomColors; the tap handlers and the scroll restore branch on it.
     */
    private int listType;
    /**
     * Starts at -1, and while it is -1 it also blocks the scroll restore in loadBitmaps and
     * loadLabeledItems, even when that restore would use the custom index.
     */
    private int selectedColorIndex;
    private int selectedCustomIndex;

    private ColorAdapter colorAdapter;
    private BitmapAdapter bitmapAdapter;
    private ButtonTextAdapter labeledAdapter;

    public ArrowScrollPanel(
            Context activity,
            WindowManager windowManager,
            FilterType2 toolsType,
            ItemActionListener listener,
            HorizontalRecyclerView recyclerView,
            ImageView arrowLeft,
            ImageView arrowRight,
            boolean bArrowControl) {

        this.unclickedColor = -1;
        this.visible = true;
        this.selectedColorIndex = -1;
        this.selectedCustomIndex = 0;
        this.listType = 0; // none
        this.activity = activity;
        this.windowManager = windowManager;
        this.toolsType = toolsType;
        this.colorItems = new ArrayList();
        this.bitmapItems = new ArrayList();
        this.labeledItems = new ArrayList();
        this.recyclerView = recyclerView;
        this.arrowLeft = arrowLeft;
        this.arrowRight = arrowRight;
        this.arrowControl = bArrowControl;

        Logger.debug( "toolsType %s, bArrowControl %s", toolsType, bArrowControl);

        // Without arrow control the arrows get no click listener and start hidden.
        if( this.arrowControl) {
            this.arrowLeft.setOnClickListener(this);
            this.arrowRight.setOnClickListener(this);
        }
        else {
            this.hideArrows();
        }

        // item click listener
        this.listener = listener;

        // scroll listener
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Arrows are refreshed only once loadBitmaps or loadCustomColors has created
                // bitmapAdapter, so scrolling the color or labeled list before then leaves them
                // untouched.
                if( bitmapAdapter == null) {
                    return; // no bitmap list loaded yet
                }
                ArrowVisibility.update(recyclerView, arrowLeft, arrowRight);
            }
        });

    }

    /**
     * Moves to the item boundary one step left of the current offset, using bitmapAdapter's item
     * width: width 100 and offset 230 give (2 - 1) * 100 - 230 = -130, ending at offset 100;
     * offset 200 gives -100.
     */
    private void scrollLeft() {
        // scroll one item left

        int dx = (recyclerView.computeHorizontalScrollOffset() / bitmapAdapter.getItemWidth() - 1)
                * bitmapAdapter.getItemWidth() - recyclerView.computeHorizontalScrollOffset();

        recyclerView.smoothScrollBy(dx, 0);
    }

    /**
     * Aligns the viewport's right edge with the next item boundary: width 100, screen 1050, offset
     * 230 give leftoverTotal 100 - 50 = 50 and dx 300 - 230 + 50 = 120, reduced mod 100 to 20, so
     * the offset ends at 250 and the right edge at 1300.
     */
    private void scrollRight() {
        // scroll one item right

        int leftoverTotal = bitmapAdapter.getItemWidth() - bitmapAdapter.getScreenWidth() % bitmapAdapter.getItemWidth();
        int dx = (recyclerView.computeHorizontalScrollOffset() / bitmapAdapter.getItemWidth() + 1)
                * bitmapAdapter.getItemWidth() - recyclerView.computeHorizontalScrollOffset() + leftoverTotal;

        dx = dx % bitmapAdapter.getItemWidth();
        // dx is positive before the modulo, so only a remainder of 0 reaches this branch, meaning
        // the edge is already aligned; a full item width is scrolled instead, as at offset 250
        // above.
        if( dx <= 0) {
            dx += bitmapAdapter.getItemWidth();
        }
        recyclerView.smoothScrollBy(dx, 0);
    }

    private void showArrows( ) {
        arrowLeft.setVisibility( View.VISIBLE);
        arrowRight.setVisibility( View.VISIBLE);
    }

    public void hideArrows( ) {
        // INVISIBLE rather than GONE keeps the arrows' layout space.
        arrowLeft.setVisibility( View.INVISIBLE);
        arrowRight.setVisibility( View.INVISIBLE);
    }

    /**
     * Builds the lip color list from the lipColorMatte array and installs it; this is the only
     * place colorAdapter is set, which onPrimaryAction relies on. Items are appended to
     * colorItems, which is not cleared here, and the adapter starts at index 0 rather than
     * selectedColorIndex.
     */
    public void initColorList() {

        // initialize colors
        clickedColor = ContextCompat.getColor(activity, R.color.footerClickedButton);
        unclickedColor = ContextCompat.getColor(activity, R.color.footerUnclickedButton);

        TypedArray typedArray = activity.getResources().obtainTypedArray(R.array.lipColorMatte);
        for( int _x = 0; _x < typedArray.length(); _x ++) {
            // Stores the color's resource id, not the resolved color value, with 0 when an entry
            // is not a resource.
            int color = typedArray.getResourceId(_x, 0);

            this.colorItems.add( new EditorTabItem( color,null, null));
        }
        // Recycled only after the loop, since a recycled TypedArray can no longer be read.
        typedArray.recycle();
        this.colorAdapter = new ColorAdapter(
                this.activity,
                this.windowManager,
                this,
                this.colorItems,
                0,
                this.clickedColor,
                this.unclickedColor);
        this.recyclerView.setAdapter( this.colorAdapter);
        this.colorAdapter.notifyDataSetChanged();
    }

    public void showRecycler() {
        if( this.visible == false) {
            return;
        }
        recyclerView.setVisibility( View.VISIBLE);
    }

    public void refreshArrows() {
        ArrowVisibility.update( recyclerView, arrowLeft, arrowRight);
    }

    @Override
    public void onClick(View v) {
        // Any exception from a scroll, such as one thrown while bitmapAdapter is still null, is
        // logged and the arrows are hidden until a load method shows them again.
        switch (v.getId()) {
            case R.id.iv_arrow_left:
                try {
                    scrollLeft();
                } catch (Exception e) {
                    Logger.error(e);
                    hideArrows( );
                }
                break;

            case R.id.iv_arrow_right:
                try {
                    scrollRight();
                } catch (Exception e) {
                    Logger.error(e);
                    hideArrows( );
                }
                break;
        }
    }

    /**
     * Refills bitmapItems, but only findIndex 1 or 2 builds a new BitmapAdapter and sets listType
     * 1; for any other value the earlier adapter and listType stay, and that earlier bitmapAdapter
     * is the one the arrow check at the end reads.
     */
    public void loadBitmaps(ArrayList<Bitmap> items, int findIndex) {

        clickedColor        = ContextCompat.getColor(activity, R.color.footerClickedButton);
        unclickedColor      = ContextCompat.getColor(activity, R.color.footerUnclickedButton);

        this.bitmapItems.clear();
        for( int _x = 0; _x < items.size(); _x ++) {
            this.bitmapItems.add( new BitmapItem( items.get( _x), null, null));
        }

        if( findIndex == 1 || findIndex == 2) {

            this.listType = 1;

            // The initial selection passed in is the remembered color index.
            this.bitmapAdapter = new BitmapAdapter(
                    this.activity,
                    this.windowManager,
                    this,
                    this.bitmapItems,
                    this.selectedColorIndex,
                    this.clickedColor,
                    this.unclickedColor,
                    false, //bCustomColors,
                    this.toolsType != FilterType2.LIP_COLOR,
                    recyclerView);
            this.recyclerView.setAdapter( this.bitmapAdapter);
            this.bitmapAdapter.notifyDataSetChanged();
        }

        // Both indexes must be set, and selectedCustomIndex starts at 0, so in practice this waits
        // for selectedColorIndex to leave -1, even when the custom index is the one scrolled to.
        if ( this.selectedColorIndex != -1 &&
                this.selectedCustomIndex != -1) {

            switch( this.listType) {
                case 1:
                    this.recyclerView.scrollToPosition( this.selectedColorIndex);
                    break;

                case 2:
                case 3:
                    this.recyclerView.scrollToPosition( this.selectedCustomIndex);
                    break;
                default:
                    break;
            }
        }

        if( this.arrowControl) {
            // Arrows appear only for more than ten items and are hidden for ten or fewer.
            if (this.bitmapAdapter.getItemCount() > 10) {
                this.showArrows();
            } else {
                this.hideArrows();
            }
        }
    }

    /**
     * Handles a tap on a bitmap or custom-color item. The scroll puts item index - 1 at the left
     * edge so the tapped item is the second visible: width 100, index 5, offset 230 give 400 - 230
     * = 170, ending at offset 400.
     */
    @Override
    public void onSecondaryAction(View v, int index) {
        if (v == null) {
            return;
        }
        int singleSelWidth = (index - 1) * this.bitmapAdapter.getItemWidth() - this.recyclerView.computeHorizontalScrollOffset();
        this.recyclerView.smoothScrollBy(singleSelWidth, 0);

        // The index is stored under the list that is showing, so reloading that list scrolls back
        // to it.
        if( this.listType == 1) {
            this.selectedColorIndex = index;
        }
        else if( this.listType == 2){
            this.selectedCustomIndex = index;
        }

        // Every item is cleared before the tapped one is marked, which keeps a single highlight.
        for( int _x = 0; _x < this.bitmapItems.size(); _x ++) {
            this.bitmapAdapter.setItemSelected(_x, false);
        }
        this.bitmapAdapter.setItemSelected(index, true);

        if (this.listener != null) {
            this.listener.onSecondaryAction(v, index);
        }
    }

    /**
     * Handles a tap on a labeled item with the same scroll, highlight and store steps, but against
     * labeledAdapter, using its item height as the step and always storing into
     * selectedCustomIndex. It is forwarded as onSecondaryAction, so the outer listener sees
     * labeled taps the same way as bitmap taps.
     */
    @Override
    public void onTertiaryAction(View v, int index) {
        if (v == null) {
            return;
        }
        int singleSelWidth = (index - 1) * this.labeledAdapter.getItemHeight() - this.recyclerView.computeHorizontalScrollOffset();
        this.recyclerView.smoothScrollBy(singleSelWidth, 0);

        this.selectedCustomIndex = index;

        for( int _x = 0; _x < this.labeledItems.size(); _x ++) {
            this.labeledAdapter.highlightItem(_x, false);
        }
        this.labeledAdapter.highlightItem(index, true);

        if (this.listener != null) {
            this.listener.onSecondaryAction(v, index);
        }
    }

    /**
     * Takes effect on the next load: loadLabeledItems and loadCustomColors pass it to the adapter
     * as the initial selection and scroll to it.
     */
    public void setCustomIndex(int customIndex) {
        this.selectedCustomIndex = customIndex;
    }

    /**
     * labels needs at least as many entries as items, since each index reads both. listType is
     * always 2 here, so the restore below always takes the custom index branch.
     */
    public void loadLabeledItems( ArrayList<Bitmap> items, ArrayList<String> labels) {

        clickedColor = ContextCompat.getColor(activity, R.color.footerClickedButton);
        unclickedColor = ContextCompat.getColor(activity, R.color.footerUnclickedButton);

        this.labeledItems.clear();
        for( int _x = 0; _x < items.size(); _x ++) {
            this.labeledItems.add( new ButtonTextItem( items.get( _x), labels.get( _x), null, null));
        }
        this.listType = 2;

        this.labeledAdapter = new ButtonTextAdapter(
                this.activity,
                this.windowManager,
                this,
                this.labeledItems,
                this.selectedCustomIndex,
                clickedColor,
                unclickedColor,
                false,
                true,
                recyclerView);
        this.recyclerView.setAdapter( this.labeledAdapter);
        this.labeledAdapter.notifyDataSetChanged();

        if (this.selectedColorIndex != -1 &&
                this.selectedCustomIndex != -1) {

            switch( this.listType) {
                case 1:
                    this.recyclerView.scrollToPosition( this.selectedColorIndex);
                    break;

                case 2:
                case 3:
                    this.recyclerView.scrollToPosition( this.selectedCustomIndex);
                    break;
                default:
                    break;
            }
        }

        if( this.arrowControl) {
            if (this.labeledAdapter.getItemCount() > 10) {
                this.showArrows();
            } else {
                this.hideArrows();
            }
        }
    }

    /**
     * Entry 0 of bitmapItems is the custom-color icon and each later entry i is a swatch for
     * customColors entry i, so positions match the custom color list and customColors entry 0 is
     * never drawn. An empty or one-element list shows only the icon.
     */
    public void loadCustomColors(ArrayList<CustomColor> customColors ) {

        clickedColor    = ContextCompat.getColor( activity, R.color.footerClickedButton);
        unclickedColor  = ContextCompat.getColor( activity, R.color.footerUnclickedButton);

        this.bitmapItems.clear();

        Bitmap _bitmap = MakeupColors.drawableToBitmap( ContextCompat.getDrawable( activity,R.drawable.icon_custom_color));
        this.bitmapItems.add( new BitmapItem( _bitmap, null, null));
        for( int _x = 1; _x < customColors.size(); _x ++) {
            // Each swatch is a 200 x 200 bitmap holding an anti-aliased filled circle of radius
            // 100 centred at (100, 100), so the circle touches all four edges.
            Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(customColors.get( _x).getColor());
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(100, 100, 100, paint);
            this.bitmapItems.add( new BitmapItem( bitmap, null, null));
        }

        this.bitmapAdapter = new BitmapAdapter(
                this.activity,
                this.windowManager,
                this,
                this.bitmapItems,
                this.selectedCustomIndex,
                clickedColor,
                unclickedColor,
                true, // bCustomColors
                false,
                recyclerView);
        this.recyclerView.setAdapter(this.bitmapAdapter);
        this.bitmapAdapter.notifyDataSetChanged();

        this.listType = 2;
        // Unlike the other loads, this scroll does not wait for selectedColorIndex to be set.
        this.recyclerView.scrollToPosition( this.selectedCustomIndex);

        if( this.arrowControl) {
            if (this.bitmapAdapter.getItemCount() > 10) {
                this.showArrows();
            } else {
                this.hideArrows();
            }
        }
    }

    public void hideRecycler() {
        this.recyclerView.setVisibility(View.GONE);
    }

    /**
     * Handles a tap in the lip color list and needs initColorList to have set colorAdapter. It
     * scrolls item index - 1 to the left edge like onSecondaryAction and moves the highlight, then
     * forwards without storing the index.
     */
    @Override
    public void onPrimaryAction(View v, int index) {
        if (v == null) {
            return;
        }
        int singleSelWidth = (index - 1) * this.colorAdapter.getItemWidth() - this.recyclerView.computeHorizontalScrollOffset();
        this.recyclerView.smoothScrollBy(singleSelWidth, 0);

        for( int _x = 0; _x < this.colorItems.size(); _x ++) {
            this.colorAdapter.setItemSelected(_x, false);
        }
        this.colorAdapter.setItemSelected(index, true);

        if( this.listener != null) {
            this.listener.onPrimaryAction(v, index);
        }
    }

    /**
     * Besides picking the item restored for listType 1, any value other than -1 unlocks the
     * restore scroll in loadBitmaps and loadLabeledItems.
     */
    public void setColorIndex(int colorIndex) {
        this.selectedColorIndex = colorIndex;
    }
}
