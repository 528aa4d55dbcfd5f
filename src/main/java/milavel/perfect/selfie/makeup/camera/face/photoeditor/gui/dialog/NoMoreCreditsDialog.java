/*
 * A dialog built entirely in its constructor. It is transparent, lightly dimmed, 80% of the
 * display width and uses a bottom-entry animation style. The upgrade button notifies an optional
 * UpgradeListener and then closes the dialog, while the no-thanks button only closes it.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;

public class NoMoreCreditsDialog extends Dialog {
    private UpgradeListener upgradeListener;

    public interface UpgradeListener {
        void onUpgradeClicked();
    }

    public NoMoreCreditsDialog(Context context, UpgradeListener upgradeListener) {
        super(context);
        this.upgradeListener = upgradeListener;
        Window window = getWindow();
        // Without a window the dialog keeps no content and no click handlers.
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setDimAmount(0.3f);
        // A window feature has to be requested before setContentView, so this order must stay.
        requestWindowFeature(1);
        setContentView(R.layout.dialog_no_more_credits);
        DisplayMetrics metrics = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // For example, a 1080 px wide display gives a 864 px wide dialog.
        int width = (int) (((float) metrics.widthPixels) * 0.8f);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = width;
        // -2 is WRAP_CONTENT, so the height follows the layout.
        layoutParams.height = -2;
        window.setAttributes(layoutParams);
        window.setWindowAnimations(R.style.BottomDialogAnimation);
        findViewById(R.id.dialog_upgrade_action).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A null listener is allowed, and the button then just closes the dialog.
                if (upgradeListener != null) {
                    upgradeListener.onUpgradeClicked();
                }
                closeDialog();
            }
        });
        findViewById(R.id.tv_magic_no_thanks).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                closeDialog();
            }
        });
    }

    private void closeDialog() {
        dismiss();
    }
}
