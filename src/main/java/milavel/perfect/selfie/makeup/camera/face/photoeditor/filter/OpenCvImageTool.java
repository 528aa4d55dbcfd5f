/*
 * Base for tools whose effect is computed with OpenCV. setBitmap turns the source bitmap into a
 * 3-channel RGB originalMat and a working resultMat copy. processRegion asks the subclass's
 * computeResult to update resultMat for a clamped rectangle and writes it into a bitmap, and
 * cropBitmap exports resultMat whole or in part. setBitmap must run first, or processRegion
 * throws; recycle frees the native Mats and returns the tool to that state.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.filter;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.security.InvalidParameterException;

import timber.log.Timber;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

/**
 * An image tool that processes an image
 */
public abstract class OpenCvImageTool extends ImageTool {

    /**
     * originalMat keeps the untouched RGB pixels and resultMat the working output; both are null
     * until setBitmap succeeds and after recycle.
     */
    protected Mat originalMat = null;
    protected Mat resultMat = null;
    protected Bitmap sourceBitmap = null;

    /**
     * Gets the source, the current result and a region already clamped to the image. Its return
     * value becomes resultMat, and a null return leaves the destination bitmap as it was.
     */
    public abstract Mat computeResult(Mat originalMat, Mat resultMat, org.opencv.core.Rect area);


    @Override
    public Bitmap processRegion(Bitmap dest, final Rect region){
        if(!dest.isMutable()) throw new InvalidParameterException("Destination bitmap must be mutable.");
        if(originalMat == null) throw new IllegalStateException("Tool not initialized");

        // Clamps the region to the image before building the rectangle from its corners. For
        // example, left -10 and right 5000 on a 4000-wide Mat give x from 0 to 4000.
        final org.opencv.core.Rect cvRegion = new org.opencv.core.Rect(
                new Point(
                        Math.max(region.left, 0),
                        Math.max(region.top, 0)),
                new Point(
                        Math.min(region.right, originalMat.width()),
                        Math.min(region.bottom, originalMat.height())));

        resultMat = computeResult(originalMat, resultMat, cvRegion);

        try{

            if(dest.isMutable() && resultMat != null) {
                if (dest.getWidth() != resultMat.cols() || dest.getHeight() != resultMat.rows()) {
                    // When the sizes differ, a new scaled bitmap replaces dest, so callers must
                    // use the returned bitmap, not the one they passed.
                    dest = Bitmap.createScaledBitmap(dest, resultMat.cols(), resultMat.rows(), false);
                }
                Utils.matToBitmap(resultMat, dest);
            }
        }
        catch (Exception e){
            // Conversion failures are only logged, and dest is returned without the new result.
            Timber.e(e);
        }

        return dest;
    }

    @Override
    public void setBusy(boolean busy) {

    }

    /**
     * Set the input bitmap for the filter.
     *
     * @param source Source bitmap.
     */
    @Override
    public void setBitmap(final Bitmap source) throws OutOfMemoryError{

        // A null source is ignored and the current Mats stay as they are.
        if(source == null) return;
        this.sourceBitmap = source;

        final int srcWidth = sourceBitmap.getWidth();
        final int srcHeight = sourceBitmap.getHeight();

        final Mat mat = new Mat(srcHeight, srcWidth, org.opencv.core.CvType.CV_8UC4);
        try {
            Utils.bitmapToMat(sourceBitmap, mat, false);
        }
        catch (RuntimeException ex) {
            // On a failed conversion only the temporary Mat is freed; the previous image's Mats
            // remain in use.
            Timber.e(ex);
            mat.release();
            return;
        }

        // The previous image's matrices are released before they are replaced.
        if (originalMat != null) originalMat.release();
        if (resultMat != null) resultMat.release();
        originalMat = new Mat();
        // Dropping alpha gives a 3-channel RGB Mat. resultMat starts as a clone, so the result
        // equals the original until computeResult runs.
        Imgproc.cvtColor(mat, originalMat, Imgproc.COLOR_RGBA2RGB);
        mat.release();
        resultMat = originalMat.clone();

    }

    /**
     * Copy the pixels of a bitmap into the Mat result buffer.
     *
     * @param source Bitmap to copy from.
     */
    @Override
    public void copyResultTo(final Bitmap source) {
        // Utils.bitmapToMat recreates resultMat as a 4-channel RGBA Mat sized to the bitmap, so it
        // no longer has the RGB layout from setBitmap.
        Utils.bitmapToMat(source, resultMat, false);
    }

    @Override
    public void recycle() {
        super.recycle();
        Timber.w("Recycle");
        // Nulling the fields after release makes processRegion report the tool as uninitialized
        // and cropBitmap return null until setBitmap runs again.
        if (originalMat != null) {
            originalMat.release();
            originalMat = null;
        }

        if (resultMat != null) {
            resultMat.release();
            resultMat = null;
        }

        sourceBitmap = null;

    }

    @Override
    public Bitmap cropBitmap(Rect area) {

        try {

            // Only a call made while pending is set yields a bitmap. The flag is cleared first, so
            // a repeat call returns null, even if this call had no result to export.
            if(pending) {

                pending = false;

                final Bitmap.Config config = Bitmap.Config.ARGB_8888;

                if (resultMat == null) {
                    return null;
                }

                Bitmap bitmap;

                if (area == null) {
                    bitmap = Bitmap.createBitmap(resultMat.width(), resultMat.height(), config);
                    if (bitmap != null) {
                        Utils.matToBitmap(resultMat, bitmap);
                    }
                    return bitmap;
                }

                // area must lie inside resultMat. submat shares its pixels, and matToBitmap copies
                // them into the new bitmap.
                Mat result = resultMat.submat(new org.opencv.core.Rect(area.left, area.top, area.width(), area.height()));
                bitmap = Bitmap.createBitmap(result.width(), result.height(), config);
                if (bitmap != null) {
                    Utils.matToBitmap(result, bitmap);
                }
                return bitmap;
            }

            return null;
        }
        catch (OutOfMemoryError | NullPointerException e) {
            // Out-of-memory and null errors are logged, then rethrown as an IllegalStateException
            // with a readable message.
            Timber.e(e);
            System.gc();
            throw new IllegalStateException("Cannot save image, not enough memory.");
        }

    }

    @Override
    public void setIntensity(int currentIntensity) {
    }

}
