// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImage (AAR only, and no OpenGL under Robolectric):
// renders the image through the filter in software and shows the result on the GLSurfaceView as its background.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {
    private GLSurfaceView glSurfaceView;
    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap image;

    public GPUImage(Context context) {
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        glSurfaceView = view;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        requestRender();
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        requestRender();
    }

    public void requestRender() {
        if (glSurfaceView != null && image != null) {
            glSurfaceView.setBackground(new BitmapDrawable(glSurfaceView.getResources(), getBitmapWithFilterApplied()));
        }
    }

    public Bitmap getBitmapWithFilterApplied() {
        return filter.apply(image);
    }
}
