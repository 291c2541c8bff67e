// A working replacement of Fragmentation (me.yokeyword.fragmentation) on androidx FragmentManager, with the
// members the app calls; the library is not served. Not the vendor's code.
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.view.MotionEvent;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivityDelegate {
    private final ISupportActivity support;
    private final FragmentActivity activity;
    private FragmentAnimator fragmentAnimator;

    public SupportActivityDelegate(ISupportActivity support) {
        this.support = support;
        this.activity = (FragmentActivity) support;
    }

    public void onCreate(Bundle savedInstanceState) {
        fragmentAnimator = support.onCreateFragmentAnimator();
    }

    public void onPostCreate(Bundle savedInstanceState) {
    }

    /** True while the touch must not reach the views; no transition blocks touches here. */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    /** The visible fragment on top handles Back first; otherwise the activity's onBackPressedSupport. */
    public void onBackPressed() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof ISupportFragment && ((ISupportFragment) f).isSupportVisible()) {
                if (((ISupportFragment) f).onBackPressedSupport()) return;
                break;
            }
        }
        support.onBackPressedSupport();
    }

    public void onBackPressedSupport() {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else {
            ActivityCompat.finishAfterTransition(activity);
        }
    }

    public void onDestroy() {
        fragmentAnimator = null;
    }

    /**
     * No animations (ids 0), where Fragmentation's default is a vertical animator.
     */
    public FragmentAnimator onCreateFragmentAnimator() {
        return new FragmentAnimator();
    }

    public FragmentAnimator getFragmentAnimator() {
        return fragmentAnimator;
    }
}
