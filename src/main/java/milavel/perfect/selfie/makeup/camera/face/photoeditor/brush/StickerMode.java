package milavel.perfect.selfie.makeup.camera.face.photoeditor.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.opencv.core.Mat;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.OpenCvImageTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.CircleBrushController;

/**
 * process, getBounds and computeResult all return null and setBitmap ignores its argument, so
 * callers must accept null from this tool.
 */
public class StickerMode extends OpenCvImageTool {

    public StickerMode(Context c , CircleBrushController controller) {

      this.processor = FilterType2.STICKER;
      // release() is empty here, so this call changes nothing.
      release();

    }

    @Override
    public Bitmap process(Bitmap dstBitmap) {
        return null;
    }

    @Override
    public void setBitmap(Bitmap b) throws OutOfMemoryError {
    }

    @Override
    public Rect getBounds() {
        return null;
    }

    @Override
    public void release() {

    }

    @Override
    public Mat computeResult(Mat original, Mat source, org.opencv.core.Rect dirtyRect) {
        return null;
    }
}
