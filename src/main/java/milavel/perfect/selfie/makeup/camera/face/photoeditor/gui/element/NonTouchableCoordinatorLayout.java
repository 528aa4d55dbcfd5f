package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.FloatValueListener;

/**
 * Root layout of the editor. It never takes a touch for itself; on each finger down it only
 * reports the size of the touching finger (MotionEvent.getTouchMajor, in pixels) when the device
 * measures one.
 */
public class NonTouchableCoordinatorLayout extends FrameLayout {
    private FloatValueListener fingerSizeListener;

    public NonTouchableCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFingerSizeCaughtListener(FloatValueListener listener) {
        this.fingerSizeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && fingerSizeListener != null
                && ev.getTouchMajor() > 0) {
            fingerSizeListener.onValueChanged(ev.getTouchMajor());
        }
        return false;
    }
}
