package app.liveroom.api;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import d.t.a.l_2;
import d.t.a.o_2;

/**
 * Snap helper that picks the visible child whose position from helper.g is nearest the start edge,
 * measured after padding when clipToPadding is on.
 */
public class CenterSnapHelper extends l_2 {

    public o_2 verticalHelper;

    public o_2 horizontalHelper;

    /**
     * Created on first use and cached afterwards, so repeated snap queries reuse one instance.
     */
    private o_2 getHorizontalHelper(@NonNull RecyclerView.o_2 layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = o_2.a(layoutManager);
        }
        return horizontalHelper;
    }

    private o_2 getVerticalHelper(@NonNull RecyclerView.o_2 layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = o_2.c(layoutManager);
        }
        return verticalHelper;
    }

    /**
     * Vertical scrolling takes priority: the horizontal helper is used only when the layout
     * manager cannot scroll vertically.
     */
    @Nullable
    @Override
    public View h(RecyclerView.o_2 layoutManager) {
        View snapView;
        if (layoutManager.canScrollVertically()) {
            snapView = findCenterView(layoutManager, getVerticalHelper(layoutManager));
        } else {
            snapView = findCenterView(layoutManager, getHorizontalHelper(layoutManager));
        }
        return snapView;
    }

    /**
     * Adds nothing to the inherited result.
     */
    @Override
    public int i(RecyclerView.o_2 layoutManager, int velocityX, int velocityY) {
        int superFlingIndex = super.i(layoutManager, velocityX, velocityY);
        return superFlingIndex;
    }

    /**
     * Returns {x, y} distances. An axis the layout manager cannot scroll always gets 0, so no
     * movement is requested on it.
     */
    @Nullable
    @Override
    public int[] c(@NonNull RecyclerView.o_2 layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToCenter(layoutManager, targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToCenter(layoutManager, targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }

        return out;
    }

    /**
     * Offset of the view from the start edge. For example, helper.g = 120 with a padding start of
     * 20 gives 100. Without clipToPadding the start is 0, so the result is helper.g alone.
     */
    public final int distanceToCenter(@NonNull RecyclerView.o_2 layoutManager,
                                 @NonNull View targetView, o_2 helper) {
        int start = 0;
        if (layoutManager.getClipToPadding()) {
            start = helper.m();
        }
        final int childCenter = helper.g(targetView) - start;
        return childCenter;
    }

    /**
     * Returns null when there are no attached children. Otherwise it returns the child with the
     * smallest absolute offset. On a tie the earliest child in layout order wins, because the
     * comparison is strict.
     */
    public final View findCenterView(RecyclerView.o_2 layoutManager, o_2 helper) {

        // Only attached children are scanned, so views outside the current layout are never
        // candidates.
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }

        View closestChild = null;

        int start = 0;
        if (layoutManager.getClipToPadding()) {
            start = helper.m();
        }

        int absDistance = Integer.MAX_VALUE;

        // 查找起始位置距离最小的子视图
        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            int childCenter = helper.g(child) - start;
            int absChildClosest = Math.abs(childCenter);

            if (absChildClosest < absDistance) {
                absDistance = absChildClosest;
                closestChild = child;
            }
        }
        return closestChild;
    }
}
