/*
 * Pages through a fixed array of drawable resources, each shown in a rounded-corner image view.
 * instantiateItem builds and attaches the view and returns it as the page key. destroyItem
 * detaches it again, and isViewFromObject matches pages by identity.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.makeramen.roundedimageview.RoundedImageView;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;

public class ImagePagerAdapter extends PagerAdapter {

    private int[] imageResIds;
    private Context context;

    public ImagePagerAdapter(Context context, int[] imageResIds) {
        this.imageResIds = imageResIds;
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        RoundedImageView imageView = new RoundedImageView(context);
        imageView.setAdjustViewBounds(true);
        // The view is added to the container before it is returned; the pager requires this of
        // instantiateItem.
        container.addView(imageView);
        imageView.setImageResource(imageResIds[position]);
        imageView.setCornerRadiusDimen(R.dimen.dimen_round_corner);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The page count is the length of the array, so a null array throws here.
        return imageResIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
