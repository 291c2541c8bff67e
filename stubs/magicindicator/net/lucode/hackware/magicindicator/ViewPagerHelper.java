// A working replacement of MagicIndicator 1.7 (net.lucode.hackware.magicindicator), written for this project from its calls; not the vendor's code.
package net.lucode.hackware.magicindicator;

import androidx.viewpager.widget.ViewPager;

public final class ViewPagerHelper {
    private ViewPagerHelper() {
    }

    /** The pager's scrolling and page changes reach the indicator from now on. */
    public static void bind(final MagicIndicator indicator, ViewPager viewPager) {
        // Scroll-state changes aren't forwarded, unlike MagicIndicator's helper.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }
        });
    }
}
