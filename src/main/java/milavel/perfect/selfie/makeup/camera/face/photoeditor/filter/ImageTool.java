/*
 * Abstract base for an image editing tool. Subclasses supply bitmap input, region processing,
 * cropping, copying results and intensity. This class keeps shared state: busy, active,
 * interactive, pending and ready flags, scale factors, orientation, a controller and a bounds
 * listener. Touch handling, dragging, recycling and overlay drawing have inert defaults for
 * subclasses to override.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.PanelListener;

public abstract class ImageTool {

    public abstract void release();

    public abstract Rect getBounds();

    public abstract void setBusy(boolean busy);

    public abstract Bitmap cropBitmap(Rect area);

    public abstract void copyResultTo(Bitmap bitmap);

    public abstract void setIntensity(int currentIntensity);

    public abstract Bitmap process(Bitmap originalBitmap);

    public abstract Bitmap processRegion(Bitmap dest, Rect area);

    public abstract void setBitmap(Bitmap bitmap) throws OutOfMemoryError;

    /**
     * Defaults are no touch listener and not draggable, and recycle and drawOverlay do nothing.
     */
    public View.OnTouchListener getTouchListener() { return null; }

    public boolean isDraggable() { return false; }

    public void recycle() { }

    public void drawOverlay(Canvas canvas, Matrix currentMatrix) { }

    public FilterType2 processor;
    public boolean busy = false;

    protected boolean active = false;

    protected boolean interactive = true;

    /**
     * Starts true; OpenCvImageTool.cropBitmap clears it when it makes its bitmap.
     */
    protected boolean pending = true;

    /**
     * Public and nullable; notifyBounds passes new bounds to it only when it is set.
     */
    public RectListener listener = null;

    private PanelListener controller;

    protected float scaleX, scaleY;

    protected int orientation = 0;

    protected boolean ready;

    /**
     * Internal call.
     */
    protected void setController(final PanelListener controller){
        // Kept in a private field and handed back through getController.
        this.controller = controller;
    }

    public void notifyBounds(final Rect r){
        if(listener != null) listener.onBoundsChanged(r);
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public PanelListener getController(){
        return controller;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public boolean isActive() {
        return active;
    }

    public void setOrientation(final int orientation) {
        this.orientation = orientation;
    }
}
