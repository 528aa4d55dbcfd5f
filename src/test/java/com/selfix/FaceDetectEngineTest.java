package com.selfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.selfix.FaceDetectEngine.FaceDetector;
import com.selfix.FaceDetectEngine.FaceInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class FaceDetectEngineTest {
    static final Scalar BACKGROUND = new Scalar(70, 110, 160), SKIN = new Scalar(224, 172, 140);

    @BeforeClass
    public static void loadOpenCv() {
        nu.pattern.OpenCV.loadLocally();
    }

    // An RGB picture of w x h on a plain background with a skin-coloured oval per {cx, cy, half-width, half-height}.
    static Mat picture(int w, int h, int[]... ovals) {
        Mat m = new Mat(h, w, CvType.CV_8UC3, BACKGROUND);
        for (int[] o : ovals)
            Imgproc.ellipse(m, new Point(o[0], o[1]), new Size(o[2], o[3]), 0, 0, 360, SKIN, -1);
        return m;
    }

    static FaceInfo[] detect(Mat m) {
        FaceInfo[] faces = new FaceInfo[10];
        for (int i = 0; i < 10; i++) {
            faces[i] = new FaceInfo();
            faces[i].init();
        }
        FaceDetector detector = new FaceDetector();
        detector.init(null);
        int n = detector.detect(m.getNativeObjAddr(), faces);
        detector.release();
        FaceInfo[] found = new FaceInfo[n];
        System.arraycopy(faces, 0, found, 0, n);
        return found;
    }

    static boolean inside(int[] o, double x, double y) {
        double u = (x - o[0]) / o[2], v = (y - o[1]) / o[3];
        return u * u + v * v < 1;
    }

    @Test
    public void oneOvalGivesOneFaceWithItsBoxAndLandmarksInside() {
        int[] oval = {160, 130, 70, 95};
        FaceInfo[] faces = detect(picture(320, 280, oval));
        assertEquals(1, faces.length);
        assertEquals(90, faces[0].bounds.left, 2);
        assertEquals(35, faces[0].bounds.top, 2);
        assertEquals(140, faces[0].bounds.width(), 3);
        assertEquals(190, faces[0].bounds.height(), 3);
        for (PointF p : faces[0].shape.points) assertTrue(p + " outside the oval", inside(oval, p.x, p.y));
        assertTrue(faces[0].shape.points[8].y > faces[0].shape.points[33].y); // chin below nose
        assertTrue(faces[0].shape.points[36].x < faces[0].shape.points[45].x);
        assertTrue(inside(oval, faces[0].shape.pixelPoints[0].x, faces[0].shape.pixelPoints[0].y));
    }

    @Test
    public void twoOvalsGiveTwoFacesEachInsideItsOval() {
        int[] a = {90, 120, 60, 80}, b = {270, 130, 50, 70};
        FaceInfo[] faces = detect(picture(360, 260, a, b));
        assertEquals(2, faces.length);
        for (FaceInfo f : faces) {
            int[] o = inside(a, f.bounds.centerX(), f.bounds.centerY()) ? a : b;
            for (PointF p : f.shape.points) assertTrue(inside(o, p.x, p.y));
        }
        assertTrue(faces[0].bounds.centerX() != faces[1].bounds.centerX());
    }

    @Test
    public void plainPictureGivesNoFace() {
        assertEquals(0, detect(picture(200, 200)).length);
    }
}
