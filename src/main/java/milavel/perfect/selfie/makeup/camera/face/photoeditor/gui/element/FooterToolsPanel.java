/*
 * Fills a horizontal recycler with icon-and-label tool buttons taken from resource arrays for the
 * chosen tool type, and relays taps to a FooterActionListener. For the main menu and photometry it
 * also keeps one button highlighted, and for the main menu it dispatches to the
 * ToolbarActionListener by icon. Arrow buttons scroll one item per tap, and a one-time pulsing
 * hint on the right arrow runs until the first scroll or right-arrow tap. The static
 * arrowHintRunning flag links the constructor, the animation listener, the scroll listener and the
 * arrow handlers, and it is the same for every instance.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import logging.core.Logger;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.Meri_Add_Wali_Class;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.adapters.ToolAdapter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.holder.FooterViewHolder;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.FooterActionListener;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.ToolbarActionListener;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model.AdjustItem;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.AppPreferences;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.ArrowVisibility;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.BuildVersionHelper;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.ViewHelper;

/**
 * Footer bar of tool icons with scroll arrows. loadTools fills it for one tool type, and main-menu
 * taps go to a ToolbarActionListener by icon id.
 */
public class FooterToolsPanel implements FooterActionListener, View.OnClickListener {

    private ImageView arrowRight;
    private ImageView arrowLeft;

    private WindowManager windowManager;
    private Context context;

    /**
     * Rebuilt by loadTools; each item carries the view holder that setItemSelected styles, which
     * is null while the item has no bound view.
     */
    private ArrayList<AdjustItem> items;
    private HorizontalRecyclerView recyclerView;
    private ToolAdapter toolAdapter;
    private FooterActionListener itemClickListener;
    private boolean labelsEnabled;

    /**
     * -1 until loadTools runs; after that it is 0 for the main menu, 1 for retouch, 2 for makeup
     * and 5 for photometry, as loadTools maps them.
     */
    private int toolType;

    Meri_Add_Wali_Class meraAD;
    /**
     * Static, so a new panel resets it, and an animation started by an earlier panel also sees the
     * new value.
     */
    private static boolean arrowHintRunning;
    private ToolbarActionListener actionListener;

