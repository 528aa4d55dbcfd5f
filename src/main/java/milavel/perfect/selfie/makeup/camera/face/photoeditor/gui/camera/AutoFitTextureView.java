/*
 * A TextureView that sizes itself to a width:height ratio given through setAspectRatio. It takes
 * the largest box of that ratio that fits the size the parent offers. Until both ratio terms are
 * nonzero, it simply takes the offered size.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AutoFitTextureView extends TextureView {
    private int aspectHeight = 0;
    private int aspectWidth = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (aspectWidth == 0 || aspectHeight == 0) {
            setMeasuredDimension(width, height);
        } else {
            // Checks whether width is the tighter limit. For an offer of 1080x1920 at ratio 3:4,
            // 1920*3/4 = 1440 exceeds 1080, so the height becomes 4*1080/3 = 1440, giving
            // 1080x1440.
            if (width < ((height * aspectWidth) / aspectHeight)) {
                setMeasuredDimension(width, (aspectHeight * width) / aspectWidth);
            } else {
                setMeasuredDimension((aspectWidth * height) / aspectHeight, height);
            }
        }
    }

    public void setAspectRatio(int width, int height) {
        // Zero is accepted and switches the ratio off in onMeasure.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        aspectWidth = width;
        aspectHeight = height;
        // Makes onMeasure run again with the new ratio.
        requestLayout();
    }
}
