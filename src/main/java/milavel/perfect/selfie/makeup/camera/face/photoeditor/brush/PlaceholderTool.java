/*
 * Fills a tool slot for any given filter type without doing image work of its own. It keeps no
 * bounds, reports itself as draggable, and returns null from both process and computeResult, so
 * callers get neither a bitmap nor a Mat back from it.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.opencv.core.Mat;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.OpenCvImageTool;

public class PlaceholderTool extends OpenCvImageTool {
    public PlaceholderTool(Context context, FilterType2 type){
        processor = type;
    }

    @Override
    public void release() {

    }

    @Override
    public Rect getBounds() {
        return null;
    }

    @Override
    public boolean isDraggable() {
        return true;
    }

    @Override
    public Bitmap process(Bitmap dstBitmap) {
        return null;
    }

    @Override
    public Mat computeResult(Mat image, Mat dstImage, org.opencv.core.Rect cropRect) {
        return null;
    }
}
