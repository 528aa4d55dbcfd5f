/*
 * Abstract base that joins AppCompatImageView with the BaseImageView contract. A subclass is
 * therefore a real Android view, and its public invalidate comes from View. All three standard
 * view constructors are passed on unchanged.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.imageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public abstract class BaseImageViewImp extends AppCompatImageView implements BaseImageView {
    public BaseImageViewImp(Context context) {
        super(context);
    }

    public BaseImageViewImp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseImageViewImp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
