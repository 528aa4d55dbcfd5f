// Stand-in for Glide's com.bumptech.glide.request.RequestOptions (AAR only): override size, placeholder, and the
// centerCrop/fitCenter choice read by the RequestBuilder stand-in.
package com.bumptech.glide.request;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;

public class RequestOptions {
    private int overrideWidth;
    private int overrideHeight;
    private Drawable placeholder;
    private boolean centerCrop;

    public RequestOptions override(int width, int height) {
        overrideWidth = width;
        overrideHeight = height;
        return this;
    }

    public RequestOptions placeholder(Drawable drawable) {
        placeholder = drawable;
        return this;
    }

    public RequestOptions centerCrop() {
        centerCrop = true;
        return this;
    }

    public RequestOptions fitCenter() {
        centerCrop = false;
        return this;
    }

    /** Loads here run at once, in call order, so the priority changes nothing. */
    public RequestOptions priority(Priority priority) {
        return this;
    }

    public int getOverrideWidth() {
        return overrideWidth;
    }

    public int getOverrideHeight() {
        return overrideHeight;
    }

    public Drawable getPlaceholderDrawable() {
        return placeholder;
    }

    public boolean isCenterCrop() {
        return centerCrop;
    }
}
