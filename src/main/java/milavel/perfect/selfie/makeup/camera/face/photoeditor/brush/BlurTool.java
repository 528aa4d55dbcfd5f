/*
 * Radial blur tool that keeps a circle around a focus point sharp and blurs the rest of the image.
 * setBitmap must run first, because it sets maxDimension, centres the focus point and stores a
 * 15x15 box-blurred copy of the image in blurKernel. A one-finger drag moves the focus point, a
 * pinch changes scale, and the seek bar changes strength. The two listeners share touchMode (1
 * drag, 2 pinch, 0 idle) and pointerCount. computeResult calls the native blurFilter only while
 * needsBlur is set; a finger lift or onDone sets it, and each run clears it.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.brush;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.selfie.fix.engine.JniTools.JniTools;

import timber.log.Timber;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.OpenCvImageTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.CircleBrushController;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.PanelListener;

public class BlurTool extends OpenCvImageTool implements PanelListener {
  private class BlurScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
      // Only a two-finger gesture can start pinch mode, and pinch mode also stops the drag branch
      // of the touch listener.
      if (BlurTool.this.pointerCount != 2) {
        return false;
      }
      BlurTool.this.touchMode = 2;
      return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
      if (BlurTool.this.pointerCount != 2) {
        return false;
      }
      if (BlurTool.this.touchMode != 2) {
        return false;
      }
      BlurTool.this.scale = BlurTool.this.scale * detector.getScaleFactor();
      // Scale stays between 0.05 and 1.0. With maxDimension 2000, the sharp radius therefore stays
      // between 50 and 1000 pixels.
      BlurTool.this.scale = Math.max(0.05f, Math.min(1.0f, BlurTool.this.scale));
      return true;
    }
  }

  private class BlurTouchListener implements View.OnTouchListener {
    private float downX = 0.0f;
    private float downY = 0.0f;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
      // The scale detector sees every event first, so pinch state is updated before the switch
      // below reads touchMode.
      BlurTool.this.scaleDetector.onTouchEvent(event);
      // Masking with 255 keeps the action code without the pointer index: 0 is down, 1 up, 2 move,
      // 3 cancel, 5 a second pointer down and 6 a pointer up.
      switch (event.getAction() & 255) {
        case 0:
          this.downX = event.getX();
          this.downY = event.getY();
          BlurTool.this.touchMode = 1;
          BlurTool.this.pointerCount = 1;
          break;
        case 1:
        case 3:
        case 6:
          BlurTool.this.pointerCount = 0;
          if (BlurTool.this.touchMode == 1) {
            BlurTool.this.touchMode = 0;
          }
          // Moves only redraw the overlay. The blur itself is recomputed once the finger lifts or
          // the gesture is cancelled.
          BlurTool.this.needsBlur = true;
          break;
        case 2:
          BlurTool.this.pointerCount = event.getPointerCount();
          if (BlurTool.this.touchMode == 1) {
            // The focus point moves by the finger's change since the previous event, so the stored
            // down position is refreshed after every move.
            BlurTool.this.centerX = BlurTool.this.centerX + (event.getX() - this.downX);
            BlurTool.this.centerY = BlurTool.this.centerY + (event.getY() - this.downY);
            // Keep the focus point inside the image
            if (BlurTool.this.originalMat != null) {
              // Clamped to 0..width and 0..height of the image Mat.
              BlurTool.this.centerX = Math.min((float) BlurTool.this.originalMat.size().width, Math.max(BlurTool.this.centerX, 0.0f));
              BlurTool.this.centerY = Math.min((float) BlurTool.this.originalMat.size().height, Math.max(BlurTool.this.centerY, 0.0f));
            }
            this.downX = event.getX();
            this.downY = event.getY();
          }
          break;
        case 5:
          BlurTool.this.touchMode = 2;
          BlurTool.this.pointerCount = 2;
          break;
      }
      // Every event requests a redraw so the focus circle follows the finger.
      BlurTool.this.notifyBounds(null);
      return true;
    }
  }

  public static int maxProgress = 30;
  /**
   * 0 idle, 1 one-finger drag, 2 pinch; written by both listeners.
   */
  private int touchMode = 0;
  private int pointerCount = 0;
  private Mat blurKernel;
  private float centerX = 0.0f;
  private float centerY = 0.0f;
  /**
   * Fraction of maxDimension used as the diameter of the sharp circle.
   */
  private float scale = 0.0f;
  /**
   * Fraction of maxDimension which, halved, is added to the sharp radius to give the outer radius
   * of the blur transition.
   */
  private float strength = 0.0f;
  private int maxDimension;
  /**
   * While false, computeResult returns result untouched.
   */
  private boolean needsBlur = true;
  private View.OnTouchListener touchListener;
  private ScaleGestureDetector scaleDetector;
  private boolean firstSeek = true;

  public BlurTool(Context context, CircleBrushController circleBrushController) {
    this.processor = FilterType2.BLUR;
    this.active = true;
    this.touchListener = new BlurTouchListener();
    this.scaleDetector = new ScaleGestureDetector(context, new BlurScaleListener());
    this.scale = 0.5f;
    // Initial strength is the brush controller's base radius divided by its max radius.
    this.strength = circleBrushController.getBaseRadius() / circleBrushController.getMaxRadius();
    setController(this);
    this.scaleY = 0.3f;
  }

  @Override
  public void onDone() {
    this.needsBlur = true;
    notifyBounds(null);
  }

  @Override
  public View.OnTouchListener getTouchListener() {
    return this.touchListener;
  }

  @Override
  public void setIntensity(int progress) {
    // The first call is ignored, so the seek bar's initial position does not overwrite the
    // constructor's strength. A later progress of 20 gives strength 0.2.
    if (!this.firstSeek) {
      this.strength = ((float) progress) / ((float) 100);
      notifyBounds(null);
    }
    this.firstSeek = false;
  }

  @Override
  public void setBitmap(Bitmap sourceBitmap) throws OutOfMemoryError {
    super.setBitmap(sourceBitmap);
    // Larger of rows and columns; every radius is derived from it.
    this.maxDimension = Math.max(this.originalMat.rows(), this.originalMat.cols());
    this.centerX = (float) (this.originalMat.size().width / 2.0d);
    this.centerY = (float) (this.originalMat.size().height / 2.0d);
    // Releases the previous blurred copy's native memory before a new image replaces it.
    if (this.blurKernel != null) {
      this.blurKernel.release();
    }
    this.blurKernel = new Mat();
    Imgproc.blur(this.originalMat, this.blurKernel, new Size(15.0d, 15.0d));
  }

  @Override
  public Bitmap process(Bitmap dest) {
    return dest;
  }

  @Override
  public void onSelectionChanged(int progress, boolean byUser) {
    Timber.d("seekBar progress_log3: %s", progress);
    this.strength = ((float) progress) / ((float) 100);
    notifyBounds(null);
  }

  @Override
  public void drawOverlay(Canvas canvas, Matrix touchMatrix) {
    super.drawOverlay(canvas, touchMatrix);
    canvas.concat(touchMatrix);
    Paint paint = new Paint();
    paint.setColor(-1);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(5.0f);
    // scale * maxDimension / 2, for example 0.5 * 2000 / 2 = 500. This is the same inner radius
    // that computeResult passes to blurFilter.
    float radius = (this.scale * ((float) this.maxDimension)) / 2.0f;
    canvas.drawCircle(this.centerX, this.centerY, radius, paint);
    try {
      canvas.save();
      canvas.restore();
    } catch (Exception ex) {
      Timber.e(ex);
    }
  }

  @Override
  public Mat computeResult(Mat original, Mat result, org.opencv.core.Rect area) {
    try {
      if (this.needsBlur) {
        float radius = (this.scale * ((float) this.maxDimension)) / 2.0f;
        // Passes native Mat addresses, the focus point, the inner radius and an outer radius of
        // inner + strength * maxDimension / 2. With scale 0.5, strength 0.2 and maxDimension 2000,
        // these radii are 500 and 700.
        JniTools.blurFilter(original.getNativeObjAddr(), result.getNativeObjAddr(), this.blurKernel.getNativeObjAddr(), this.centerX, this.centerY, radius, radius + ((this.strength * ((float) this.maxDimension)) / 2.0f));
        this.needsBlur = false;
      }
    } catch (NullPointerException ex) {
      // If blurKernel is still null because setBitmap has not run, execution lands here and result
      // is returned unchanged.
      Timber.e(ex);
    }
    return result;
  }

  @Override
  public Rect getBounds() {
    return null;
  }

  @Override
  public void setBusy(boolean busy) {
  }

  @Override
  public void onReset() {
  }

  @Override
  public void release() {
  }
}
