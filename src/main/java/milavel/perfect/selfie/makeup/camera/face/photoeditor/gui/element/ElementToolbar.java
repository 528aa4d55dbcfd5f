/*
 * Sets up a tool strip for an AdjustItem editor: a tool button, a move or rotate button, an
 * optional erase button and a help button, all found in a given root view. The editor's filterType
 * decides which buttons appear. The current choice is shown by tinting one button's icon and title
 * with the selected color and the others with the deselected color. Each choice is reported to a
 * ToolListener. The constructor only stores references; setupButtons must run before any button
 * works.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import logging.core.Logger;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model.AdjustItem;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.ImageTint;

public class ElementToolbar {

    private View rootView;
    private Context context;
    private AdjustItem editor;
    private ToolListener listener;

    private int selectedColor, deselectedColor;
    private RelativeLayout eraseButton,moveButton,toolButton,tutorialButton;

    private TextView mainTitle,toolTitle,eraseTitle;
    private ImageView mainIcon,toolIcon,eraseIcon;

    public ElementToolbar(Context context, View rootView, AdjustItem editor, ToolListener listener) {
        this.context = context;
        this.rootView = rootView;
        this.editor = editor;
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupEraseButton() {
        eraseIcon =  eraseButton.findViewById(R.id.icon);
        eraseIcon.setImageResource(R.drawable.icon_eraser);
        eraseTitle =  eraseButton.findViewById(R.id.title);
        eraseTitle.setText(R.string.erase);
        // A touch listener is used instead of a click listener so erasing can last while the
        // button is held. It reports true on ACTION_DOWN and false on ACTION_UP, while other
        // actions only re-tint.
        eraseButton.setOnTouchListener((View v, MotionEvent event) -> {
            handleEraseTouch(event);
            return true;
        });
    }

    private void setupMoveButton() {
        mainIcon =  moveButton.findViewById(R.id.icon);
        mainTitle =  moveButton.findViewById(R.id.title);
        mainIcon.setImageResource(R.drawable.icon_move);
        mainTitle.setText(R.string.move);
        moveButton.setOnClickListener((View view) -> selectMove());
    }

    private void setupToolButton() {
        toolIcon =  toolButton.findViewById(R.id.icon);
        toolTitle =  toolButton.findViewById(R.id.title);
        toolIcon.setImageResource(editor.getIconRes());
        toolTitle.setText(editor.getTitleRes());
        toolButton.setOnClickListener((View view) -> selectTool());
    }

    private void setupTutorialButton() {
        ImageView tutorialIcon = tutorialButton.findViewById(R.id.icon);
        TextView tutorialTitle = tutorialButton.findViewById(R.id.title);
        tutorialIcon.setImageResource(R.drawable.icon_help);
        tutorialTitle.setText(R.string.help);
        tutorialButton.setOnClickListener((View view) ->  {
            if (listener != null) {
                listener.onTutorialRequested();
            }
        });
    }

    /**
     * Move and rotate share one button and the same main fields, so both highlight the main slot
     * and report onTransformSelected.
     */
    private void selectMove() {
        applyTint(mainTitle, mainIcon, true);
        applyTint(toolTitle, toolIcon, false);
        applyTint(eraseTitle, eraseIcon, false);
        if (listener != null) {
            listener.onTransformSelected();
        }
    }

    private void selectRotate() {
        applyTint(mainTitle, mainIcon, true);
        applyTint(toolTitle, toolIcon, false);
        applyTint(eraseTitle, eraseIcon, false);
        if (listener != null) {
            listener.onTransformSelected();
        }
    }

    private void selectTool() {
        applyTint(mainTitle, mainIcon, false);
        applyTint(toolTitle, toolIcon, true);
        applyTint(eraseTitle, eraseIcon, false);
        if (listener != null) {
            listener.onToolSelected();
        }
    }

    /**
     * Reuses moveButton and the main icon and title, replacing the move icon, label and click
     * action with rotate ones.
     */
    private void setupRotateButton() {
        mainIcon =  moveButton.findViewById(R.id.icon);
        mainTitle =  moveButton.findViewById(R.id.title);
        mainIcon.setImageResource(R.drawable.icon_rotate);
        mainTitle.setText(R.string.rotate);
        moveButton.setOnClickListener((View view) -> selectRotate());
    }

    /**
     * The colors are read first because the later tint calls use them. For BLUR, neither move nor
     * rotate is set up, so the main title and icon are still null when the final tint runs.
     * applyTint skips a null title and logs any exception.
     */
    public void setupButtons() {
        selectedColor = ContextCompat.getColor(context, R.color.button_selected);
        deselectedColor = ContextCompat.getColor(context, R.color.button_deselected);
        ContextCompat.getColor(context,R.color.button_deselected);

        eraseButton = rootView.findViewById(R.id.button_erase);
        moveButton = rootView.findViewById(R.id.button_move);
        toolButton = rootView.findViewById(R.id.button_tool);
        tutorialButton = rootView.findViewById(R.id.button_tutorial);


        setupToolButton();

        if (editor.filterType != FilterType2.BLUR && editor.filterType != FilterType2.CROP) {
            setupMoveButton();
        }

        // CROP is also in the list below, so after the rotate setup the shared button ends up
        // GONE.
        if (editor.filterType == FilterType2.CROP) {
            setupRotateButton();
        }

        if (editor.filterType == FilterType2.BLUR
                || editor.filterType == FilterType2.LIP_COLOR
                || editor.filterType == FilterType2.EYE_LASH
                || editor.filterType == FilterType2.EYE_LINER
                || editor.filterType == FilterType2.EYE_SHADOW
                || editor.filterType == FilterType2.EYE_DOUBLE_LID
                || editor.filterType == FilterType2.EYE_BAG
                || editor.filterType == FilterType2.EYE_BRIGHTEN
                || editor.filterType == FilterType2.EYE_RED
                || editor.filterType == FilterType2.EYE_COLOR
                || editor.filterType == FilterType2.EYE_BROW
                || editor.filterType == FilterType2.CROP) {
            moveButton.setVisibility(View.GONE);
        }

        setupTutorialButton();

        // Only these four types get an erase button. Every other type hides the erase slot and
        // leaves the erase icon and title unset.
        if (editor.filterType == FilterType2.TEETH_WHITENING_MANUAL || editor.filterType == FilterType2.SMOOTH || editor.filterType == FilterType2.DETAILS_FILTER || editor.filterType == FilterType2.FACE_SKIN) {
            setupEraseButton();
        } else {
            eraseButton.setVisibility(View.GONE);
        }
        // Starting state: the tool slot is highlighted and the main slot is plain; the erase slot
        // is not tinted here.
        applyTint(mainTitle, mainIcon, false);
        applyTint(toolTitle, toolIcon, true);
    }

    private void handleEraseTouch(MotionEvent event) {
        applyTint(mainTitle, mainIcon, false);
        applyTint(toolTitle, toolIcon, false);
        applyTint(eraseTitle, eraseIcon, true);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (listener != null) {
                listener.onEraseStateChanged(false);
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (listener != null) {
                listener.onEraseStateChanged(true);
            }
        }
    }

    /**
     * Exceptions are logged instead of thrown, so a failed tint does not stop the caller, and a
     * null title is simply skipped.
     */
    public void applyTint(TextView title,ImageView icon, boolean selected) {
        try {
            int color = selected ? selectedColor : deselectedColor;
            ImageTint.setTint(icon, color);
            if(title!=null)
                title.setTextColor(color);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so the strip gives up its layout space when hidden.
     */
    public void setRootVisible(boolean visible){
        if (visible){
            rootView.setVisibility(View.VISIBLE);
        } else{
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Callbacks for the strip. onEraseStateChanged gets true when the erase button is pressed and
     * false when it is released.
     */
    public interface ToolListener {

        void onEraseStateChanged(boolean value);

        void onTransformSelected();

        void onTutorialRequested();

        void onToolSelected();
    }
}
