/*
 * Callback contract: a detection on/off flag, a getter for an EditorSession.LandmarkResult and a
 * setter for landmark points.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.landmark.listener;

import android.graphics.PointF;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;

public interface LandmarkCallback {

    void setDetectionEnabled(boolean hold);

    EditorSession.LandmarkResult getDetection();

    void setLandmarks(PointF[] landmarks);
}
