package com.selfie.fix.engine.JniTools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class JniToolsTest {
    @BeforeClass
    public static void loadOpenCv() {
        nu.pattern.OpenCV.loadLocally();
    }

    // Mean x of the dark pixels in a row.
    static double darkCentre(Mat m, int row) {
        double sum = 0, n = 0;
        for (int x = 0; x < m.cols(); x++)
            if (m.get(row, x)[0] < 128) { sum += x; n++; }
        return sum / n;
    }

    @Test
    public void reshapeToolPushesPixelsTowardTheDrag() {
        Mat m = new Mat(100, 100, CvType.CV_8UC3, new Scalar(255, 255, 255));
        Imgproc.line(m, new Point(50, 0), new Point(50, 99), new Scalar(0, 0, 0), 3);
        double before = darkCentre(m, 50);
        JniTools.reshapeTool(m.getNativeObjAddr(), 30, 8, 0, 50, 50);
        assertTrue(darkCentre(m, 50) > before + 5);
        assertArrayEquals(new double[]{0, 0, 0}, m.get(10, 50), 0); // outside the radius the bar stays
    }
}
