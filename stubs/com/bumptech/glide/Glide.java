// Stand-in for Glide's com.bumptech.glide.Glide (AAR only): with(Context) hands out a RequestManager that decodes
// images with the platform.
package com.bumptech.glide;

import android.content.Context;

public class Glide {

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
