// Stand-in for Fabric (io.fabric.sdk.android, not served as a jar): starts no kits.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private Fabric() {
    }

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
