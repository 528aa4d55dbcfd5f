/*
 * Eye-bag reduction tool. computeResult works only after needsUpdate has been set by setBitmap or
 * setBlendAmount. It clones the source and passes the clone to the makeup engine's reduceEyeBags
 * with blendAmount. process copies resultMat into a checked, mutable destination bitmap. getBounds
 * hands out a Rect that release empties.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.security.InvalidParameterException;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.SelfixApp;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.OpenCvImageTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.CircleBrushController;

public class EyeBagTool extends OpenCvImageTool {
  private boolean needsUpdate = false;
  private boolean processing = false;
  Rect emptyBounds;
  public float blendAmount;

  public EyeBagTool(Context context, CircleBrushController circleBrushController) {
    this.blendAmount = 0.85f;
    this.emptyBounds = new Rect();
    this.processor = FilterType2.EYE_BAG;
    // Here release only empties emptyBounds, which getBounds returns.
    release();
  }

  public void setBlendAmount(float amount) {
    // Changes are ignored while computeResult is running the makeup engine.
    if (!this.processing) {
      this.blendAmount = amount;
      this.needsUpdate = true;
      notifyBounds(null);
    }
  }

  @Override
  public void setBitmap(Bitmap sourceBitmap) throws OutOfMemoryError {
    super.setBitmap(sourceBitmap);
    this.needsUpdate = true;
    // scaleX is chosen by the first session flag.
    this.scaleX = EditorSession.getInstance().flags[0] ? 0.1f : 0.85f;
  }

  @Override
  public Rect getBounds() {
    return this.emptyBounds;
  }

  @Override
  public void release() {
    this.emptyBounds.setEmpty();
  }

  @Override
  public Bitmap process(Bitmap dest) {
    // The checks run in order: mutability, initialization, then size and config against
    // sourceBitmap.
    if (!dest.isMutable()) {
      throw new InvalidParameterException("Destination bitmap must be mutable.");
    } else if (this.sourceBitmap == null) {
      throw new IllegalStateException("Tool not initialized");
    } else if (dest.getWidth() != this.sourceBitmap.getWidth() || dest.getHeight() != this.sourceBitmap.getHeight() || !dest.getConfig().equals(this.sourceBitmap.getConfig())) {
      throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
    } else {
      // If resultMat's size differs, a scaled copy is created, filled and returned in place of the
      // passed bitmap.
      if (!(dest.getWidth() == this.resultMat.width() && dest.getHeight() == this.resultMat.height())) {
        dest = Bitmap.createScaledBitmap(dest, this.resultMat.width(), this.resultMat.height(), false);
      }
      Utils.matToBitmap(this.resultMat, dest);
      return dest;
    }
  }

  @Override
  public Mat computeResult(Mat src, Mat dest, org.opencv.core.Rect area) {
    if (!this.needsUpdate) {
      return dest;
    }
    // The previous result is released, because a fresh clone of src replaces it.
    if (dest != null) {
      dest.release();
    }
    Mat dst = src.clone();
    // If the makeup engine is not ready or is busy, the clone is returned without processing.
    if (EditorSession.getInstance().isMakeupReady() && !this.processing) {
      this.processing = true;
      if (!dst.empty()) {
        SelfixApp.getMakeupEngine().reduceEyeBags(dst.getNativeObjAddr(), this.blendAmount);
      }
      this.processing = false;
    }
    return dst;
  }

  @Override
  public Bitmap cropBitmap(Rect rect) {
    return null;
  }

  @Override
  public void setBusy(boolean busy) {
  }

  @Override
  public void copyResultTo(Bitmap dest) {
  }
}
