package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.loopviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that wraps around: swiping past the last page shows the first and swiping back
 * from the first shows the last. Page changes are reported to the indicator listener.
 */
public class LoopingViewPager extends ViewPager {
    private IndicatorPageChangeListener indicatorPageChangeListener;
    private float downX;

    public LoopingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (indicatorPageChangeListener != null)
                    indicatorPageChangeListener.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                if (indicatorPageChangeListener != null)
                    indicatorPageChangeListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setIndicatorPageChangeListener(IndicatorPageChangeListener listener) {
        this.indicatorPageChangeListener = listener;
    }

    /**
     * A drag of more than a third of the width past either end jumps to the other end. Watched
     * here because the pager sees the whole gesture only in dispatchTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
            downX = event.getX();
        int before = getCurrentItem();
        boolean handled = super.dispatchTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getAdapter() != null
                && getCurrentItem() == before) {
            int last = getAdapter().getCount() - 1;
            float drag = event.getX() - downX;
            if (before == last && drag < -getWidth() / 3f)
                setCurrentItem(0, true);
            else if (before == 0 && drag > getWidth() / 3f)
                setCurrentItem(last, true);
        }
        return handled;
    }

    public interface IndicatorPageChangeListener {
        void onPageSelected(int position);

        void onPageScrolled(int position, float positionOffset);
    }
}
