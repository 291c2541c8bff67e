// A working replacement of Fragmentation (me.yokeyword.fragmentation) on androidx FragmentManager, with the
// members the app calls; the library is not served. Not the vendor's code.
package me.yokeyword.fragmentation;

import android.os.Bundle;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public interface ISupportFragment {
    SupportFragmentDelegate getSupportDelegate();

    void onSupportVisible();

    void onSupportInvisible();

    boolean isSupportVisible();

    void onLazyInitView(Bundle savedInstanceState);

    void onEnterAnimationEnd(Bundle savedInstanceState);

    void onFragmentResult(int requestCode, int resultCode, Bundle data);

    boolean onBackPressedSupport();

    FragmentAnimator onCreateFragmentAnimator();
}
