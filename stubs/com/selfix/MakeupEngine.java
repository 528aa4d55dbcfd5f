// Stand-in for the maker's native makeup engine com.selfix.MakeupEngine (not available): Java + OpenCV on the
// caller's Mats (native addresses, RGB). MakeupProcessor keeps the face(s) handed to prepare/initMakeup and
// works inside the regions their landmarks give: colour calls blend a colour into the feature, template calls
// place the template's alpha through its anchors, reshape calls warp around the feature's centre, and smooth,
// details, teeth, eye bags, brighten and magic blend their named filter inside the region.
package com.selfix;

import android.graphics.PointF;

import com.selfie.fix.engine.JniTools.JniTools;
import com.selfix.FaceDetectEngine.FaceInfo;
import com.selfix.FaceDetectEngine.NativeMat;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public class MakeupEngine {

    // One overlay template (its alpha plane) and the four anchors that frame it in template pixels.
    public static class TemplateInfo {
        public long alphaAddress;
        public int width;
        public int height;
        public PointF firstAnchor = new PointF();
        public PointF secondAnchor = new PointF();
        public PointF thirdAnchor = new PointF();
        public PointF fourthAnchor = new PointF();
        public int index; // which eye: 0 = landmarks 36-41, 1 = landmarks 42-47
    }

    // The three anchors that frame an eyebrow template in template pixels.
    public static class EyebrowAnchors {
        public PointF firstAnchor = new PointF();
        public PointF secondAnchor = new PointF();
        public PointF thirdAnchor = new PointF();
    }

    public static class MakeupProcessor {
        private FaceInfo[] kept = new FaceInfo[0];
        private Mat smoothed, detailed, skinMask, paintedMask, teethMask;

        public void init() {
        }

        public void release() {
            kept = new FaceInfo[0];
            smoothed = detailed = skinMask = paintedMask = teethMask = null;
        }

        public void prepare(long rgb, FaceInfo[] faces, int n, int landmarkType, boolean landmarkMode) {
            kept = Arrays.copyOf(faces, n);
        }

        public void initMakeup(long rgb, FaceInfo[] faces, int n, int rotation, boolean mirrored) {
            kept = Arrays.copyOf(faces, n);
        }

        // ---- colour ----

        public void applyLipColor(long dst, byte[] rgba, float softness, float strength, boolean boost) {
            applyLipColor(dst, rgba, softness, strength, boost, null, 0);
        }

        public void applyLipColor(long dst, byte[] rgba, float softness, float strength, boolean boost, FaceInfo[] faces, int k) {
            Mat d = new NativeMat(dst);
            Mat w = region(d, faces(faces, k), new int[][]{range(48, 59)}, range(60, 67), 0.05 + 0.15 * softness);
            blend(d, w, boost ? Math.min(1, 1.5 * strength) : strength, tint(d, w, rgba));
        }

        public void detectSkin(long dst, long skinMaskOut, float strength) {
            Mat d = new NativeMat(dst), ycc = new Mat(), skin = new Mat();
            Imgproc.cvtColor(d, ycc, Imgproc.COLOR_RGB2YCrCb);
            Core.inRange(ycc, new Scalar(0, 133, 77), new Scalar(255, 173, 127), skin);
            Core.min(skin, region(d, kept, new int[][]{range(0, 67)}, null, 0), skin);
            skin.copyTo(new NativeMat(skinMaskOut));
            skinMask = skin;
        }

        public void applySkinTone(long dst, byte[] rgba, float softness, float strength) {
            tone(new NativeMat(dst), skinMask, rgba, softness, strength);
        }

        public void setSkinMask(long alphaMask) {
            paintedMask = new NativeMat(alphaMask).clone();
        }

        public void applySkinToneMasked(long dst, byte[] rgba, float softness, float strength) {
            tone(new NativeMat(dst), paintedMask, rgba, softness, strength);
        }

        private static void tone(Mat d, Mat mask, byte[] rgba, float softness, float strength) {
            Mat w = new Mat();
            Imgproc.GaussianBlur(mask, w, new Size(0, 0), 1 + 10 * softness);
            blend(d, w, strength, tint(d, w, rgba));
        }

        // ---- templates ----

        public void applyDoubleLid(long dst, TemplateInfo[] t, int n, byte[] rgba, float strength) {
            applyDoubleLid(dst, t, n, rgba, strength, null, 0);
        }

        public void applyDoubleLid(long dst, TemplateInfo[] t, int n, byte[] rgba, float strength, FaceInfo[] faces, int k) {
            eyeTemplates(dst, t, n, rgba, strength, faces, k, 0.1, 0.3, 0);
        }

        public void applyEyeShadow(long dst, TemplateInfo[] t, int n, byte[] rgba, float strength) {
            applyEyeShadow(dst, t, n, rgba, strength, null, 0);
        }

        public void applyEyeShadow(long dst, TemplateInfo[] t, int n, byte[] rgba, float strength, FaceInfo[] faces, int k) {
            eyeTemplates(dst, t, n, rgba, strength, faces, k, 0.15, 0.5, 0);
        }

        public void applyEyeLash(long dst, TemplateInfo[] t, int n, byte[] rgba, float strength) {
            applyEyeLash(dst, t, n, rgba, strength, null, 0);
        }

        public void applyEyeLash(long dst, TemplateInfo[] t, int n, byte[] rgba, float strength, FaceInfo[] faces, int k) {
            eyeTemplates(dst, t, n, rgba, strength, faces, k, 0.15, 0.25, 0.15);
        }

        public void applyEyeLiner(long dst, TemplateInfo[] t, int n, byte[] rgba, float strength) {
            applyEyeLiner(dst, t, n, rgba, strength, null, 0);
        }

        public void applyEyeLiner(long dst, TemplateInfo[] t, int n, byte[] rgba, float strength, FaceInfo[] faces, int k) {
            eyeTemplates(dst, t, n, rgba, strength, faces, k, 0.1, 0.1, 0.1);
        }

        // Each template goes onto the eye its index names (a single template onto both, mirrored on the second),
        // its anchors' box stretched over the eye's box grown by mx (sides), up and down (times the eye width).
        private void eyeTemplates(long dst, TemplateInfo[] t, int n, byte[] rgba, float strength, FaceInfo[] faces, int k, double mx, double up, double down) {
            Mat d = new NativeMat(dst), w = Mat.zeros(d.size(), CvType.CV_8UC1);
            for (FaceInfo f : faces(faces, k))
                for (int s = 0; s < n; s++)
                    for (int e = 0; e < 2; e++) {
                        if (e != t[s].index && n > 1) continue;
                        double[] b = box(f.shape.points, range(36 + 6 * e, 41 + 6 * e));
                        double ew = b[2] - b[0];
                        double[] to = {b[0] - mx * ew, b[1] - up * ew, b[2] + mx * ew, b[3] + down * ew};
                        double[] from = anchorBox(t[s].width, t[s].height, t[s].firstAnchor, t[s].secondAnchor, t[s].thirdAnchor, t[s].fourthAnchor);
                        Core.max(w, place(new NativeMat(t[s].alphaAddress), from, to, e != t[s].index, d.size()), w);
                    }
            blend(d, w, strength, tint(d, w, rgba));
        }

        // Eyebrow template: src alpha times mask alpha, framed by the anchors, over each brow (mirrored on the second).
        public void applyEyebrowColor(long dst, long srcAlpha, long maskAlpha, EyebrowAnchors a, byte[] rgba, float strength, float softness) {
            Mat d = new NativeMat(dst), src = new NativeMat(srcAlpha), tmpl = new Mat(), w = Mat.zeros(d.size(), CvType.CV_8UC1);
            Imgproc.resize(new NativeMat(maskAlpha), tmpl, src.size());
            Core.multiply(src, tmpl, tmpl, 1 / 255.0);
            double[] from = anchorBox(src.cols(), src.rows(), a.firstAnchor, a.secondAnchor, a.thirdAnchor);
            for (FaceInfo f : kept)
                for (int e = 0; e < 2; e++) {
                    double[] b = box(f.shape.points, range(17 + 5 * e, 21 + 5 * e));
                    double cy = (b[1] + b[3]) / 2, h = Math.max(b[3] - b[1], 0.25 * (b[2] - b[0])) / 2;
                    Core.max(w, place(tmpl, from, new double[]{b[0], cy - h, b[2], cy + h}, e == 1, d.size()), w);
                }
            Imgproc.GaussianBlur(w, w, new Size(0, 0), 0.5 + 3 * softness);
            blend(d, w, strength, tint(d, w, rgba));
        }

        // Iris lens: the template centred on each pupil, sized by the eye, kept inside the eye, tinted by the colour.
        public void applyEyeColor(long dst, long srcTmpl, long maskAlpha, byte[] rgba, float scale, float intensity) {
            applyEyeColor(dst, srcTmpl, maskAlpha, rgba, scale, intensity, null, 0);
        }

        public void applyEyeColor(long dst, long srcTmpl, long maskAlpha, byte[] rgba, float scale, float intensity, FaceInfo[] faces, int k) {
            Mat d = new NativeMat(dst), src = new NativeMat(srcTmpl), alpha = new NativeMat(maskAlpha), rgb = new Mat();
            Imgproc.cvtColor(src, rgb, Imgproc.COLOR_RGBA2RGB);
            Mat w = Mat.zeros(d.size(), CvType.CV_8UC1), lens = Mat.zeros(d.size(), d.type());
            FaceInfo[] fs = faces(faces, k);
            for (FaceInfo f : fs)
                for (int e = 0; e < 2; e++) {
                    double[] b = box(f.shape.points, range(36 + 6 * e, 41 + 6 * e));
                    double r = 0.3 * (b[2] - b[0]) * scale, x = f.shape.pixelPoints[e].x, y = f.shape.pixelPoints[e].y;
                    double[] to = {x - r, y - r, x + r, y + r};
                    Core.max(w, place(alpha, new double[]{0, 0, alpha.cols(), alpha.rows()}, to, false, d.size()), w);
                    Core.max(lens, place(rgb, new double[]{0, 0, rgb.cols(), rgb.rows()}, to, false, d.size()), lens);
                }
            Core.min(w, region(d, fs, new int[][]{range(36, 41), range(42, 47)}, null, 0), w);
            blend(d, w, intensity, tint(lens, w, rgba));
        }

        // ---- reshape: warps around the feature's centre by the value ----

        public void applyEyeSize(long dst, float v) { eyes(dst, 1 + 0.35 * v, 1 + 0.35 * v, 0, 0); }

        public void applyEyeScale(long dst, float v) { applyEyeSize(dst, v); }

        public void applyEyeWidth(long dst, float v) { eyes(dst, 1 + 0.35 * v, 1, 0, 0); }

        public void applyEyeHeight(long dst, float v) { eyes(dst, 1, 1 + 0.35 * v, 0, 0); }

        public void applyEyeTilt(long dst, float v) { eyes(dst, 1, 1, 0.25 * v, 0); }

        public void applyEyeDistance(long dst, float v) { eyes(dst, 1, 1, 0, 0.25 * v); }

        private void eyes(long dst, double sx, double sy, double angle, double apart) {
            Mat d = new NativeMat(dst);
            for (FaceInfo f : kept)
                for (int e = 0; e < 2; e++) {
                    double[] b = box(f.shape.points, range(36 + 6 * e, 41 + 6 * e));
                    double ew = b[2] - b[0], side = e == 0 ? -1 : 1;
                    warp(d, (b[0] + b[2]) / 2, (b[1] + b[3]) / 2, 1.3 * ew, sx, sy, side * angle, side * apart * ew, 0);
                }
        }

        public void applyEyebrowThickness(long dst, float v) { brows(dst, 0, 1, 1 + 0.5 * v, 0, 0); }

        public void applyEyebrowLift(long dst, float v) { brows(dst, 0, 1, 1, 0, 0.2 * v); }

        public void applyEyebrowShape(long dst, float v) { brows(dst, 0, 1 + 0.3 * v, 1, 0, 0); }

        public void applyEyebrowTilt(long dst, float v) { brows(dst, 0, 1, 1, 0.2 * v, 0); }

        public void applyEyebrowRaise(long dst, float v) { brows(dst, 2, 1, 1, 0, 0.2 * v); }

        // at = 0: warp the whole brow around its centre; at = 2: lift around the arch (the brow's middle point)
        private void brows(long dst, int at, double sx, double sy, double angle, double lift) {
            Mat d = new NativeMat(dst);
            for (FaceInfo f : kept)
                for (int e = 0; e < 2; e++) {
                    PointF[] p = f.shape.points;
                    double[] b = box(p, range(17 + 5 * e, 21 + 5 * e));
                    double bw = b[2] - b[0], side = e == 0 ? -1 : 1;
                    double cx = at == 0 ? (b[0] + b[2]) / 2 : p[17 + 5 * e + at].x, cy = at == 0 ? (b[1] + b[3]) / 2 : p[17 + 5 * e + at].y;
                    warp(d, cx, cy, (at == 0 ? 0.8 : 0.5) * bw, sx, sy, side * angle, 0, -lift * bw);
                }
        }

        public void applyLipsSize(long dst, float v) { feature(dst, range(48, 59), 0.7, 1 + 0.3 * v, 1 + 0.3 * v, 0); }

        public void applyLipsHeight(long dst, float v) { feature(dst, range(48, 59), 0.7, 1, 1 + 0.3 * v, 0); }

        public void applyLipsWidth(long dst, float v) { feature(dst, range(48, 59), 0.7, 1 + 0.3 * v, 1, 0); }

        public void applyNoseSize(long dst, float v) { feature(dst, range(30, 35), 1.3, 1 + 0.3 * v, 1 + 0.3 * v, 0); }

        public void applyNoseWidth(long dst, float v) { feature(dst, range(31, 35), 1.3, 1 + 0.3 * v, 1, 0); }

        public void applyNoseNarrow(long dst, float v) { feature(dst, range(27, 30), 1.0, 1 - 0.3 * v, 1, 0); }

        public void applyNoseLift(long dst, float v) { feature(dst, range(31, 35), 1.0, 1, 1, 0.15 * v); }

        public void applyNoseTip(long dst, float v) { feature(dst, new int[]{30, 32, 33, 34}, 0.6, 1 + 0.3 * v, 1 + 0.3 * v, 0); }

        // Warps around the centre of the points; radius and lift in units of the nose width (the lips' own width for lips).
        private void feature(long dst, int[] idx, double radius, double sx, double sy, double lift) {
            Mat d = new NativeMat(dst);
            for (FaceInfo f : kept) {
                double[] b = box(f.shape.points, idx);
                double unit = idx[0] >= 48 ? b[2] - b[0] : f.shape.points[35].x - f.shape.points[31].x;
                warp(d, (b[0] + b[2]) / 2, (b[1] + b[3]) / 2, radius * unit, sx, sy, 0, 0, -lift * unit);
            }
        }

        // Pulls the jaw's sides in by width and lifts the chin by chin (fractions of the face width).
        public void slimFace(long dst, float chin, float width) {
            Mat d = new NativeMat(dst);
            for (FaceInfo f : kept) {
                PointF[] p = f.shape.points;
                double fw = p[16].x - p[0].x;
                warp(d, p[4].x, p[4].y, 0.35 * fw, 1, 1, 0, 0.08 * width * fw, 0);
                warp(d, p[12].x, p[12].y, 0.35 * fw, 1, 1, 0, -0.08 * width * fw, 0);
                warp(d, p[8].x, p[8].y, 0.3 * fw, 1, 1, 0, 0, -0.06 * chin * fw);
            }
        }

        // ---- named filters inside the region ----

        public void prepareSmooth(long rgb) {
            smoothed = new NativeMat(rgb).clone();
            JniTools.smoothFilterNew(smoothed.nativeObj);
        }

        public void applySmooth(long dst, float v) {
            Mat d = new NativeMat(dst);
            blend(d, faceRegion(d), v, r -> smoothed.submat(r));
        }

        public void prepareDetails(long rgb) {
            detailed = new NativeMat(rgb).clone();
            JniTools.detailsFilter(detailed.nativeObj);
        }

        public void applyDetails(long dst, float v) {
            Mat d = new NativeMat(dst);
            blend(d, faceRegion(d), v, r -> detailed.submat(r));
        }

        // The teeth: the brighter part of the inner mouth.
        public void analyzeTeeth(long rgb, long orig) {
            Mat d = new NativeMat(rgb), gray = new Mat(), teeth = new Mat();
            Mat mouth = region(d, kept, new int[][]{range(60, 67)}, null, 0);
            Imgproc.cvtColor(d, gray, Imgproc.COLOR_RGB2GRAY);
            Imgproc.threshold(gray, teeth, 0.9 * Core.mean(gray, mouth).val[0], 255, Imgproc.THRESH_BINARY);
            Core.min(teeth, mouth, teeth);
            teethMask = teeth;
        }

        public void whitenTeeth(long dst, float v) {
            Mat d = new NativeMat(dst);
            blend(d, teethMask, v, r -> filtered(d.submat(r), m -> JniTools.teethWhitenMapImage(m.nativeObj, m.nativeObj)));
        }

        public void brightenEyes(long dst, float v) {
            Mat d = new NativeMat(dst);
            Mat w = region(d, kept, new int[][]{range(36, 41), range(42, 47)}, null, 0.1);
            blend(d, w, v, r -> filtered(d.submat(r), m -> m.convertTo(m, -1, 1.25, 25)));
        }

        public void reduceEyeBags(long dst, float v) {
            Mat d = new NativeMat(dst), w = Mat.zeros(d.size(), CvType.CV_8UC1);
            for (FaceInfo f : kept)
                for (int e = 0; e < 2; e++) {
                    double[] b = box(f.shape.points, range(36 + 6 * e, 41 + 6 * e));
                    double ew = b[2] - b[0];
                    Imgproc.ellipse(w, new Point((b[0] + b[2]) / 2, b[3] + 0.25 * ew), new Size(0.45 * ew, 0.2 * ew), 0, 0, 360, new Scalar(255), -1);
                }
            Imgproc.GaussianBlur(w, w, new Size(0, 0), 3);
            blend(d, w, v, r -> filtered(d.submat(r), m -> {
                JniTools.smoothFilterNew(m.nativeObj);
                m.convertTo(m, -1, 1.05, 8);
            }));
        }

        public void initMagic(long src, long orig) {
            prepareSmooth(src);
            prepareDetails(src);
        }

        public void initFace(long rgb) {
            analyzeTeeth(rgb, rgb);
        }

        // regions: 0 eye bags, 1 teeth, 2 smooth, 3 details, 4 eye enlarge, 5 slim, 6 brighten eyes
        public void applyMagic(long dst, boolean[] on, float v) {
            if (on[2]) applySmooth(dst, v);
            if (on[3]) applyDetails(dst, 0.5f * v);
            if (on[0]) reduceEyeBags(dst, v);
            if (on[1]) whitenTeeth(dst, v);
            if (on[6]) brightenEyes(dst, v);
            if (on[4]) applyEyeSize(dst, 0.3f * v);
            if (on[5]) slimFace(dst, 0.3f * v, 0.3f * v);
        }

        // ---- shared helpers ----

        private FaceInfo[] faces(FaceInfo[] faces, int k) {
            return faces == null ? kept : Arrays.copyOf(faces, k);
        }

        private Mat faceRegion(Mat d) {
            return region(d, kept, new int[][]{range(0, 67)}, null, 0.03);
        }

        // 8UC1 weight: the convex hull of each point group filled (holes cut out), feathered by a share of the first group's width.
        private static Mat region(Mat d, FaceInfo[] faces, int[][] fill, int[] hole, double feather) {
            Mat w = Mat.zeros(d.size(), CvType.CV_8UC1);
            double sigma = 0;
            for (FaceInfo f : faces) {
                for (int[] g : fill) Imgproc.fillConvexPoly(w, hull(f.shape.points, g), new Scalar(255));
                if (hole != null) Imgproc.fillConvexPoly(w, hull(f.shape.points, hole), new Scalar(0));
                double[] b = box(f.shape.points, fill[0]);
                sigma = feather * (b[2] - b[0]);
            }
            if (sigma > 0.3) Imgproc.GaussianBlur(w, w, new Size(0, 0), sigma);
            return w;
        }

        private static MatOfPoint hull(PointF[] p, int[] idx) {
            MatOfPoint pts = new MatOfPoint();
            List<Point> l = new ArrayList<>();
            for (int i : idx) l.add(new Point(p[i].x, p[i].y));
            pts.fromList(l);
            org.opencv.core.MatOfInt h = new org.opencv.core.MatOfInt();
            Imgproc.convexHull(pts, h);
            List<Point> out = new ArrayList<>();
            for (int i : h.toArray()) out.add(l.get(i));
            return new MatOfPoint(out.toArray(new Point[0]));
        }

        private static double[] box(PointF[] p, int[] idx) {
            double[] b = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
            for (int i : idx) {
                b[0] = Math.min(b[0], p[i].x);
                b[1] = Math.min(b[1], p[i].y);
                b[2] = Math.max(b[2], p[i].x);
                b[3] = Math.max(b[3], p[i].y);
            }
            return b;
        }

        private static int[] range(int from, int to) {
            int[] r = new int[to - from + 1];
            for (int i = 0; i < r.length; i++) r[i] = from + i;
            return r;
        }

        // The anchors' box in the template (the whole template when the anchors span no area).
        private static double[] anchorBox(int w, int h, PointF... a) {
            double[] b = box(a, range(0, a.length - 1));
            return b[2] - b[0] < 1 || b[3] - b[1] < 1 ? new double[]{0, 0, w, h} : b;
        }

        // Template box `from` stretched onto image box `to` (mirrored left-right if asked), on an image of the given size.
        private static Mat place(Mat tmpl, double[] from, double[] to, boolean mirror, Size size) {
            double sx = (to[2] - to[0]) / (from[2] - from[0]), sy = (to[3] - to[1]) / (from[3] - from[1]);
            Mat m = new Mat(2, 3, CvType.CV_64F), out = new Mat();
            m.put(0, 0, mirror ? -sx : sx, 0, mirror ? to[2] + from[0] * sx : to[0] - from[0] * sx,
                    0, sy, to[1] - from[1] * sy);
            Imgproc.warpAffine(tmpl, out, m, size, Imgproc.INTER_LINEAR, Core.BORDER_CONSTANT, Scalar.all(0));
            return out;
        }

        // d += (over - d) * weight / 255 * strength inside the weight's box; `over` gives the new pixels of a box.
        private static void blend(Mat d, Mat weight, double strength, Function<Rect, Mat> over) {
            Rect r = Imgproc.boundingRect(weight);
            if (r.width == 0 || r.height == 0) return;
            Mat box = d.submat(r), w = new Mat(), w3 = new Mat(), df = new Mat(), of = new Mat();
            weight.submat(r).convertTo(w, CvType.CV_32F, strength / 255.0);
            Core.merge(Collections.nCopies(box.channels(), w), w3);
            box.convertTo(df, CvType.CV_32F);
            over.apply(r).convertTo(of, CvType.CV_32F);
            Core.subtract(of, df, of);
            Core.multiply(of, w3, of);
            Core.add(df, of, df);
            df.convertTo(box, box.type());
        }

        // Colour: the texture of `src` with its mean under the weight moved to the colour (R, G, B bytes).
        private static Function<Rect, Mat> tint(Mat src, Mat weight, byte[] rgba) {
            return r -> {
                Mat box = new Mat();
                src.submat(r).convertTo(box, CvType.CV_32F);
                Scalar m = Core.mean(src.submat(r), weight.submat(r));
                Core.add(box, new Scalar((rgba[0] & 255) - m.val[0], (rgba[1] & 255) - m.val[1], (rgba[2] & 255) - m.val[2], 0), box);
                return box;
            };
        }

        private static Mat filtered(Mat box, java.util.function.Consumer<Mat> filter) {
            Mat m = box.clone();
            filter.accept(m);
            return m;
        }

        // Moves the pixels within radius of (cx, cy) as q = c + S R (p - c) + t (S = scale sx/sy, R = rotation by angle),
        // fading to nothing at the radius.
        private static void warp(Mat d, double cx, double cy, double radius, double sx, double sy, double angle, double tx, double ty) {
            Rect r = new Rect((int) Math.max(0, cx - radius), (int) Math.max(0, cy - radius), 0, 0);
            r.width = (int) Math.min(d.cols(), cx + radius + 1) - r.x;
            r.height = (int) Math.min(d.rows(), cy + radius + 1) - r.y;
            if (r.width <= 0 || r.height <= 0) return;
            double a = sx * Math.cos(angle), b = -sx * Math.sin(angle), c = sy * Math.sin(angle), e = sy * Math.cos(angle);
            float[] mx = new float[r.width * r.height], my = new float[mx.length];
            for (int y = 0, i = 0; y < r.height; y++)
                for (int x = 0; x < r.width; x++, i++) {
                    double px = r.x + x, py = r.y + y, dx = px - cx, dy = py - cy, q = (dx * dx + dy * dy) / (radius * radius);
                    double f = q < 1 ? (1 - q) * (1 - q) : 0;
                    mx[i] = (float) (px - f * ((a - 1) * dx + b * dy + tx));
                    my[i] = (float) (py - f * (c * dx + (e - 1) * dy + ty));
                }
            Mat mapX = new Mat(r.height, r.width, CvType.CV_32FC1), mapY = new Mat(r.height, r.width, CvType.CV_32FC1), out = new Mat();
            mapX.put(0, 0, mx);
            mapY.put(0, 0, my);
            Imgproc.remap(d, out, mapX, mapY, Imgproc.INTER_LINEAR, Core.BORDER_REPLICATE);
            out.copyTo(d.submat(r));
        }
    }
}
