/*
 * Image view that forces itself to be square, with the side length taken from its measured height.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.imageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class VerSquareImageView extends AppCompatImageView {
    public VerSquareImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measure runs first so the height is resolved from the spec. That height is
        // reused as the width, so a measured height of 200 gives a 200 by 200 view whatever width
        // was offered.
        int y = getMeasuredHeight();
        setMeasuredDimension(y, y);
    }

    public VerSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerSquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
