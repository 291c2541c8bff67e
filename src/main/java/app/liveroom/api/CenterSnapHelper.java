/*
 * Aligns a RecyclerView child with the layout's start edge, by picking the child nearest that
 * edge. findSnapView chooses the axis and passes the matching OrientationHelper to findStartView.
 * calculateDistanceToFinalSnap then uses distanceToStart on each scrollable axis to get the scroll
 * offset. Fling target positions come unchanged from LinearSnapHelper. Each helper is created on
 * first use and kept, so it stays bound to the layout manager it was first built from.
 */
package app.liveroom.api;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;

/**
 * Snap helper that picks the visible child whose position from getDecoratedStart is nearest the start edge,
 * measured after padding when clipToPadding is on.
 */
public class CenterSnapHelper extends LinearSnapHelper {

    /**
     * Set by getVerticalHelper on first use and reused after that; null until then.
     */
    public OrientationHelper verticalHelper;

    /**
     * Set by getHorizontalHelper on first use and reused after that; null until then.
     */
    public OrientationHelper horizontalHelper;

    private OrientationHelper getHorizontalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    private OrientationHelper getVerticalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View snapView;
        // Vertical is checked first, so a layout manager that scrolls both ways snaps along the
        // vertical axis.
        if (layoutManager.canScrollVertically()) {
            snapView = findStartView(layoutManager, getVerticalHelper(layoutManager));
        } else {
            snapView = findStartView(layoutManager, getHorizontalHelper(layoutManager));
        }
        return snapView;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        // Delegates unchanged, so fling velocity picks the target position with the parent's rules
        // while findSnapView and calculateDistanceToFinalSnap decide the alignment.
        return super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
    }

    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // Index 0 is the x offset and index 1 the y offset; an axis that cannot scroll gets 0.
        // Example: a horizontal list with the target at decorated start 120 and padding 20 under
        // clipToPadding yields {100, 0}.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(layoutManager, targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToStart(layoutManager, targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }

        return out;
    }

    /**
     * Offset of the view from the start edge. For example, getDecoratedStart = 120 with a padding start of
     * 20 gives 100. Without clipToPadding the start is 0, so the result is getDecoratedStart alone.
     */
    public final int distanceToStart(@NonNull RecyclerView.LayoutManager layoutManager,
                                 @NonNull View targetView, OrientationHelper helper) {
        int start = 0;
        if (layoutManager.getClipToPadding()) {
            start = helper.getStartAfterPadding();
        }
        return helper.getDecoratedStart(targetView) - start;
    }

    public final View findStartView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {

        int childCount = layoutManager.getChildCount();
        // With no attached children there is nothing to snap to, and a null result means no snap.
        if (childCount == 0) {
            return null;
        }

        View closestChild = null;

        int start = 0;
        if (layoutManager.getClipToPadding()) {
            start = helper.getStartAfterPadding();
        }

        // Starting at Integer.MAX_VALUE makes the first child always become the initial candidate.
        int absDistance = Integer.MAX_VALUE;

        // 查找起始位置距离最小的子视图
        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            int childStart = helper.getDecoratedStart(child) - start;
            // The absolute value lets a child partly scrolled past the start compete with one
            // after it: offsets -30 and 50 choose the -30 child.
            int absChildClosest = Math.abs(childStart);

            // Strict less-than keeps the lower child index when two children are equally close.
            if (absChildClosest < absDistance) {
                absDistance = absChildClosest;
                closestChild = child;
            }
        }
        return closestChild;
    }
}
