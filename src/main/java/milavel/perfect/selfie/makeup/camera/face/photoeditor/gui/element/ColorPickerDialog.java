/*
 * Builds a bottom-anchored color picker dialog that copies the host activity's system UI
 * visibility flags. When setupLayout is called, it inflates the picker layout, sizes it to the
 * full screen width and 35% of the screen height, and lifts it 30% of the screen height above the
 * bottom. colorPicker is only set inside setupLayout, so that call must come first.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jaredrummler.android.colorpicker.MyColorPicker;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;

public class ColorPickerDialog extends Dialog {
    private Context context;
    private View contentView;
    public MyColorPicker colorPicker;

    public ColorPickerDialog(Context context) {
        super(context, R.style.BottomDialog);

        this.context = context;
        Window window = this.getWindow();
        if (window != null) {
            // The cast requires the context to be an Activity; copying its flags keeps the
            // dialog's system bars in the same state as the host screen.
            window.getDecorView().setSystemUiVisibility(((Activity) context).getWindow().getDecorView().getSystemUiVisibility());
        }
    }

    public void setupLayout() {
        contentView = LayoutInflater.from(context).inflate(R.layout.dlg_color_picker, null);
        colorPicker = contentView.findViewById(R.id.mcp_color_picker);

        // This must come before getLayoutParams: a view inflated with no parent has no layout
        // params until it is attached here.
        setContentView(contentView);

        // Set dialog width and height
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        // On a 2000 px tall screen, for example, the content is 700 px high and the window is
        // offset by 600 px.
        layoutParams.height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.35F);
        contentView.setLayoutParams(layoutParams);

        // Set dialog position
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.x = 0; // Align to the left
            windowParams.y = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.3F); // Offset from bottom

            windowParams.gravity = Gravity.BOTTOM | Gravity.START;
            window.setAttributes(windowParams);

            window.setDimAmount(0.2f); // Dim amount when dialog shows
        }

        // Dismiss on outside touch
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }
}
