// A working replacement of Fragmentation (me.yokeyword.fragmentation) on androidx FragmentManager, with the
// members the app calls; the library is not served. Not the vendor's code.
package me.yokeyword.fragmentation;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public interface ISupportActivity {
    SupportActivityDelegate getSupportDelegate();

    FragmentAnimator onCreateFragmentAnimator();

    FragmentAnimator getFragmentAnimator();

    void onBackPressedSupport();
}
