package com.selfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selfix.FaceDetectEngine.FaceInfo;
import com.selfix.MakeupEngine.MakeupProcessor;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class MakeupEngineTest {
    static final int[] OVAL = {150, 140, 80, 105};
    Mat picture, face;
    MakeupProcessor engine;

    @BeforeClass
    public static void loadOpenCv() {
        nu.pattern.OpenCV.loadLocally();
    }

    // One skin oval with fine grain all over the picture, so smoothing and warps have something to move.
    @Before
    public void setUp() {
        picture = FaceDetectEngineTest.picture(300, 290, OVAL);
        Mat grain = new Mat(picture.size(), CvType.CV_8UC3);
        Core.randn(grain, 0, 12);
        Core.add(picture, grain, picture);
        face = Mat.zeros(picture.size(), CvType.CV_8UC1);
        Imgproc.ellipse(face, new Point(OVAL[0], OVAL[1]), new Size(OVAL[2], OVAL[3]), 0, 0, 360, new Scalar(255), -1);
        FaceInfo[] faces = FaceDetectEngineTest.detect(picture);
        assertEquals(1, faces.length);
        engine = new MakeupProcessor();
        engine.init();
        engine.prepare(picture.getNativeObjAddr(), faces, 1, 0, false);
    }

    // Pixels changed by the call: some inside the face oval, none outside it.
    void assertChangesOnlyInsideFace(Mat after) {
        Mat diff = new Mat(), changed = new Mat(), outside = new Mat();
        Core.absdiff(picture, after, diff);
        Imgproc.cvtColor(diff, diff, Imgproc.COLOR_RGB2GRAY);
        Imgproc.threshold(diff, changed, 0, 255, Imgproc.THRESH_BINARY);
        Core.bitwise_not(face, outside);
        Core.bitwise_and(changed, outside, outside);
        assertEquals(0, Core.countNonZero(outside));
        assertTrue(Core.countNonZero(changed) > 100);
    }

    @Test
    public void lipColourTurnsTheLipsRedInsideTheFaceOnly() {
        Mat dst = picture.clone();
        engine.applyLipColor(dst.getNativeObjAddr(), new byte[]{(byte) 200, 20, 40, (byte) 255}, 0.5f, 0.8f, false);
        assertChangesOnlyInsideFace(dst);
        // the mouth centre (mean face: 0.55 of the half-height below the centre, on the upper lip) got redder
        Point lips = new Point(OVAL[0], OVAL[1] + 0.47 * OVAL[3]);
        assertTrue(dst.get((int) lips.y, (int) lips.x)[0] - dst.get((int) lips.y, (int) lips.x)[1]
                > picture.get((int) lips.y, (int) lips.x)[0] - picture.get((int) lips.y, (int) lips.x)[1] + 40);
    }

    @Test
    public void noseReshapeWarpsInsideTheFaceOnly() {
        Mat dst = picture.clone();
        engine.applyNoseSize(dst.getNativeObjAddr(), -0.8f);
        assertChangesOnlyInsideFace(dst);
    }

    @Test
    public void smoothEvensTheSkinInsideTheFaceOnly() {
        Mat dst = picture.clone();
        engine.prepareSmooth(picture.getNativeObjAddr());
        engine.applySmooth(dst.getNativeObjAddr(), 1f);
        assertChangesOnlyInsideFace(dst);
        Mat roi = new Mat(picture, new org.opencv.core.Rect(OVAL[0] - 20, OVAL[1] - 20, 40, 40));
        MatOfDouble mean = new MatOfDouble(), before = new MatOfDouble(), after = new MatOfDouble();
        Core.meanStdDev(roi, mean, before);
        Core.meanStdDev(new Mat(dst, new org.opencv.core.Rect(OVAL[0] - 20, OVAL[1] - 20, 40, 40)), mean, after);
        assertTrue(after.toArray()[0] < before.toArray()[0] / 2);
    }
}
