// A working replacement of Fragmentation (me.yokeyword.fragmentation) on androidx FragmentManager, with the
// members the app calls; the library is not served. Not the vendor's code.
package me.yokeyword.fragmentation.anim;

/** The enter and exit animations (anim resource ids, 0 = none) of the fragments of an activity. */
public class FragmentAnimator {
    protected int enter;
    protected int exit;

    public FragmentAnimator() {
    }

    public FragmentAnimator(int enter, int exit) {
        this.enter = enter;
        this.exit = exit;
    }

    public int getEnter() {
        return enter;
    }

    public int getExit() {
        return exit;
    }
}
