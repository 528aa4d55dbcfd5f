// Stand-in for the maker's native face engine com.selfix.FaceDetectEngine (not available): Java + OpenCV.
// FaceDetector finds faces as skin-coloured regions (YCrCb threshold, largest contours) and gives each one
// its box and 68 landmarks (iBUG order) laid out from one fixed mean face scaled into the box.
package com.selfix;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.List;

public class FaceDetectEngine {

    // The mean face in the face box: x, y from -1 to 1 (the box's inscribed oval is the unit circle).
    private static final float[][] MEAN_FACE = meanFace();

    private static float[][] meanFace() {
        float[][] p = new float[68][];
        for (int t = 0; t <= 16; t++) { // jaw, from the left ear round the chin to the right ear
            double a = Math.PI + 0.35 - t * (Math.PI + 0.7) / 16;
            p[t] = new float[]{(float) (0.85 * Math.cos(a)), (float) (0.85 * Math.sin(a))};
        }
        for (int k = 0; k < 5; k++) { // brows 17-21 and 22-26, arched
            float y = (float) (-0.45 - 0.08 * Math.sin(Math.PI * k / 4));
            p[17 + k] = new float[]{-0.65f + 0.1375f * k, y};
            p[26 - k] = new float[]{0.65f - 0.1375f * k, y};
        }
        for (int k = 0; k < 4; k++) p[27 + k] = new float[]{0, -0.3f + 0.15f * k}; // nose bridge
        float[] noseY = {0.25f, 0.28f, 0.3f, 0.28f, 0.25f};
        for (int k = 0; k < 5; k++) p[31 + k] = new float[]{-0.15f + 0.075f * k, noseY[k]};
        for (int e = 0; e < 2; e++) { // eyes 36-41 and 42-47: corner, two upper, corner, two lower
            float cx = e == 0 ? -0.35f : 0.35f, cy = -0.22f, w = 0.15f, h = 0.06f;
            float[][] eye = {{cx - w, cy}, {cx - w / 3, cy - h}, {cx + w / 3, cy - h}, {cx + w, cy}, {cx + w / 3, cy + h}, {cx - w / 3, cy + h}};
            System.arraycopy(eye, 0, p, 36 + 6 * e, 6);
        }
        for (int k = 0; k < 12; k++) { // outer lips 48-59: left corner, upper lip, right corner, lower lip
            double a = Math.PI - k * Math.PI / 6;
            p[48 + k] = new float[]{(float) (0.3 * Math.cos(a)), (float) (0.55 - (Math.sin(a) > 0 ? 0.1 : 0.12) * Math.sin(a))};
        }
        for (int k = 0; k < 8; k++) { // inner lips 60-67
            double a = Math.PI - k * Math.PI / 4;
            p[60 + k] = new float[]{(float) (0.2 * Math.cos(a)), (float) (0.55 - 0.04 * Math.sin(a))};
        }
        return p;
    }

    // A Mat over a native address handed in by the caller: the caller owns it, so finalize frees nothing.
    static final class NativeMat extends Mat {
        NativeMat(long addr) { super(addr); }
        @Override
        protected void finalize() { }
    }

    public static class FaceShape {
        public PointF[] points;   // 68 landmarks
        public Point[] pixelPoints; // the two pupils
    }

    // One face: its box and landmarks. init() allocates what callers write into.
    public static class FaceInfo {
        public Rect bounds;
        public FaceShape shape;

        public void init() {
            bounds = new Rect();
            shape = new FaceShape();
            shape.points = new PointF[68];
            for (int i = 0; i < 68; i++) shape.points[i] = new PointF();
            shape.pixelPoints = new Point[]{new Point(), new Point()};
        }
    }

    public static class FaceDetector {
        public void init(Context context) {
            // nothing to load: the stand-in has no model
        }

        public void release() {
        }

        // Fills out[0..] (already init()ed) with the largest skin-coloured regions of an RGB image; returns the count.
        public int detect(long rgbAddr, FaceInfo[] out) {
            Mat img = new NativeMat(rgbAddr);
            Mat ycc = new Mat(), skin = new Mat();
            Imgproc.cvtColor(img, ycc, Imgproc.COLOR_RGB2YCrCb);
            Core.inRange(ycc, new Scalar(0, 133, 77), new Scalar(255, 173, 127), skin);
            Mat k = Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, new Size(5, 5));
            Imgproc.morphologyEx(skin, skin, Imgproc.MORPH_OPEN, k);
            List<MatOfPoint> contours = new ArrayList<>();
            Imgproc.findContours(skin, contours, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);
            contours.sort((a, b) -> Double.compare(Imgproc.contourArea(b), Imgproc.contourArea(a)));
            double minArea = img.total() * 0.005;
            int n = 0;
            for (MatOfPoint c : contours) {
                if (n == out.length || Imgproc.contourArea(c) < minArea) break;
                org.opencv.core.Rect r = Imgproc.boundingRect(c);
                FaceInfo f = out[n++];
                f.bounds.set(r.x, r.y, r.x + r.width, r.y + r.height);
                for (int i = 0; i < 68; i++)
                    f.shape.points[i].set(r.x + (MEAN_FACE[i][0] + 1) * r.width / 2f, r.y + (MEAN_FACE[i][1] + 1) * r.height / 2f);
                for (int e = 0; e < 2; e++) {
                    PointF a = f.shape.points[36 + 6 * e], b = f.shape.points[39 + 6 * e];
                    f.shape.pixelPoints[e].set(Math.round((a.x + b.x) / 2), Math.round((a.y + b.y) / 2));
                }
            }
            ycc.release();
            skin.release();
            return n;
        }
    }
}
