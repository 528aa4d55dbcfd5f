// Stand-in for SuperToasts 2's SuperActivityToast (served only as an AAR): shows its text on a coloured platform Toast and calls the dismiss listener once the duration is over.
package com.github.johnpersano.supertoasts.library;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class SuperActivityToast {

    public interface OnDismissListener {
        void onDismiss(View view, Parcelable token);
    }

    private final Context context;
    private final Style style;
    private OnDismissListener onDismissListener;

    protected SuperActivityToast(Context context, Style style, int type) {
        this.context = context;
        this.style = style;
    }

    public static SuperActivityToast create(Context context, Style style, int type) {
        return new SuperActivityToast(context, style, type);
    }

    public SuperActivityToast setText(String text) {
        style.message = text;
        return this;
    }

    public SuperActivityToast setDuration(int duration) {
        style.duration = duration;
        return this;
    }

    public SuperActivityToast setFrame(int frame) {
        style.frame = frame;
        return this;
    }

    public SuperActivityToast setColor(int color) {
        style.color = color;
        return this;
    }

    public SuperActivityToast setAnimations(int animations) {
        style.animations = animations;
        return this;
    }

    public SuperActivityToast setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
        return this;
    }

    /**
     * Shows a platform Toast for only its short or long length, not a view added to the activity,
     * so the time on screen need not match duration. Type, frame and animations change nothing,
     * and the listener fires after duration ms either way.
     */
    public void show() {
        TextView view = new TextView(context);
        view.setText(style.message);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(style.color);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        Toast toast = Toast.makeText(context, style.message,
                style.duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (onDismissListener != null) {
                onDismissListener.onDismiss(view, null);
            }
        }, style.duration);
    }
}
