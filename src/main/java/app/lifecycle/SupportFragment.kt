/*
 * An open Fragment base that forwards every ISupportFragment method and the matching framework
 * lifecycle callbacks to one SupportFragmentDelegate from the Fragmentation library. The delegate
 * is attached only when the host activity implements ISupportActivity. Most callbacks call super
 * first and the delegate second, while destroy and destroy-view notify the delegate before super.
 */
package app.lifecycle

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.animation.Animation
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import me.yokeyword.fragmentation.ISupportActivity
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportFragmentDelegate
import me.yokeyword.fragmentation.anim.FragmentAnimator

open class SupportFragment: Fragment(), ISupportFragment {
    private val supportDelegate = SupportFragmentDelegate(this)
    private var activity: FragmentActivity? = null

    override fun onSupportInvisible() {supportDelegate.onSupportInvisible()}
    override fun onSupportVisible() {supportDelegate.onSupportVisible()}
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) { supportDelegate.onFragmentResult(requestCode, resultCode, data);}
    override fun onLazyInitView(bundle: Bundle?){supportDelegate.onLazyInitView(bundle)}
    override fun onEnterAnimationEnd(bundle: Bundle?){supportDelegate.onEnterAnimationEnd(bundle)}
    override fun onBackPressedSupport(): Boolean { return supportDelegate.onBackPressedSupport() }
    override fun onCreateFragmentAnimator(): FragmentAnimator { return supportDelegate.onCreateFragmentAnimator() }
    override fun isSupportVisible(): Boolean { return supportDelegate.isSupportVisible() }
    override fun getSupportDelegate(): SupportFragmentDelegate { return supportDelegate }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // A host that is not an ISupportActivity only causes an error to be logged, and the
        // delegate then never receives onAttach.
        if (activity is ISupportActivity) supportDelegate.onAttach(activity)
        else Log.e(activity::class.java.simpleName, " must impl ISupportActivity!")
        // Kept only when the host is a FragmentActivity; otherwise the field stays null.
        if(activity is FragmentActivity) this.activity = activity
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        supportDelegate.onActivityCreated(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportDelegate.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // The delegate is told before super tears the fragment down, the reverse of the order in
        // the other callbacks.
        supportDelegate.onDestroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        supportDelegate.onDestroyView()
        super.onDestroyView()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        supportDelegate.setUserVisibleHint(isVisibleToUser)
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // Returns the delegate's animation outright, so super's animation is never consulted.
        return supportDelegate.onCreateAnimation(transit, enter, nextAnim)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Called after super, so the delegate sees the same outState and can add to it.
        supportDelegate.onSaveInstanceState(outState)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        supportDelegate.onHiddenChanged(hidden)
    }

    override fun onResume() {
        super.onResume()
        supportDelegate.onResume()
    }

    override fun onPause() {
        super.onPause()
        supportDelegate.onPause()
    }
}
