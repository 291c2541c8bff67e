package app.lifecycle

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.animation.Animation
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Fragment that forwards its lifecycle and visibility changes to the delegate.
 */
open class SupportFragment: Fragment(), k.a.a.c_2 {
    private val supportDelegate = k.a.a.e_2(this)
    private var activity: FragmentActivity? = null

    override fun x() {supportDelegate.J()}
    override fun E() {supportDelegate.K()}
    override fun G(requestCode: Int, resultCode: Int, data: Bundle?) { supportDelegate.D(requestCode, resultCode, data);}
    override fun B(bundle: Bundle?){supportDelegate.F(bundle)}
    override fun v(bundle: Bundle?){supportDelegate.C(bundle)}
    override fun h(): Boolean { return supportDelegate.w() }
    override fun i(): k.a.a.h.b { return supportDelegate.z() }
    override fun t(): Boolean { return supportDelegate.s() }
    override fun o(): k.a.a.e_2 { return supportDelegate }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The delegate is bound only to activities implementing the support interface; others just
        // log an error.
        if (activity is k.a.a.b) supportDelegate.v(activity)
        else Log.e(activity::class.java.simpleName, " must impl ISupportActivity!")
        if(activity is FragmentActivity) this.activity = activity
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        supportDelegate.u(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportDelegate.x(savedInstanceState)
    }

    override fun onDestroy() {
        // The delegate is torn down before super, so it still sees the fragment alive.
        supportDelegate.A()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Same order as onDestroy: delegate cleanup comes before the view is released.
        supportDelegate.B()
        super.onDestroyView()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Forwards visibility hints, which the pager adapter sets, so the delegate tracks which
        // page is shown.
        supportDelegate.M(isVisibleToUser)
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // Enter and exit animations are chosen by the delegate instead of the default.
        return supportDelegate.y(transit, enter, nextAnim)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        supportDelegate.I(outState)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        supportDelegate.E(hidden)
    }

    override fun onResume() {
        super.onResume()
        supportDelegate.H()
    }

    override fun onPause() {
        super.onPause()
        supportDelegate.G()
    }
}
