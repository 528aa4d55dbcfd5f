/*
 * Clone-stamp tool that copies a circular source area onto a target area of the same radius.
 * setBitmap must run first: it sizes the two byte buffers, sets the radius and seeds the native
 * CloneEngine. On touch-down, the nearer circle is grabbed; dragging moves it and fills a
 * magnifier, and lifting re-renders. computeResult copies baseBytes into resultBytes each pass,
 * runs cloneArea when needsUpdate is set and a target exists, and writes the result to dest.
 * commitResult sets applyPending, so the next pass promotes the result to baseBytes and re-seeds
 * the engine. drawOverlay places the target, draws both circles with an arrow, and updates the
 * magnifier.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.brush;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.selfie.fix.engine.FilterEngine.CloneEngine;

import timber.log.Timber;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.OpenCvImageTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.bitmaps.RoundedBitmapUtil;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.CircleBrushController;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.imageview.TouchImageView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.PanelListener;

public class CloneTool extends OpenCvImageTool implements PanelListener {
  /**
   * Selects which circle a drag moves; it stays NONE until the first touch-down picks one.
   */
  public enum CloneSource {
    NONE, SRC, TARGET
  }

  /**
   * downX/downY is the finger position at touch-down and baseX/baseY the grabbed circle's position
   * at that moment. Each move places the circle at its base position plus the finger's offset.
   */
  private class CloneTouchListener implements View.OnTouchListener {
    int downX;
    int downY;
    int baseX;
    int baseY;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
      // 0 is down, 1 up and 2 move.
      int action = event.getAction() & 255;
      if (action != 0) {
        if (action != 1) {
          // Only single-finger moves drag. needsUpdate is cleared so no clone is rendered
          // mid-drag, and lastX/lastY follow the dragged circle for the magnifier crop.
          if (action == 2 && event.getPointerCount() == 1) {
            EditorSession.getInstance().magnifierView.setVisibility(View.VISIBLE);
            CloneTool.this.needsUpdate = false;
            CloneTool.this.applyPending = false;
            dragging = true;
            int dx = ((int) event.getX()) - this.downX;
            int dy = ((int) event.getY()) - this.downY;
            if (CloneTool.this.cloneSource == CloneSource.SRC) {
              // A move that would leave the draggable area is rejected, and the circle keeps its
              // last accepted position.
              if (!isInsideBounds(this.baseX + dx, this.baseY + dy)) {
                return false;
              }
              CloneTool.this.sourceX = this.baseX + dx;
              CloneTool.this.sourceY = this.baseY + dy;
              CloneTool.this.lastX = CloneTool.this.sourceX;
              CloneTool.this.lastY = CloneTool.this.sourceY;
            } else if (CloneTool.this.cloneSource == CloneSource.TARGET) {
              if (!isInsideBounds(this.baseX + dx, this.baseY + dy)) {
                return false;
              }
              CloneTool.this.targetX = this.baseX + dx;
              CloneTool.this.targetY = this.baseY + dy;
              CloneTool.this.lastX = CloneTool.this.targetX;
              CloneTool.this.lastY = CloneTool.this.targetY;
            }
            CloneTool.this.notifyBounds(null);
            return true;
          }
        } else if (event.getPointerCount() == 1) {
          // On lift, the clone is re-rendered at the new positions and the magnifier is hidden.
          CloneTool.this.needsUpdate = true;
          CloneTool.this.applyPending = false;
          dragging = false;

          EditorSession.getInstance().magnifierView.setVisibility(View.INVISIBLE);
          CloneTool.this.notifyBounds(null);
          return true;
        }
      } else if (event.getPointerCount() == 1) {
        CloneTool.this.needsUpdate = true;
        CloneTool.this.applyPending = false;
        // Squared distances are compared, so no square root is needed; on a tie the target is
        // grabbed.
        float dx1 = event.getX() - ((float) CloneTool.this.targetX);
        float dy1 = event.getY() - ((float) CloneTool.this.targetY);
        float tdx1 = event.getX() - ((float) CloneTool.this.sourceX);
        float tdy1 = event.getY() - ((float) CloneTool.this.sourceY);
        // Grab whichever circle (source or target) is closer to the touch point
        if ((dx1 * dx1) + (dy1 * dy1) > (tdx1 * tdx1) + (tdy1 * tdy1)) {
          CloneTool.this.cloneSource = CloneSource.SRC;
          this.baseX = CloneTool.this.sourceX;
          this.baseY = CloneTool.this.sourceY;
        } else {
          CloneTool.this.cloneSource = CloneSource.TARGET;
          this.baseX = CloneTool.this.targetX;
          this.baseY = CloneTool.this.targetY;
        }
        this.downX = (int) event.getX();
        this.downY = (int) event.getY();
        CloneTool.this.lastX = (int) event.getX();
        CloneTool.this.lastY = (int) event.getY();
      }
      // Down events and events with several pointers reach this point and return false.
      return false;
    }
  }

  public static int maxProgress = 30;
  private Context context;

  private Rect bounds;
  /**
   * -1 means not placed; computeResult skips cloning until the target has a position.
   */
  private int targetX = -1;
  private int targetY = -1;
  private int sourceX = -1;
  private int sourceY = -1;
  /**
   * Set when the next computeResult pass should run cloneArea; it is cleared during drags and size
   * changes.
   */
  private boolean needsUpdate = false;
  /**
   * Set when the next pass should promote resultBytes to baseBytes.
   */
  private boolean applyPending = false;
  private TouchImageView imageView;
  private CloneSource cloneSource;
  /**
   * drawOverlay draws the cursor and magnifier only while this is true, and redraw copies it into
   * needsUpdate.
   */
  private boolean pointerReleased = true;
  private boolean dragging = false;
  private boolean firstDraw = true;
  /**
   * Centre of the magnifier crop, following whichever circle is being dragged.
   */
  private int lastX = 0;
  private int lastY = 0;
  private View.OnTouchListener touchListener;

  /**
   * Both buffers hold width() * 3 * height() bytes. baseBytes is the last committed image. resultBytes is
   * rebuilt from it on every pass.
   */
  private byte[] baseBytes;
  private byte[] resultBytes;
  /**
   * Native engine that receives the image through setImage; it is re-seeded whenever baseBytes is
   * replaced.
   */
  private CloneEngine engine;

  public CloneTool(Context context, FilterType2 filterType, CircleBrushController circleBrushController, TouchImageView touchImageView) {
    this.context = context;
    this.imageView = touchImageView;
    this.processor = filterType;
    this.active = true;
    this.touchListener = new CloneTouchListener();
    this.engine = new CloneEngine();
    // init runs before any setImage or cloneArea call.
    this.engine.init();
    this.scaleY = 0.3f;
    setController(this);
  }

  private int radius = 0;
  private int maxRadius = 0;

  @Override
  public View.OnTouchListener getTouchListener() {
    return this.touchListener;
  }

  /**
   * The target is cleared only while pointerReleased is false; in either case a re-render is
   * requested.
   */
  public void resetTarget() {
    if (!this.pointerReleased) {
      this.targetX = -1;
      this.targetY = -1;
    }
    this.needsUpdate = true;
  }

  /**
   * Takes the current resultMat as the new committed image, re-seeds the engine and drops any
   * pending apply.
   */
  public void refreshPreview() {
    this.pointerReleased = true;
    this.needsUpdate = true;
    this.applyPending = false;
    this.pending = false;
    this.resultMat.get(0, 0, this.baseBytes);
    this.engine.setImage(this.baseBytes, this.originalMat.width(), this.originalMat.height());
    notifyBounds(null);
  }

  /**
   * Requests one more render whose output computeResult then keeps as the committed image.
   */
  public void commitResult() {
    this.pointerReleased = true;
    this.needsUpdate = true;
    this.applyPending = true;
    this.pending = true;
    notifyBounds(null);
    Timber.d("Apply button clicked");
  }

  public void redraw() {
    this.needsUpdate = this.pointerReleased;
    notifyBounds(null);
  }

  @Override
  public void onDone() {
    this.needsUpdate = true;
    notifyBounds(null);
  }

  @Override
  public void setBitmap(Bitmap sourceBitmap) throws OutOfMemoryError {
    super.setBitmap(sourceBitmap);
    this.cloneSource = CloneSource.NONE;
    Mat resultMat = this.resultMat;
    if (resultMat != null) {
      // Default brush radius scales with the image size
      this.maxRadius = (Math.min(resultMat.width(), this.resultMat.height()) * 40) / 2000;
    }
    // For a 3000x4000 image, maxRadius is 3000 * 40 / 2000 = 60. A 400-pixel short side gives 8,
    // which this line raises to 10. The radius starts at this maximum.
    this.maxRadius = Math.max(10, this.maxRadius);
    this.radius = this.maxRadius;
    // Three bytes per pixel, matching a three-channel Mat.
    this.baseBytes = new byte[((this.originalMat.width() * 3) * this.originalMat.height())];
    resultMat = this.resultMat;
    if (resultMat != null) {
      resultMat.get(0, 0, this.baseBytes);
    }
    this.resultBytes = new byte[((this.originalMat.width() * 3) * this.originalMat.height())];
    this.engine.setImage(this.baseBytes, this.originalMat.width(), this.originalMat.height());
    // Requests a render on the next pass.
    resetTarget();
  }

  @Override
  public void copyResultTo(Bitmap dest) {
    Mat resultMat = new Mat();
    Utils.bitmapToMat(dest, resultMat, false);
    // Conversion code 1 drops the alpha channel that bitmapToMat produces, so the Mat matches the
    // three-bytes-per-pixel buffers.
    Imgproc.cvtColor(resultMat, resultMat, 1);
    resultMat.get(0, 0, this.baseBytes);
    resultMat.get(0, 0, this.resultBytes);
  }

  @Override
  public Bitmap process(Bitmap dest) {
    return dest;
  }

  @Override
  public Mat computeResult(Mat src, Mat dest, org.opencv.core.Rect area) {
    try {
      // If setBitmap did not fill the buffers, they are allocated here. baseBytes is filled from
      // dest, or from a clone of src when dest is null.
      if (this.baseBytes == null) {
        this.baseBytes = new byte[((src.width() * 3) * src.height())];
        if (dest == null) {
          dest = src.clone();
        }
        dest.get(0, 0, this.baseBytes);
      }
      if (this.resultBytes == null) {
        this.resultBytes = new byte[((src.width() * 3) * src.height())];
      }
      // Each pass restarts from the committed image, so a clone that was rendered but not
      // committed is discarded, not stacked.
      System.arraycopy(this.baseBytes, 0, this.resultBytes, 0, this.baseBytes.length);
      if (this.needsUpdate && this.targetX != -1 && this.targetY != -1) {
        // cloneArea writes into resultBytes, copying the circle of the given radius at the source
        // point onto the target point.
        this.engine.cloneArea(this.resultBytes, this.sourceX, this.sourceY, this.targetX, this.targetY, this.radius, true);
        this.needsUpdate = false;
      }
      // dest receives resultBytes on every pass, whether or not a new clone ran.
      dest.put(0, 0, this.resultBytes);
      if (this.applyPending) {
        // Cloning the array keeps later arraycopy calls into resultBytes from changing the
        // committed image.
        this.baseBytes = this.resultBytes.clone();
        this.engine.setImage(this.baseBytes, src.width(), src.height());
        this.applyPending = false;
      }
    } catch (OutOfMemoryError ex) {
      // On OutOfMemoryError, dest is returned as it stands.
      Timber.e(ex);
    }
    return dest;
  }

  private boolean firstProgress = true;

  @Override
  public void setIntensity(int progress) {
    // The first call is skipped. Example: maxRadius 20, progress 15 gives 20 * 15 / 30 = 10,
    // capped at half of originalMat.width().
    if (!this.firstProgress) {
      this.radius = (int) (((float) (this.maxRadius * progress)) / 30.0f);
      Mat originalMat = this.originalMat;
      if (originalMat != null && this.radius >= originalMat.width() / 2) {
        this.radius = this.originalMat.width() / 2;
      }
      // Changing the size does not re-render the clone; the next lift, commit or redraw does.
      this.needsUpdate = false;
      notifyBounds(null);
    }
    this.firstProgress = false;
  }

  public void updateTarget(Canvas canvas, Matrix matrix) {
    // Place the target at the canvas centre (in image coordinates) and the source slightly offset
    float[] point = new float[]{(float) (canvas.getWidth() / 2), (float) (canvas.getHeight() / 2)};
    Matrix invert = new Matrix();
    // The inverted view matrix maps the canvas centre from screen to image coordinates.
    matrix.invert(invert);
    invert.mapPoints(point);
    this.targetX = (int) point[0];
    this.targetY = (int) point[1];
    // The source sits 100 px right and below the target. It is clamped only at the upper end: with
    // width() = 1000 and targetX 950, sourceX becomes 999.
    this.sourceX = this.targetX + 100;
    this.sourceY = this.targetY + 100;
    if (this.sourceX >= this.originalMat.width()) {
      this.sourceX = this.originalMat.width() - 1;
    }
    if (this.sourceY >= this.originalMat.height()) {
      this.sourceY = this.originalMat.height() - 1;
    }
    this.pointerReleased = true;
    this.needsUpdate = true;
  }

  @Override
  public void drawOverlay(Canvas canvas, Matrix matrix) {
    super.drawOverlay(canvas, matrix);
    // The target follows the canvas centre on every draw unless previewOnly is set; the first draw
    // always places it.
    if (!EditorSession.getInstance().previewOnly || this.firstDraw) {
      updateTarget(canvas, matrix);
    }
    this.firstDraw = false;
    if (this.pointerReleased) {
      canvas.concat(matrix);
      if (dragging) {
        // The magnifier shows a crop of resultMat around lastX/lastY, resized to a square as wide
        // as the magnifier view, converted to a bitmap and given a rounded border.
        org.opencv.core.Rect cropRect = RoundedBitmapUtil.computeCropRect(resultMat, lastX, lastY);
        Mat dst = resultMat.submat(cropRect);
        int size = EditorSession.getInstance().magnifierView.getWidth();
        Imgproc.resize(dst, dst, new Size((double) size, (double) size));
        Bitmap bitmap = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(dst, bitmap);
        dst.release();
        Bitmap resultBitmap = RoundedBitmapUtil.withRoundedBorder(bitmap, context);
        if (resultBitmap != null) {
          EditorSession.getInstance().magnifierView.setImageBitmap(resultBitmap);
        }
        // The intermediate bitmap is recycled; the bordered copy from withRoundedBorder is the one
        // shown.
        bitmap.recycle();
      }
      drawCursor(canvas);
      try {
        canvas.save();
        canvas.restore();
      } catch (Exception ex) {
        Timber.e(ex);
      }
    }
  }

  /**
   * Solid circle at the source, an arrow toward the target, then a dashed circle at the target,
   * both at the current radius.
   */
  private void drawCursor(Canvas canvas) {
    Paint paint = new Paint();
    paint.setColor(-1);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(3.0f);
    paint.setAntiAlias(true);
    canvas.drawCircle((float) this.sourceX, (float) this.sourceY, (float) this.radius, paint);
    drawArrow(paint, canvas, (float) this.sourceX, (float) this.sourceY, (float) this.targetX, (float) this.targetY);
    // The dash effect is set after the arrow is drawn, so the arrow stays solid.
    paint.setPathEffect(new DashPathEffect(new float[]{4.0f, 4.0f}, 0.0f));
    paint.setStyle(Paint.Style.STROKE);
    canvas.drawCircle((float) this.targetX, (float) this.targetY, (float) this.radius, paint);
  }

  /**
   * The shaft runs between the edges of the two circles. With source (0,0), target (300,0) and
   * radius 50, the angle is 0 and the shaft goes from (50,0) to (250,0). The head's tip is at
   * (250,0), with two sides of length maxRadius at 45 degrees either side of the shaft.
   */
  private void drawArrow(Paint paint, Canvas canvas, float x1, float y1, float x2, float y2) {
    paint.setStyle(Paint.Style.FILL);
    float arrowLen = this.maxRadius;
    float angle = (float) Math.atan2((double) (y2 - y1), (double) (x2 - x1));
    float px = (float) (((double) x2) - (Math.cos((double) angle) * ((double) this.radius)));
    float py = (float) (((double) y2) - (Math.sin((double) angle) * ((double) this.radius)));
    canvas.drawLine((float) (((double) x1) + (Math.cos((double) angle) * ((double) this.radius))), (float) (((double) y1) + (Math.sin((double) angle) * ((double) this.radius))), px, py, paint);
    Path path = new Path();
    path.setFillType(Path.FillType.EVEN_ODD);
    path.moveTo(px, py);
    // Half of the 90 degree arrowhead opening
    double da = (float) (90.0f * Math.PI / 180.0d) / 2.0d;
    path.lineTo((float) (((double) px) - (Math.cos(((double) angle) - da) * ((double) arrowLen))), (float) (((double) py) - (Math.sin(((double) angle) - da) * ((double) arrowLen))));
    path.lineTo((float) (((double) px) - (Math.cos(((double) angle) + da) * ((double) arrowLen))), (float) (((double) py) - (Math.sin(((double) angle) + da) * ((double) arrowLen))));
    path.close();
    canvas.drawPath(path, paint);
  }

  @Override
  public void onSelectionChanged(int progress, boolean byUser) {
    // Same radius formula as setIntensity but without skipping the first call. originalMat is read
    // directly, so setBitmap must have run.
    this.radius = (int) (((float) (this.maxRadius * progress)) / 30.0f);
    if (this.radius >= this.originalMat.width() / 2) {
      this.radius = this.originalMat.width() / 2;
    }
    this.needsUpdate = false;
    notifyBounds(null);
    Timber.d("seekBar progress_log1: %s, radius %s", progress, this.radius);
  }

  /**
   * The area is computed once and reused, so later size changes of the view or preview bitmap do
   * not change it.
   */
  private boolean isInsideBounds(int x, int y) {
    if (EditorSession.getInstance().previewBitmap == null) {
      return false;
    }
    if (this.bounds == null) {
      // Lazily compute the draggable area in image coordinates
      int width = EditorSession.getInstance().previewBitmap.getWidth() - 1;
      int height = EditorSession.getInstance().previewBitmap.getHeight() - 1;
      int vw = this.imageView.getWidth();
      int vh = this.imageView.getHeight();
      float min = Math.min(((float) vw) / width, ((float) vh) / height);
      // With a 1001x1001 preview and an 500x800 view: width and height are 1000, min is 0.5, 800 *
      // 14 / 15 = 746 by integer division, and 746 / 0.5 = 1492, so the height stays 1000.
      Rect rect = new Rect(0, 0, width, Math.min(height, (int) (vh * 14 / 15 / min)));
      this.bounds = rect;
    }
    // Rect.contains excludes the right and bottom edges.
    return this.bounds.contains(x, y);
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
