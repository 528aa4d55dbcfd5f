/*
 * Two-option chin/width selector for the face slim tool. The constructor only stores the context,
 * root view and listener, so bind must run before anything else. bind looks up the chin and width
 * rows, fills their icon and title, wires the click handlers and marks chin as selected. Each
 * click recolours both rows so exactly one is highlighted, then tells the Listener which row was
 * chosen. show and hide only toggle the root view's visibility.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.tools;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import timber.log.Timber;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.ImageTint;

public class FaceSlimPanel {
    private Context context;
    private View view;
    private int selectedColor;
    private int unselectedColor;
    private RelativeLayout chinLayout;
    private RelativeLayout widthLayout;
    private ImageView chinIcon;
    private ImageView widthIcon;
    private TextView chinTitle;
    private TextView widthTitle;
    /**
     * May be null; clicks then only recolour the rows.
     */
    private Listener listener;

    public FaceSlimPanel(Context context, LinearLayout view, Listener listener) {
        this.context = context;
        this.view = view;
        this.listener = listener;
    }

    public void bind() {
        // Colours are resolved here, not in the constructor, so calling setItemState before bind
        // tints with 0.
        this.selectedColor = ContextCompat.getColor(this.context, R.color.slimClickedButton);
        this.unselectedColor = ContextCompat.getColor(this.context, R.color.slimUnclickedButton);

        this.chinLayout = (RelativeLayout) this.view.findViewById(R.id.rlFaceChin);
        this.widthLayout = (RelativeLayout) this.view.findViewById(R.id.rlFaceWidth);

        // Both rows use the same item layout, so each icon and title is found inside its own row
        // by the same ids.
        this.chinIcon = (ImageView) this.chinLayout.findViewById(R.id.icon);
        this.chinTitle = (TextView) this.chinLayout.findViewById(R.id.title);
        this.chinIcon.setImageResource(R.drawable.icon_face_chin);
        this.chinTitle.setText(R.string.slim_face_chin);

        this.widthIcon = (ImageView) this.widthLayout.findViewById(R.id.icon);
        this.widthTitle = (TextView) this.widthLayout.findViewById(R.id.title);
        this.widthIcon.setImageResource(R.drawable.icon_face_width);
        this.widthTitle.setText(R.string.slim_face_width);

        this.chinLayout.setOnClickListener(item -> onChinSelected());
        this.widthLayout.setOnClickListener(item -> onWidthSelected());

        // Chin starts highlighted, and the listener is not called for this initial state.
        setItemState(this.chinTitle, this.chinIcon, true);
        setItemState(this.widthTitle, this.widthIcon, false);
    }

    public void show() {
        this.view.setVisibility(View.VISIBLE);
    }

    /**
     * True applies the selected colour and false applies the
     * unselected one. Any exception from tinting is caught and handed to Timber.e instead of
     * propagating.
     */
    public void setItemState(TextView targetTv, ImageView targetIv, boolean selected) {
        try {
            int targetColor;

            if (selected) {
                targetColor = this.selectedColor;
            } else {
                targetColor = this.unselectedColor;
            }

            ImageTint.setTint(targetIv, targetColor);
            targetTv.setTextColor(targetColor);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Both rows are recoloured before the listener runs.
     */
    private void onChinSelected() {
        setItemState(chinTitle, chinIcon, true);
        setItemState(widthTitle, widthIcon, false);
        if (listener != null) {
            listener.onChinClicked();
        }
    }

    private void onWidthSelected() {
        setItemState(chinTitle, chinIcon, false);
        setItemState(widthTitle, widthIcon, true);
        if (listener != null) {
            listener.onWidthClicked();
        }
    }

    public void hide() {
        // INVISIBLE, not GONE, so the panel keeps its space in the layout.
        this.view.setVisibility(View.INVISIBLE);
    }

    public interface Listener {
        void onChinClicked();

        void onWidthClicked();
    }
}
