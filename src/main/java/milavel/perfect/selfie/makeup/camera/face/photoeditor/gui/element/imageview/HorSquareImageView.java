/*
 * Image view that forces itself to be square, with the side length taken from its measured width.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.imageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class HorSquareImageView extends AppCompatImageView {
    public HorSquareImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measure runs first so the width is resolved from the spec. That width is
        // reused as the height, so a measured width of 300 gives a 300 by 300 view whatever height
        // was offered.
        int x = getMeasuredWidth();
        setMeasuredDimension(x, x);
    }

    public HorSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorSquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
