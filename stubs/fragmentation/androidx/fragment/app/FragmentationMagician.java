// A working replacement of Fragmentation (me.yokeyword.fragmentation) on androidx FragmentManager, with the
// members the app calls; the library is not served. Not the vendor's code.
package androidx.fragment.app;

import java.util.List;

public class FragmentationMagician {
    public static List<Fragment> getActiveFragments(FragmentManager fragmentManager) {
        return fragmentManager.getFragments();
    }
}
