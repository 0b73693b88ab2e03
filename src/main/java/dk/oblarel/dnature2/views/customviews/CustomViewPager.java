package dk.oblarel.dnature2.views.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A support {@link ViewPager} whose swiping between pages can be switched off with
 * {@link #setPagingEnabled(boolean)}. With paging off, touches are neither intercepted nor handled,
 * so the pages' own views still get them and only {@link #setCurrentItem(int)} changes the page.
 */
public class CustomViewPager extends ViewPager {

    /**
     * Swiping is on until setPagingEnabled(false) is called, as in a plain ViewPager.
     */
    private boolean mPagingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mPagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mPagingEnabled && super.onInterceptTouchEvent(event);
    }

    /**
     * @param enabled false stops the user from swiping between pages
     */
    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }
}
