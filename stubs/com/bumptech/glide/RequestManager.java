// Stand-in for Glide's com.bumptech.glide.RequestManager (AAR only): starts loads; every load decodes one still
// frame with BitmapFactory, so asBitmap() and asGif() pick the same decoder.
package com.bumptech.glide;

import android.content.Context;
import android.net.Uri;

public class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder asBitmap() {
        return new RequestBuilder(context);
    }

    public RequestBuilder asGif() {
        return new RequestBuilder(context);
    }

    public RequestBuilder load(Uri uri) {
        return new RequestBuilder(context).load(uri);
    }
}
