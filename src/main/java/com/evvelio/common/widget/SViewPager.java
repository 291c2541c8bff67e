/*
 * ViewPager whose swiping is off until setCanScroll(true); until then it neither intercepts nor
 * handles touches, and pages change only through code. When enabled, an IllegalArgumentException
 * thrown by ViewPager's interception is caught and treated as not intercepting.
 * setCurrentItem(int) always jumps without animation.
 */
package com.evvelio.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SViewPager extends ViewPager {
    public boolean canScroll = false;

    public SViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item, final boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here leaves every touch with the child pages.
        if (canScroll) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canScroll) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public void setCurrentItem(int item) {
        // Jumps without animation. The two-argument overload still honours smoothScroll.
        super.setCurrentItem(item, false);
    }
}
