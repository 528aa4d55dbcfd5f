// Stand-in for OpenCV Android SDK's org.opencv.android.Utils (not in the openpnp jar): copies pixels between an
// android.graphics.Bitmap and an 8UC4 RGBA Mat (8UC1/8UC3 accepted by matToBitmap), keeping Android's premultiplied-alpha handling.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class Utils {
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        bitmapToMat(bmp, mat, false);
    }

    // Fills mat as CV_8UC4 RGBA; the colours stay alpha-premultiplied (as in the bitmap's memory) unless unPremultiplyAlpha.
    public static void bitmapToMat(Bitmap bmp, Mat mat, boolean unPremultiplyAlpha) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        byte[] b = new byte[w * h * 4];
        for (int i = 0; i < px.length; i++) {
            int a = px[i] >>> 24;
            int m = unPremultiplyAlpha ? 255 : a;
            b[4 * i] = (byte) ((((px[i] >> 16) & 0xff) * m + 127) / 255);
            b[4 * i + 1] = (byte) ((((px[i] >> 8) & 0xff) * m + 127) / 255);
            b[4 * i + 2] = (byte) (((px[i] & 0xff) * m + 127) / 255);
            b[4 * i + 3] = (byte) a;
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, b);
    }

    // mat is CV_8UC1 (gray), CV_8UC3 (RGB) or CV_8UC4 (RGBA, taken as alpha-premultiplied) of the bitmap's size.
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        Mat rgba = new Mat();
        if (mat.channels() == 1) Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
        else if (mat.channels() == 3) Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
        else mat.copyTo(rgba);
        int w = bmp.getWidth(), h = bmp.getHeight();
        byte[] b = new byte[w * h * 4];
        rgba.get(0, 0, b);
        rgba.release();
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            int a = b[4 * i + 3] & 0xff;
            px[i] = a << 24 | unpremultiply(b[4 * i], a) << 16 | unpremultiply(b[4 * i + 1], a) << 8 | unpremultiply(b[4 * i + 2], a);
        }
        bmp.setPixels(px, 0, w, 0, 0, w, h);
    }

    private static int unpremultiply(byte c, int a) {
        return a == 255 ? c & 0xff : a == 0 ? 0 : Math.min(255, ((c & 0xff) * 255 + a / 2) / a);
    }
}
