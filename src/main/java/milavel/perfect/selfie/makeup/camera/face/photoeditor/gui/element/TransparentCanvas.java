package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A see-through surface placed over the editor; CircleBrushController draws the brush-size circle
 * on it through getHolder().lockCanvas().
 */
public class TransparentCanvas extends SurfaceView {

    public TransparentCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
    }
}
