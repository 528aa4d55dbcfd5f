/*
 * Wires a face-editing toolbar found inside a given root view. It sets up undo and redo buttons, a
 * change-face button that doubles as a landmark-selection button, a press-and-hold compare button,
 * an apply button and an intensity seek bar. Clicks and touches go to a ToolbarActionListener.
 * EditorState is read to decide which buttons are enabled or shown. After each handled click,
 * updateButtonStates posts a refresh to the main looper. The landmarkMode flag, set through
 * setLandmarkMode, switches the change-face button's action, hint text and (for a
 * FloatingActionButton) its icon. The constructor resolves every view at once, so the root must
 * already contain all the listed ids.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.SelfixApp;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.EditorState;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filters.photometry.ui.StartPointSeekBar;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.ToolbarActionListener;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.ViewHelper;

public class ChangeFaceToolbar implements View.OnClickListener {
    private Context context;
    private View root;
    private ToolbarActionListener listener;
    private EditorState editorState;

    public IndicatorSeekBar intensitySeekBar;
    private OnSeekChangeListener seekChangeListener;

    private View backwardButton;
    private View forwardButton;
    private View changeFaceButton;
    public Button applyButton;
    private View restoreButton;
    private View backwardCoord;
    private View forwardCoord;
    private View changeFaceCoord;
    private View restoreCoord;
    private RelativeLayout intensityLayout;
    /**
     * When true, the change-face button reports onSelectFaceClicked instead of
     * onChangeFaceClicked. It also keeps its 50dp bottom offset even with no undo history, and
     * updateButtonStates does not hide it when the editor cannot change face.
     */
    public boolean landmarkMode = false;

    public ChangeFaceToolbar(Context context, ToolbarActionListener listener, EditorState editorState, View root, OnSeekChangeListener seekChangeListener) {
        this.context = context;
        this.root = root;
        this.editorState = editorState;
        this.listener = listener;
        this.seekChangeListener = seekChangeListener;
        setupViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupViews() {

        backwardButton = root.findViewById(R.id.history_btn_backward);
        forwardButton = root.findViewById(R.id.history_btn_forward);
        // Long presses show a hint toast. Returning true consumes the long press, so no onClick
        // follows it.
        backwardButton.setOnLongClickListener(view -> {
            ViewHelper.showHintToast(view, context.getString(R.string.backward), context);
            return true;
        });
        forwardButton.setOnLongClickListener(view -> {
            ViewHelper.showHintToast(view, context.getString(R.string.forward), context);
            return true;
        });

        restoreButton = root.findViewById(R.id.history_btn_restore);

        changeFaceButton = root.findViewById(R.id.btn_change_face);
        changeFaceButton.setOnLongClickListener(view -> {
            // The hint is picked when the press happens, so it follows whatever landmarkMode is at
            // that moment.
            int textResource = landmarkMode
                    ? R.string.landmark_adjustment
                    : R.string.change_face;
            ViewHelper.showHintToast(view, context.getString(textResource), context);
            return true;
        });

        backwardCoord = root.findViewById(R.id.coord_backward);
        forwardCoord = root.findViewById(R.id.coord_forward);
        changeFaceCoord = root.findViewById(R.id.coord_change_face);
        restoreCoord = root.findViewById(R.id.coord_restore);

        intensitySeekBar = root.findViewById(R.id.sb_intensity);
        StartPointSeekBar rangeSeekBar = root.findViewById(R.id.sb_intensity_start_point);

        intensityLayout = root.findViewById(R.id.rl_intensity_layout);

        backwardButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        changeFaceButton.setOnClickListener(this);
        // The restore button works as a compare control: every touch event of the gesture, from
        // down to up, is passed to onCompareTouch. Returning true keeps the gesture's later events
        // coming here, even when no listener is set.
        restoreButton.setOnTouchListener((View v, MotionEvent event) -> {
            if (listener == null) {
                return true;
            }
            listener.onCompareTouch(event);
            return true;
        });
        applyButton = root.findViewById(R.id.btnApply);
        applyButton.setOnClickListener(
                (View view) -> {
                    if (listener == null) {
                        return;
                    }
                    listener.onApplyClicked();
                });
        // The listener given to the constructor is attached here; setSeekChangeListener can swap
        // it later.
        intensitySeekBar.setOnSeekChangeListener(seekChangeListener);
    }

    /**
     * Puts back the ripple thumb; resetThumb schedules this 200 ms after it shows the alpha thumb.
     */
    private void applyRippleThumb() {
        if (intensitySeekBar != null) {
            intensitySeekBar.setThumbDrawable(ContextCompat.getDrawable(context, R.drawable.seekbar_selector_thumb_ripple_drawable));
        }
    }

    /**
     * Only a FloatingActionButton can take an image resource, so other view types keep the icon
     * and long-click hint set in setupViews. The re-registered hint also reads landmarkMode at
     * press time.
     */
    private void updateLandmarkButton() {
        if (changeFaceButton instanceof FloatingActionButton) {
            // Out of landmark mode the layout's change-face icon comes back.
            ((FloatingActionButton) changeFaceButton).setImageResource(landmarkMode ? R.drawable.icon_landmark_dots : android.R.drawable.ic_menu_edit);
            changeFaceButton.setOnLongClickListener(
                    (View v) -> {
                        ViewHelper.showHintToast(
                                v,
                                context.getString(landmarkMode ? R.string.landmark_adjustment : R.string.change_face), this.context);
                        return true;
                    });
        }
    }

    /**
     * Makes the change-face holder visible and sets its bottom margin; both updateButtonStates and
     * setLandmarkMode rely on this.
     */
    private void showChangeFaceButton() {
        changeFaceCoord.setVisibility(View.VISIBLE);

        float density = context.getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams btnChangeLayoutParams =
                (RelativeLayout.LayoutParams) changeFaceCoord.getLayoutParams();
        final int bottomMarginPx;
        if (editorState.canUndo() || landmarkMode) {
            // The 50dp offset is converted to pixels with the screen density. For example, density
            // 2.75 gives (int) 137.5 = 137 px; without undo history or landmark mode the margin is
            // 0.
            bottomMarginPx = (int) (50 * density);
        } else {
            bottomMarginPx = (int) (0 * density);
        }
        btnChangeLayoutParams.bottomMargin = bottomMarginPx;
        changeFaceCoord.setLayoutParams(btnChangeLayoutParams);
    }

    public void setSeekChangeListener(OnSeekChangeListener seekChangeListener) {
        this.seekChangeListener = seekChangeListener;
        intensitySeekBar.setOnSeekChangeListener(this.seekChangeListener);
    }

    public void hideChangeFaceButton() {
        changeFaceCoord.setVisibility(View.GONE);
    }

    public void hideRoot() {
        // The change is posted to the main looper, so any thread may call this, but the root is
        // hidden on a later main-thread pass, not before the method returns.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> ChangeFaceToolbar.this.root.setVisibility(View.GONE));
    }

    public void hideCoordControls() {
        backwardCoord.setVisibility(View.INVISIBLE);
        forwardCoord.setVisibility(View.INVISIBLE);

        // With the undo and redo holders hidden, the intensity bar's left margin shrinks to 20dp.
        // showCoordControls sets it back to 100dp.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) intensityLayout.getLayoutParams();
        int dimension = (int) context.getResources().getDimension(R.dimen.dimen_20dp);
        layoutParams.leftMargin = dimension;
        intensityLayout.setLayoutParams(layoutParams);

    }

    public void hideIntensity() {
        intensityLayout.setVisibility(View.INVISIBLE);
    }

    public void hideRestoreButton() {
        // Hiding the compare button narrows the intensity bar's right margin to 20dp;
        // showRestoreButton widens it to 70dp to leave room for the button.
        restoreCoord.setVisibility(View.GONE);
        setIntensityMargin(R.dimen.dimen_20dp);
    }

    public void showApplyButton() {
        applyButton.setVisibility(View.VISIBLE);
    }

    public void showRoot() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> ChangeFaceToolbar.this.root.setVisibility(View.VISIBLE));
    }

    @Override
    public void onClick(View v) {
        // With no listener the click is ignored entirely, including the button-state refresh at
        // the end.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_change_face:
                ViewHelper.disableViewBriefly(v);
                if (landmarkMode) {
                    listener.onSelectFaceClicked();
                } else {
                    listener.onChangeFaceClicked();
                }
                break;
            case R.id.history_btn_backward:
                listener.onUndoClicked();
                break;
            case R.id.history_btn_forward:
                listener.onRedoClicked();
                break;
        }
        // The refresh is posted, so it runs after this click handling finishes and reads
        // EditorState as it is then.
        updateButtonStates();
    }

    public void showCoordControls() {
        backwardCoord.setVisibility(View.VISIBLE);
        forwardCoord.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) intensityLayout.getLayoutParams();
        int dimension = (int) context.getResources().getDimension(R.dimen.dimen_100dp);
        layoutParams.leftMargin = dimension;
        intensityLayout.setLayoutParams(layoutParams);
    }

    public void showIntensity() {
        intensityLayout.setVisibility(View.VISIBLE);
    }

    public void showRestoreButton() {
        restoreCoord.setVisibility(View.VISIBLE);
        setIntensityMargin(R.dimen.dimen_70dp);
    }

    /**
     * Buttons that cannot act are made unclickable and dimmed to 0.7 alpha rather than hidden. The
     * compare button is shown only while undo is possible. The change-face button is shown when
     * the editor can change face and the app setting allows it. Otherwise it is hidden, unless
     * landmark mode keeps it as a selection button.
     */
    public void updateButtonStates() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(
                () -> {
                    if (editorState.canRedo()) {
                        forwardButton.setClickable(true);
                        forwardButton.setAlpha(1f);
                    } else {
                        forwardButton.setClickable(false);
                        forwardButton.setAlpha(0.7f);
                    }

                    if (editorState.canUndo()) {
                        backwardButton.setClickable(true);
                        backwardButton.setAlpha(1f);
                        showRestoreButton();
                    } else {
                        backwardButton.setClickable(false);
                        backwardButton.setAlpha(0.7f);
                        hideRestoreButton();
                    }

                    if (editorState.canChangeFace()) {
                        // If the app setting is off, nothing happens here, so the button keeps
                        // whatever visibility it already had.
                        if (SelfixApp.getInstance().isChangeFaceEnabled()) {
                            showChangeFaceButton();
                        }

                    } else if (!landmarkMode) {
                        hideChangeFaceButton();
                    }
                });
    }

    /**
     * Only the right margin changes. getDimension returns pixels as a float, and the cast
     * truncates it.
     */
    private void setIntensityMargin(int intensityDimRes) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) intensityLayout.getLayoutParams();
        int dimension = (int) context.getResources().getDimension(intensityDimRes);
        layoutParams.rightMargin = dimension;
        intensityLayout.setLayoutParams(layoutParams);
    }

    public void hideApplyButton() {
        applyButton.setVisibility(View.INVISIBLE);
    }

    public View getBackwardButton() {
        return this.backwardButton;
    }

    public View getForwardButton() {
        return this.forwardButton;
    }

    public View getRestoreButton() {
        return this.restoreButton;
    }

    public void setRestoreAlpha(float alpha) {
        restoreButton.setAlpha(alpha);
    }

    /**
     * showChangeFaceButton makes the button visible and sets its margin even if updateButtonStates
     * had hidden it. updateLandmarkButton then swaps the icon and hint to match the new mode.
     */
    public void setLandmarkMode(boolean landmarkMode) {
        this.landmarkMode = landmarkMode;
        showChangeFaceButton();
        updateLandmarkButton();
    }

    // Shows the alpha thumb briefly, then switches back to the ripple thumb.
    public void resetThumb() {
        if (intensitySeekBar != null) {
            intensitySeekBar.setThumbDrawable(ContextCompat.getDrawable(context, R.drawable.seekbar_custom_indicator_bg_oval_alpha));
            // The no-argument Handler binds to the calling thread's looper, so call this from a
            // thread that has one, normally the main thread.
            new Handler()
                    .postDelayed(
                            () -> {
                                applyRippleThumb();
                            },
                            200);
        }
    }

    /**
     * Makes the bar symmetric around zero. A range of 50 gives -50..50, with the tick mark and
     * start point in the center and the thumb reset to 0.
     */
    public void setIntensityRange(int intensityRange) {
        intensitySeekBar.setMin(-intensityRange);
        intensitySeekBar.setMax(intensityRange);
        intensitySeekBar.setTickMarkInCenter(true);
        intensitySeekBar.setStartPointInCenter(true);
        intensitySeekBar.setProgress(0.0F);
    }
}
