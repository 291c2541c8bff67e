// A working replacement of MagicIndicator 1.7 (net.lucode.hackware.magicindicator), written for this project from its calls; not the vendor's code.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the adapter's titles out in a row (in adjust mode sharing the width equally) and tells them
 * about the pager's scrolling and selection; the first page starts selected.
 */
public class CommonNavigator extends FrameLayout {
    private final LinearLayout titleContainer;
    private final List<IPagerTitleView> titles = new ArrayList<>();
    private CommonNavigatorAdapter adapter;
    private boolean adjustMode;
    private int selectedIndex = -1;

    public CommonNavigator(Context context) {
        super(context);
        titleContainer = new LinearLayout(context);
        addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isAdjustMode() {
        return adjustMode;
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        titleContainer.removeAllViews();
        titles.clear();
        selectedIndex = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            IPagerTitleView title = adapter.getTitleView(getContext(), i);
            titles.add(title);
            titleContainer.addView((View) title, adjustMode
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        IPagerIndicator indicator = adapter.getIndicator(getContext());
        // The indicator is only added as a view and gets no scrolling or selection, whereas the
        // library's navigator passes both to it.
        if (indicator instanceof View) addView((View) indicator);
        if (!titles.isEmpty()) onPageSelected(0);
    }

    public void onPageScrolled(int position, float positionOffset) {
        // Each scroll is reported as left to right; the library works out the direction from
        // successive offsets.
        if (positionOffset <= 0f || position + 1 >= titles.size()) return;
        titles.get(position).onLeave(position, titles.size(), positionOffset, true);
        titles.get(position + 1).onEnter(position + 1, titles.size(), positionOffset, true);
    }

    public void onPageSelected(int position) {
        int previous = selectedIndex;
        selectedIndex = position;
        if (previous >= 0 && previous != position && previous < titles.size()) {
            titles.get(previous).onLeave(previous, titles.size(), 1f, position > previous);
            titles.get(previous).onDeselected(previous, titles.size());
        }
        if (position < titles.size()) {
            titles.get(position).onEnter(position, titles.size(), 1f, position > previous);
            titles.get(position).onSelected(position, titles.size());
        }
    }
}
