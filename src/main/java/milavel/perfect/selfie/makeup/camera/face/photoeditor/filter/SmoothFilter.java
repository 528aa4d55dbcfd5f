/*
 * Runs the native smoothing filter in place on the result Mat and returns that Mat; process hands
 * back its input unchanged, getBounds returns null, and setBusy and release do nothing.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.filter;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.selfie.fix.engine.JniTools.JniTools;

import org.opencv.core.Mat;

public class SmoothFilter extends OpenCvImageTool {

	@Override
	public Mat computeResult(Mat source, Mat result, org.opencv.core.Rect roi) {
		JniTools.smoothFilterNew(result.getNativeObjAddr());
		return result;
	}

	@Override
	public Bitmap process(Bitmap sourceBitmap) {
		return sourceBitmap;
	}

	@Override
	public void setBusy(boolean busy) {

	}

	@Override
	public Rect getBounds() {
		return null;
	}

	@Override
	public void release() {

	}
}