    public FooterToolsPanel(
            Context context,
            WindowManager windowManager,
            FooterActionListener listener,
            HorizontalRecyclerView recyclerView,
            ImageView leftArrow,
            ImageView rightArrow,
            boolean labelsEnabled) {

        this.context = context;
        this.windowManager = windowManager;
        this.toolType = -1;

        this.items = new ArrayList();
        this.recyclerView = recyclerView;
        this.arrowLeft = leftArrow;
        this.arrowRight = rightArrow;

        // event setup
        this.arrowLeft.setOnClickListener(this);
        this.arrowRight.setOnClickListener(this);

        meraAD = new Meri_Add_Wali_Class(this.context);

        // arrow hint animation
        arrowHintRunning = false;
        // The preference is cleared straight away, so the hint plays in at most one panel creation
        // until it is marked pending again.
        if ( AppPreferences.isArrowHintPending( context )) {
            arrowHintRunning = true;
            // Pulses the right arrow's color filter from a lighter grey to a darker one and back;
            // see animateColor.
            animateColor(rightArrow, "colorFilter", Color.parseColor("#aaaaaa"), Color.parseColor("#555555"));
            AppPreferences.setArrowHintPending( context, false );
        }

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Set on every scroll state change, including those started by the arrows'
                // smoothScrollBy, and never reset.
                scrolledByUser = true;
                // The first scroll of any kind ends the hint.
                if (FooterToolsPanel.arrowHintRunning) {
                    FooterToolsPanel.this.updateArrowVisibility();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                ArrowVisibility.update(recyclerView, leftArrow, rightArrow);
            }
        });

        this.itemClickListener = listener;
        this.labelsEnabled = labelsEnabled;
    }

    /**
     * Highlights only position and clears every other item; an out-of-range position clears them
     * all.
     */
    private void updateSelection(int position) {

        int totalSize = items.size();

        for (int i = 0; i < totalSize; i++) {
            setItemSelected(i, i == position);
        }
    }

    private ArgbEvaluator colorEvaluator;
    /**
     * ObjectAnimator calls the setter named by action, here setColorFilter(int) on the ImageView,
     * with values blended by ArgbEvaluator. The set plays from-to for 500 ms and then to-from for
     * 500 ms, a one-second pulse, and restarts itself from its end listener while the hint runs.
     */
    private void animateColor(View view, String action, int colorFrom, int colorTo) {

        colorEvaluator = new ArgbEvaluator();

        final ValueAnimator anim = ObjectAnimator.ofObject(view, action, colorEvaluator, colorFrom, colorTo);
        anim.setDuration(500);

        final ValueAnimator anim2 = ObjectAnimator.ofObject(view, action, colorEvaluator, colorTo, colorFrom);
        anim2.setDuration(500);

        final AnimatorSet set = new AnimatorSet();
        set.play(anim2).after(anim);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (FooterToolsPanel.arrowHintRunning) {
                    // Not restarted once the arrow has left its window, as the screen closes.
                    if (view.isAttachedToWindow()) set.start();
                } else {

                    // Guards the modulo below against a zero item width.
                    if (FooterToolsPanel.this.toolAdapter.getItemWidth() == 0) {
                        return;
                    }
                    int lastVisiblePosition = ((LinearLayoutManager) FooterToolsPanel.this.recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    int count = FooterToolsPanel.this.recyclerView.getAdapter().getItemCount();
                    int left = FooterToolsPanel.this.recyclerView.computeHorizontalScrollOffset() % FooterToolsPanel.this.toolAdapter.getItemWidth();
                    int margin = FooterToolsPanel.this.toolAdapter.getItemWidth() - FooterToolsPanel.this.toolAdapter.getScreenWidth() % FooterToolsPanel.this.toolAdapter.getItemWidth();

                    // The right arrow is hidden only when the last item is visible and the offset
                    // remainder equals the right margin, meaning the viewport's right edge sits on
                    // the final item boundary: width 100 and screen 1050 give a margin of 50,
                    // which is met at offset 250.
                    if (lastVisiblePosition >= count - 1 && left == margin) {
                        FooterToolsPanel.this.arrowRight.setClickable(false);
                        FooterToolsPanel.this.arrowRight.setVisibility(View.INVISIBLE);
                    } else {
                        FooterToolsPanel.this.arrowRight.setClickable(true);
                        FooterToolsPanel.this.arrowRight.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        set.start();
    }

    /**
     * Stops the hint first, then aligns the viewport's right edge with the next item boundary:
     * width 100, screen 1050, offset 230 give (2 + 1) * 100 - 230 + 50 = 120, reduced mod 100 to
     * 20, ending at offset 250. A remainder of 0 becomes a full item width.
     */
    private void scrollRight() {

        if( arrowHintRunning) {
            this.updateArrowVisibility();
        }

        // A zero width would make the division and modulo below throw.
        if (this.toolAdapter.getItemWidth() == 0) {
            return;
        }
        int leftoverTotal = this.toolAdapter.getItemWidth() - this.toolAdapter.getScreenWidth() % this.toolAdapter.getItemWidth();
        int dx = (this.recyclerView.computeHorizontalScrollOffset() / this.toolAdapter.getItemWidth() + 1)
                * this.toolAdapter.getItemWidth() - this.recyclerView.computeHorizontalScrollOffset() + leftoverTotal;
        dx %= this.toolAdapter.getItemWidth();
        if (dx <= 0) {
            dx += this.toolAdapter.getItemWidth();
        }

        this.recyclerView.smoothScrollBy(dx, 0);
    }

    public void clearItemHighlight(int index) {

        this.setItemSelected(index, false);
    }

    /**
     * Exceptions from scrolling are only logged, and the arrows keep their state.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_arrow_left:

                try {
                    scrollLeft();
                } catch (Exception e) {
                    Logger.error(e);
                }
                break;

            case R.id.iv_arrow_right:

                try {
                    scrollRight();
                } catch (Exception e) {
                    Logger.error(e);
                }
                break;
        }
    }

    // stops the arrow hint animation and shows the right arrow only when more items follow
    private void updateArrowVisibility() {
        // Clearing the flag is what ends the pulse. clearAnimation and animate().cancel() do not
        // touch the AnimatorSet, which at its next end takes the non-hint branch and stops
        // restarting.
        arrowHintRunning = false;

        this.arrowRight.clearAnimation();
        if (BuildVersionHelper.isIcsOrHigher()) {
            this.arrowRight.animate().cancel();
        }

        if (toolAdapter.getItemWidth() == 0) {
            return;
        }

        int _lastItemPosition = ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        int _itemCount = this.recyclerView.getAdapter().getItemCount();
        int _totalLeftWidth = this.recyclerView.computeHorizontalScrollOffset() % this.toolAdapter.getItemWidth();
        int _totalRightWidth = this.toolAdapter.getItemWidth() - this.toolAdapter.getScreenWidth() % this.toolAdapter.getItemWidth();

        // The arrow stays visible while items remain past the last visible one or the right edge
        // is not yet on an item boundary; this is the animation's end test, inverted.
        if (_lastItemPosition < _itemCount - 1 || _totalLeftWidth != _totalRightWidth) {

            this.arrowRight.setClickable(true);
            this.arrowRight.setVisibility(View.VISIBLE);
        } else {
            this.arrowRight.setClickable(false);
            this.arrowRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns null when the item at index has no laid-out view.
     */
    public View findItemView(int index) {
        return this.recyclerView.getLayoutManager().findViewByPosition(index);
    }

    /**
     * toolType: type of tool to load items of
     */
    public void loadTools( int _toolType) {

        // Any type other than 0, 1, 2 and 5 leaves icons null, so items stays empty and any
        // previous adapter stays attached.
        this.toolType = _toolType;

        // initialize items and views
        this.items.clear();

        int clickedColor = ContextCompat.getColor(this.context, R.color.footerClickedButton);
        int unclickedColor = ContextCompat.getColor(this.context, R.color.footerUnclickedButton);

        TypedArray icons = null;
        TypedArray labels = null;

        switch (_toolType) {
            case 0:
                // Footer Main Menu
                icons = this.context.getResources().obtainTypedArray(R.array.flat_ui_icons);
                labels = this.context.getResources().obtainTypedArray(R.array.flat_ui_labels);
                break;

            case 1:
                // Retouch
                icons = this.context.getResources().obtainTypedArray(R.array.footerRetouchIcons);
                labels = this.context.getResources().obtainTypedArray(R.array.footerRetouchLabels);
                break;

            case 2:
                // Makeup
                icons = this.context.getResources().obtainTypedArray(R.array.footerMakeupIcons);
                labels = this.context.getResources().obtainTypedArray(R.array.footerMakeupLabels);
                break;

            case 5:
                // Photometry
                icons = this.context.getResources().obtainTypedArray(R.array.footerPhotometryIcons);
                labels = this.context.getResources().obtainTypedArray(R.array.footerPhotometryLabels);
                break;
        }

        if (icons != null) {
            for (int i = 0; i < icons.length(); i++) {
                int iconType = icons.getResourceId(i, 0);
                // labels needs at least as many entries as icons; each label entry is a string
                // resource id resolved through getString.
                String label = this.context.getString(labels.getResourceId(i, 0));

                this.items.add(
                        new AdjustItem(
                                label,
                                iconType,
                                -1,
                            null));
            }
            this.toolAdapter = new ToolAdapter(this.context, this.windowManager, this, this.items, recyclerView, this.labelsEnabled);
            this.recyclerView.setAdapter(this.toolAdapter);
            toolAdapter.notifyDataSetChanged();

            // Recycled only after the adapter is built, since a recycled TypedArray can no longer
            // be read.
            icons.recycle();
            labels.recycle();
        }

        final int selectionType = _toolType;

        Handler handler = new Handler();
        // The photometry selection is posted so it runs after the current message, giving the
        // recycler a chance to bind views first; setItemSelected skips items that have no view
        // holder yet.
        handler.postDelayed(() -> {
            if (selectionType == 5) { // photometry
                if (this.items.size() > 0) {
                    this.setItemSelected(0, true);
                }
            }
        }, 0);
    }

    /**
     * Moves to the item boundary one step left of the current offset: width 100 and offset 230
     * give (2 - 1) * 100 - 230 = -130, ending at 100. A zero item width throws ArithmeticException
     * here, which onClick catches and logs.
     */
    private void scrollLeft() {
        // scroll one item left

        int dx = (this.recyclerView.computeHorizontalScrollOffset() / this.toolAdapter.getItemWidth() - 1)
                * this.toolAdapter.getItemWidth() - this.recyclerView.computeHorizontalScrollOffset();

        this.recyclerView.smoothScrollBy(dx, 0);
    }

    public void setActionListener(ToolbarActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Needs a prior loadTools call with one of its four types, since that is what creates
     * toolAdapter.
     */
    public void refreshItems() {
        this.toolAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFooterAction(View view, int position, View ignore) {

        if ( this.itemClickListener != null) {
            Logger.debug("onItemClickListener - position %s", position);
            this.itemClickListener.onFooterAction( view, position, recyclerView);

            if ( this.toolType == 5) { // photometry
                this.updateSelection(position);
            }

            // main_menu recycler
            if ( this.toolType == 0 ) {
                this.updateSelection(position);

                Handler handler = new Handler();
                Runnable runnable = new EditorActionRunnable(this, position);
                handler.postDelayed( runnable,1000);
                if ( this.actionListener != null ) {

                    AdjustItem adjustItem = FooterToolsPanel.this.getItem(position);
                    switch (adjustItem.getIconId()) {
                        case R.drawable.icon_retouch:
                            this.actionListener.onChangeFaceClicked();
                            break;
                        case R.drawable.icon_makeup:
                            this.actionListener.onFineTuneClicked();
                            break;
                        case R.drawable.icon_artbot:
                            this.actionListener.onArtbotClicked();
                            break;
                        case R.drawable.icon_image_filter:
                            this.actionListener.onFiltersClicked();
                            break;
                    }
                }
            }
        }
    }

    private boolean scrolledByUser = false;

    /**
     * Styles the item's label and icon through ViewHelper. An unbound item, whose view holder is
     * null, is skipped, while an out-of-range index throws from items.get.
     */
    private void setItemSelected(int itemIndex, boolean isSelected) {

        FooterViewHolder viewHolder = this.items.get(itemIndex).getViewHolder();
        if (viewHolder != null) {
            TextView label = viewHolder.titleView;
            ImageView icon = viewHolder.iconView;

            ViewHelper.setSelectedState(this.context, label, icon, isSelected);
        }
    }

    /**
     * Returns null for an out-of-range index after logging the exception.
     */
    public AdjustItem getItem(int index) {
        try {
            return items.get(index);
        } catch ( Exception e ) {
            Logger.error( e);
        }
        return null;
    }

    public int getToolType() {
        return this.toolType;
    }

    /**
     * True from the first scroll state change onward, whether or not the user started it.
     */
    public boolean hasUserScrolled() {
        return this.scrolledByUser;
    }

    public void showRecycler() {
        this.recyclerView.setVisibility( View.VISIBLE);
    }

    static {
        // Runs once when the class loads, before any panel exists, letting AppCompat inflate
        // vector drawables from resources on older Android versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
}
