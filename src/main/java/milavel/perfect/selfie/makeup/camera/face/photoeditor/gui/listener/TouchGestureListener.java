/*
 * Implementers must handle raw MotionEvents. The gesture and pinch start, end and cancel hooks
 * default to doing nothing, so implementers override only the ones they need.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener;

import android.view.MotionEvent;

public interface TouchGestureListener {
    void onTouchEvent(MotionEvent ev);

    default void onGestureStart() {
    }
    default void onGestureEnd() {
    }
    default void onGestureCancel() {
    }

    default void onPinchStart() { }

    default void onPinchEnd() { }

}
