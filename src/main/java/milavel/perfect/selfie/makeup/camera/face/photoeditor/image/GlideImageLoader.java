package milavel.perfect.selfie.makeup.camera.face.photoeditor.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import b.g.a.m.a_2;

import com.bumptech.glide.b_2;
import com.bumptech.glide.g_2;
import com.bumptech.glide.r.f_2;

/**
 * Both square loads below set width and height to the same value, so resize 200 asks for 200 by
 * 200, with the placeholder shown until the image arrives.
 */
public class GlideImageLoader implements a_2 {
    @Override
    public void a(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        b_2.d(context)
                .e()
                .a(uri)
                .a(new f_2()
                        .a(resize, resize)
                        .a(placeholder)
                        .c())
                .a(imageView);
    }

    @Override
    public void b(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        b_2.d(context)
                .e()
                .a(uri)
                .a(new f_2()
                        .a(resize, resize)
                        .a(placeholder)
                        .c())
                .a(imageView);
    }

    @Override
    public void a(Context context, int width, int height, ImageView imageView, Uri uri) {
        b_2.d(context)
                .g()
                .a(uri)
                .a(new f_2()
                        .a(width, height)
                        .a(g_2.HIGH)
                        .g())
                .a(imageView);
    }

    /**
     * Differs from the method above only in leaving out the g() step after d(context); the size
     * and priority settings are the same.
     */
    @Override
    public void b(Context context, int width, int height, ImageView imageView, Uri uri) {
        b_2.d(context)
                .a(uri)
                .a(new f_2()
                        .a(width, height)
                        .a(g_2.HIGH)
                        .g())
                .a(imageView);
    }
}
