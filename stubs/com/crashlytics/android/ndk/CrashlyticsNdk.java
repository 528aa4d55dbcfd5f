// Stand-in for Fabric CrashlyticsNdk (not served as a jar): no native crash reporting runs.
package com.crashlytics.android.ndk;

public class CrashlyticsNdk {
    public String getVersion() {
        return "stand-in";
    }
}
