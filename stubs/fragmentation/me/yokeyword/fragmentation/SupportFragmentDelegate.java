// A working replacement of Fragmentation (me.yokeyword.fragmentation) on androidx FragmentManager, with the
// members the app calls; the library is not served. Not the vendor's code.
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * Tells its fragment when it becomes visible or hidden to the user (resumed, not hidden, shown by its pager),
 * and calls onLazyInitView the first time it becomes visible after its view was created.
 */
public class SupportFragmentDelegate {
    private final ISupportFragment support;
    private final Fragment fragment;
    private ISupportActivity supportActivity;
    private Bundle savedState;
    private boolean visible;
    private boolean lazyInitDone;

    public SupportFragmentDelegate(ISupportFragment support) {
        this.support = support;
        this.fragment = (Fragment) support;
    }

    public void onAttach(Activity activity) {
        if (activity instanceof ISupportActivity) supportActivity = (ISupportActivity) activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        savedState = savedInstanceState;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        // Called here as soon as the activity is created, whereas the library waits until the
        // enter animation has ended.
        support.onEnterAnimationEnd(savedInstanceState);
    }

    public void onResume() {
        dispatchVisible(shouldBeVisible());
    }

    public void onPause() {
        dispatchVisible(false);
    }

    public void onHiddenChanged(boolean hidden) {
        if (fragment.isResumed()) dispatchVisible(!hidden && shouldBeVisible());
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (fragment.isResumed()) dispatchVisible(isVisibleToUser && shouldBeVisible());
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroyView() {
        dispatchVisible(false);
        lazyInitDone = false;
    }

    public void onDestroy() {
        supportActivity = null;
    }

    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        FragmentAnimator animator = support.onCreateFragmentAnimator();
        int anim = nextAnim != 0 ? nextAnim : animator == null ? 0 : enter ? animator.getEnter() : animator.getExit();
        return anim == 0 ? null : AnimationUtils.loadAnimation(fragment.requireContext(), anim);
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        FragmentAnimator animator = supportActivity == null ? null : supportActivity.getFragmentAnimator();
        return animator != null ? animator : new FragmentAnimator();
    }

    public boolean isSupportVisible() {
        return visible;
    }

    public boolean onBackPressedSupport() {
        return false;
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    public void onLazyInitView(Bundle savedInstanceState) {
    }

    public void onEnterAnimationEnd(Bundle savedInstanceState) {
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    private boolean shouldBeVisible() {
        Fragment parent = fragment.getParentFragment();
        boolean parentVisible = !(parent instanceof ISupportFragment) || ((ISupportFragment) parent).isSupportVisible();
        return !fragment.isHidden() && fragment.getUserVisibleHint() && parentVisible;
    }

    /**
     * Only this fragment is told of the change; the library also passes visibility changes on to
     * child fragments.
     */
    private void dispatchVisible(boolean show) {
        if (show == visible) return;
        visible = show;
        if (show) {
            if (!lazyInitDone) {
                lazyInitDone = true;
                support.onLazyInitView(savedState);
            }
            support.onSupportVisible();
        } else {
            support.onSupportInvisible();
        }
    }
}
