// Stand-in for Glide's com.bumptech.glide.RequestBuilder (AAR only): into(ImageView) shows the placeholder, then
// decodes the Uri through the ContentResolver (file:// and content://), sampled down and sized as the options ask.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;
import java.io.InputStream;

public class RequestBuilder {
    private final Context context;
    private Uri uri;
    private RequestOptions options = new RequestOptions();

    RequestBuilder(Context context) {
        this.context = context;
    }

    public RequestBuilder load(Uri uri) {
        this.uri = uri;
        return this;
    }

    /**
     * Replaces any earlier options outright, unlike Glide, which merges the given options into
     * those already set.
     */
    public RequestBuilder apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    /**
     * Decodes on the calling thread before returning, unlike Glide, which loads asynchronously.
     * Without an override where both sides are above zero, it decodes the full image and applies
     * neither centerCrop nor fitCenter, whereas Glide sizes the image to the ImageView.
     */
    public void into(ImageView view) {
        if (options.getPlaceholderDrawable() != null) {
            view.setImageDrawable(options.getPlaceholderDrawable());
        }
        int width = options.getOverrideWidth();
        int height = options.getOverrideHeight();
        BitmapFactory.Options decode = new BitmapFactory.Options();
        try {
            if (width > 0 && height > 0) {
                decode.inJustDecodeBounds = true;
                decodeStream(decode);
                decode.inJustDecodeBounds = false;
                while (decode.outWidth / (decode.inSampleSize * 2) >= width && decode.outHeight / (decode.inSampleSize * 2) >= height) {
                    decode.inSampleSize *= 2;
                }
            }
            Bitmap bitmap = decodeStream(decode);
            if (bitmap == null) {
                return;
            }
            if (width > 0 && height > 0) {
                float scale = options.isCenterCrop()
                        ? Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight())
                        : Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
                bitmap = options.isCenterCrop()
                        ? Bitmap.createBitmap(scaled, (scaled.getWidth() - width) / 2, (scaled.getHeight() - height) / 2, width, height)
                        : scaled;
            }
            view.setImageBitmap(bitmap);
        } catch (IOException e) {
            // Like a failed Glide load without an error drawable: the placeholder stays.
        }
    }

    private Bitmap decodeStream(BitmapFactory.Options decode) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, decode);
        }
    }
}
