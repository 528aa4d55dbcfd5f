/*
 * Static helpers for views: briefly disabling a view, editing percent-layout parameters, showing a
 * styled hint toast placed next to a view, and colouring a selectable icon and label.
 * showHintToast also reports each shown hint to BillingHelper.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;

import logging.core.Logger;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;

public class ViewHelper {

    public static void disableViewBriefly(final View v) {
        v.setEnabled(false);
        // Re-enables the view after 200 ms, so taps in that window are ignored.
        v.postDelayed(() -> v.setEnabled(true), 200);
    }

    public static PercentRelativeLayout.LayoutParams applyPercentHeight(float height, View view) {
        // The cast requires the view's layout params to be PercentRelativeLayout params, or it
        // throws ClassCastException.
        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) view.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo info = layoutParams.getPercentLayoutInfo();
        // The height is given in percent and stored as a fraction, so 15 becomes 0.15 as the
        // bottom margin; the params are returned without setLayoutParams being called.
        info.bottomMarginPercent = height * 0.01f;
        return layoutParams;
    }

    public static void setPercentWidth(View view, float width) {
        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) view.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo info = layoutParams.getPercentLayoutInfo();
        info.heightPercent = width;
        view.setLayoutParams(layoutParams);
    }

    public static void showHintToast(View v, String text, Context context) {
        int[] screenPos = new int[2];
        Rect displayFrame = new Rect();
        v.getLocationOnScreen(screenPos);
        v.getWindowVisibleDisplayFrame(displayFrame);
        int width = v.getWidth();
        int height = v.getHeight();
        // Centre of the view in screen coordinates, used to place the toast.
        int midY = screenPos[1] + height / 2;
        int midX = screenPos[0] + width / 2;

        boolean isRightToLeft = context.getResources().getBoolean(R.bool.is_right_to_left);
        Logger.logTrace("isRightToLeft %s", isRightToLeft);
        // For left-to-right layouts the x offset becomes a distance from the right screen edge,
        // matching Gravity.END; a centre at 200 on a 1080-wide screen becomes 880.
        if (!isRightToLeft)
            midX = context.getResources().getDisplayMetrics().widthPixels - midX;

        // Inflate the layout
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // The context must be an Activity, or these casts throw.
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) ((Activity) context).findViewById(R.id.custom_toast_container));
        TextView textView = layout.findViewById(R.id.toast_text);
        textView.setText(text);
        Logger.log("view long clicked: %s", v.getClass().getSimpleName());
        Drawable background = ContextCompat.getDrawable(context, R.drawable.bg_hint);
        int backgroundColor = ContextCompat.getColor(context, R.color.hint_toast_color);

        if (background != null) {
            // Cancel and back hints get the button colour instead of the hint colour, matched by
            // comparing against the localized strings.
            if (text.equals(context.getString(R.string.cancel)) || text.equals(context.getString(R.string.back)))
                backgroundColor = ContextCompat.getColor(context, R.color.button_color);

            background.setTint(backgroundColor);
        }

        textView.setBackground(background);
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setView(layout);

        // If the view's centre lies within the visible frame height, the toast sits just below the
        // view, at its bottom minus the frame top; otherwise it is centred at the bottom, raised
        // by the view's height.
        if (midY < displayFrame.height())    //Toast near the view
            toast.setGravity(Gravity.TOP | Gravity.END, midX, screenPos[1] + height - displayFrame.top);
        else
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height);

        toast.show();
        BillingHelper.onHintShown(context, v);
    }

    public static void setSelectedState(Context context, TextView textView, ImageView imageView, boolean isSelected) {
        // Any failure while colouring is logged and swallowed, so the icon may already be tinted
        // while the text keeps its old colour.
        try {
            int selectedColor = ContextCompat.getColor(context, R.color.button_selected);
            int deselectedColor = ContextCompat.getColor(context, R.color.button_deselected);
            int color = !isSelected ? deselectedColor : selectedColor;

            ImageTint.setTint(imageView, color);
            textView.setTextColor(color);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
