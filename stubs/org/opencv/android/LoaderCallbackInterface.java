// Stand-in for OpenCV Android SDK's org.opencv.android.LoaderCallbackInterface (not in the openpnp jar): load status codes and the callback.
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;
    int INIT_FAILED = 0xff;

    void onManagerConnected(int status);
}
