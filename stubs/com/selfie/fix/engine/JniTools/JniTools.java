// Stand-in for the maker's native image tools com.selfie.fix.engine.JniTools.JniTools (not available): Java + OpenCV
// on the caller's Mats (native addresses): radial focus blur, sharpen, smooth, local bulge and push warps, and the
// teeth-whitening mask draw/erase/map/merge/mix.
package com.selfie.fix.engine.JniTools;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JniTools {

    // A Mat over a native address handed in by the caller: the caller owns it, so finalize frees nothing.
    private static final class NativeMat extends Mat {
        NativeMat(long addr) { super(addr); }
        @Override
        protected void finalize() { }
    }

    // dst = src inside radius r0 of (cx, cy), blurred outside r1, a linear ramp between.
    public static void blurFilter(long src, long dst, long blurred, float cx, float cy, float r0, float r1) {
        Mat s = new NativeMat(src);
        float[] w = new float[s.rows() * s.cols()];
        for (int y = 0, i = 0; y < s.rows(); y++)
            for (int x = 0; x < s.cols(); x++, i++) {
                double d = Math.hypot(x - cx, y - cy);
                w[i] = (float) (r1 > r0 ? Math.min(1, Math.max(0, (d - r0) / (r1 - r0))) : d > r0 ? 1 : 0);
            }
        Mat wm = new Mat(s.rows(), s.cols(), CvType.CV_32FC1);
        wm.put(0, 0, w);
        mix(s, new NativeMat(blurred), wm, new NativeMat(dst));
    }

    // In-place sharpen (unsharp mask).
    public static void detailsFilter(long addr) {
        Mat m = new NativeMat(addr), b = new Mat();
        Imgproc.GaussianBlur(m, b, new Size(0, 0), 3);
        Core.addWeighted(m, 1.6, b, -0.6, 0, m);
    }

    // In-place edge-keeping smoothing.
    public static void smoothFilterNew(long addr) {
        Mat m = new NativeMat(addr), t = new Mat();
        Imgproc.bilateralFilter(m, t, 9, 40, 7);
        t.copyTo(m);
    }

    // Magnifies the disc of radius r around (x, y).
    public static void eyeScaleTool(long addr, int r, int x, int y) {
        warp(new NativeMat(addr), r, x, y, 1.3, 0, 0);
    }

    // Pushes the disc of radius r around (x, y) by (dx, dy).
    public static void reshapeTool(long addr, int r, int dx, int dy, int x, int y) {
        warp(new NativeMat(addr), r, x, y, 1, dx, dy);
    }

    // Paints a disc of width w at (x, y) into the 0..1 float mask, at the drawn level (percent).
    public static void teethWhitenDrawToMask(long mask, long drawn, float w, int x, int y) {
        Mat m = new NativeMat(mask), disc = new Mat(), level = new Mat();
        Rect r = disc(m, w, x, y, disc);
        if (r == null) return;
        new NativeMat(drawn).submat(r).convertTo(level, CvType.CV_32F, 0.01);
        Core.max(level, m.submat(r), level);
        Core.min(level, new Scalar(1), level);
        level.copyTo(m.submat(r), disc);
    }

    // Clears a disc of width w at (x, y) in the float mask.
    public static void teethWhitenEraseToMask(long mask, long drawn, float w, int x, int y) {
        Mat m = new NativeMat(mask), disc = new Mat();
        Rect r = disc(m, w, x, y, disc);
        if (r == null) return;
        m.submat(r).setTo(new Scalar(0), disc);
    }

    // out = rgb whitened: brighter, less yellow (Lab L up, b* and a* toward neutral). In place allowed.
    public static void teethWhitenMapImage(long rgb, long out) {
        Mat lab = new Mat();
        Imgproc.cvtColor(new NativeMat(rgb), lab, Imgproc.COLOR_RGB2Lab);
        List<Mat> ch = new ArrayList<>();
        Core.split(lab, ch);
        ch.get(0).convertTo(ch.get(0), -1, 1.1, 12);
        ch.get(1).convertTo(ch.get(1), -1, 0.8, 0.2 * 128);
        ch.get(2).convertTo(ch.get(2), -1, 0.5, 0.5 * 128);
        Core.merge(ch, lab);
        Imgproc.cvtColor(lab, new NativeMat(out), Imgproc.COLOR_Lab2RGB);
    }

    // Where the mask is set, result = original whitened through the mask; elsewhere result stays.
    public static void teethWhitenMergeMask(long orig, long mask, long result) {
        Mat o = new NativeMat(orig), m = new NativeMat(mask), set = new Mat();
        Core.compare(m, new Scalar(0), set, Core.CMP_GT);
        Rect r = Imgproc.boundingRect(set);
        if (r.width == 0 || r.height == 0) return;
        Mat white = o.submat(r).clone(), mixed = new Mat();
        teethWhitenMapImage(white.nativeObj, white.nativeObj);
        mix(o.submat(r), white, m.submat(r), mixed);
        mixed.copyTo(new NativeMat(result).submat(r), set.submat(r));
    }

    // result = orig * (1 - mask) + whitened * mask.
    public static void teethWhitenMixing(long orig, long whitened, long mask, long result) {
        mix(new NativeMat(orig), new NativeMat(whitened), new NativeMat(mask), new NativeMat(result));
    }

    // out = a + (b - a) * w, w a 0..1 float plane.
    private static void mix(Mat a, Mat b, Mat w, Mat out) {
        Mat af = new Mat(), bf = new Mat(), w3 = new Mat();
        a.convertTo(af, CvType.CV_32F);
        b.convertTo(bf, CvType.CV_32F);
        Core.merge(Collections.nCopies(a.channels(), w), w3);
        Core.subtract(bf, af, bf);
        Core.multiply(bf, w3, bf);
        Core.add(af, bf, af);
        af.convertTo(out, a.type());
    }

    // The disc of width w at (x, y) as an 8UC1 mask over its box in m; null when the box lies outside m.
    private static Rect disc(Mat m, float w, int x, int y, Mat disc) {
        int rad = Math.max(1, Math.round(w / 2));
        int x0 = Math.max(0, x - rad), y0 = Math.max(0, y - rad);
        Rect r = new Rect(x0, y0, Math.min(m.cols(), x + rad + 1) - x0, Math.min(m.rows(), y + rad + 1) - y0);
        if (r.width <= 0 || r.height <= 0) return null;
        Mat.zeros(r.height, r.width, CvType.CV_8UC1).copyTo(disc);
        Imgproc.circle(disc, new Point(x - x0, y - y0), rad, new Scalar(255), -1);
        return r;
    }

    // Moves the pixels within radius r of (x, y) as q = c + scale (p - c) + (tx, ty), fading to nothing at r.
    private static void warp(Mat m, int r, int x, int y, double scale, double tx, double ty) {
        int x0 = Math.max(0, x - r), y0 = Math.max(0, y - r);
        int w = Math.min(m.cols(), x + r + 1) - x0, h = Math.min(m.rows(), y + r + 1) - y0;
        if (r <= 0 || w <= 0 || h <= 0) return;
        float[] mx = new float[w * h], my = new float[w * h];
        for (int j = 0, i = 0; j < h; j++)
            for (int k = 0; k < w; k++, i++) {
                double dx = x0 + k - x, dy = y0 + j - y, q = (dx * dx + dy * dy) / ((double) r * r);
                double f = q < 1 ? (1 - q) * (1 - q) : 0;
                mx[i] = (float) (x0 + k - f * ((scale - 1) * dx + tx));
                my[i] = (float) (y0 + j - f * ((scale - 1) * dy + ty));
            }
        Mat mapX = new Mat(h, w, CvType.CV_32FC1), mapY = new Mat(h, w, CvType.CV_32FC1), out = new Mat();
        mapX.put(0, 0, mx);
        mapY.put(0, 0, my);
        Imgproc.remap(m, out, mapX, mapY, Imgproc.INTER_LINEAR, Core.BORDER_REPLICATE);
        out.copyTo(m.submat(new Rect(x0, y0, w, h)));
    }
}
