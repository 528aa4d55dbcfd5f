// Stand-in for OpenCV Android SDK's org.opencv.android.OpenCVLoader (not in the openpnp jar): loads the openpnp natives with nu.pattern.OpenCV.loadLocally().
package org.opencv.android;

import android.content.Context;

public class OpenCVLoader {
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    // There is no OpenCV Manager here: load the same natives and report the result to the callback.
    public static boolean initAsync(String version, Context appContext, LoaderCallbackInterface callback) {
        callback.onManagerConnected(initDebug() ? LoaderCallbackInterface.SUCCESS : LoaderCallbackInterface.INIT_FAILED);
        return true;
    }
}
