/*
 * The contract an editing image view offers to the screens around it. It takes the bitmap to show
 * and the active ImageTool, and it is handed the panels and layouts it works with. Movement can be
 * locked, and a touch listener can be attached for tools. The tools bar is shown, hidden and
 * cleared through it, while updateImage and invalidate ask for a refresh.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.imageview;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.ImageTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.ArrowScrollPanel;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.CircleBrushController;

public interface BaseImageView {
    void clearTools();

    void hideToolsBar();

    void showToolsBar();

    void invalidate();

    void setDetailToolsBar(ArrowScrollPanel arrowScrollPanel);

    void setFilterToolsBar(CircleBrushController circleBrushController);

    void setHorizontalSeekBarLayout(RelativeLayout relativeLayout);

    void setImageBitmap(Bitmap bitmap);

    void setIntensityLayout(RelativeLayout relativeLayout);

    void setLockMovement(boolean lock);

    void setTabBar(ConstraintLayout constraintLayout);

    void setTool(ImageTool imageTool);

    void setToolTouchListener(View.OnTouchListener onTouchListener);

    void updateImage();
}
