/*
 * Shows a progress dialog near the top of the screen with a frame animation that a background
 * thread advances. The constructor makes the window transparent and dimmed and, after the first
 * layout, moves it so that the container's vertical centre sits at the session's top offset.
 * showProgress starts a new animation thread for each show, and hideProgress stops it through the
 * shared animationStopped flag and dismisses the dialog. The context must be an Activity, because
 * both methods cast it.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import logging.core.Logger;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;

public class LoadingDialog {
    Context context;

    private Dialog dialog;
    private ImageView gifView;
    private TypedArray gifFrames;
    private Thread animationThread = null;
    /**
     * Written by the caller of showProgress and hideProgress, and read by the animation thread on
     * each 100 ms pass.
     */
    private boolean animationStopped = false;
    private int topOffset;

    public LoadingDialog(Context context) {
        dialog = new Dialog(context);
        // Starts as not cancelable; showProgress then sets cancelability for each show.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.myprogress);
        Window window = dialog.getWindow();
        if (window != null) {
            ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
            window.setBackgroundDrawable(cd);
            window.setDimAmount(0.4f);

            WindowManager.LayoutParams wlp = window.getAttributes();
            // With top gravity, wlp.y is measured down from the top of the screen.
            wlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            window.setAttributes(wlp);
        }

        gifView = dialog.findViewById(R.id.ivGif);
        gifFrames = context.getResources().obtainTypedArray(R.array.gifimages);
        this.context = context;

        topOffset = EditorSession.getInstance().getTopOffset();
        // Get container height to adjust topOffset
        Logger.debug("this.topOffset %s", topOffset);

        View container = dialog.findViewById(R.id.loading_container);
        // Kept invisible until the layout listener has positioned the window, so it never shows at
        // a wrong height first.
        container.setVisibility(View.INVISIBLE);

        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the adjustment runs only once, on the first layout.
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int halfHeight = container.getHeight() / 2;
                Logger.info("containerHeight/2 %s", halfHeight);
                Logger.debug("getViewTreeObserver this.topOffset %s", topOffset);
                if (window != null) {
                    WindowManager.LayoutParams wlp = window.getAttributes();
                    // With topOffset 600 and a container 200 tall, y is 500, which puts the
                    // container's centre at 600.
                    wlp.y = topOffset - halfHeight;
                    window.setAttributes(wlp);

                    container.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void showProgress(boolean isCancelable) {

        if (!dialog.isShowing()) {
            // Cleared so a show after a hide on the same instance animates again.
            animationStopped = false;
            // A new Thread is made for each show because a Thread can be started only once.
            animationThread = new Thread(() -> {
                int count = 0;
                while (!animationStopped) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        Logger.error(e);
                    }

                    // The frame index is copied into a local variable because the posted lambda
                    // needs an effectively final value.
                    int i = count;
                    new Handler(context.getMainLooper())
                            .post(() -> gifView.setImageResource(gifFrames.getResourceId(i, 0)));

                    count++;
                    // Cycles through the frames 0 to length - 1, one frame every 100 ms, then
                    // wraps back to 0.
                    count = count % (gifFrames.length());
                }
            });

            dialog.setCancelable(isCancelable);

            Window window = dialog.getWindow();
            if (window != null) {
                // The window stays non-focusable while it is shown and takes the activity's system
                // UI visibility; after that, focus is allowed again, so the activity keeps its
                // system bar state.
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);


                Activity activity = (Activity) context;
                // Showing a dialog for a finishing activity fails, so the show is skipped then.
                // The frames are animated only for a dialog that shows.
                if (!activity.isFinishing()) {
                    dialog.show();
                    animationThread.start();
                }

                window.getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            }
        }
    }

    public void hideProgress() {
        // Stopped even while the activity is finishing, when the dialog is left alone.
        animationStopped = true;
        // Dismissing is skipped for a finishing activity or for a dialog that is not showing.
        if (!((Activity) context).isFinishing() && dialog.isShowing()) {
            dialog.dismiss();
        }

    }
}
