// Stand-in for OpenCV Android SDK's org.opencv.android.BaseLoaderCallback (not in the openpnp jar): default loader callback that logs a failed load.
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    public BaseLoaderCallback(Context appContext) {
    }

    @Override
    public void onManagerConnected(int status) {
        if (status != SUCCESS) Log.e("OpenCV/BaseLoaderCallback", "OpenCV loading failed, status " + status);
    }
}
