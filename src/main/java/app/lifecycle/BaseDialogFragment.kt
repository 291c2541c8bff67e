/*
 * A DialogFragment base that inflates its own layout in onCreateView and runs the subclass hooks
 * initParams, initViews, initData and initListeners in that order. Before inflating, it installs a
 * LayoutInflater factory tied to a FragmentDelegate. It calls that delegate's onCreate once the
 * views are set up, and forwards start, resume, pause, stop, destroy-view and destroy to it. The
 * ISupportFragment calls go to a separate SupportFragmentDelegate. A Bundle kept in dialogBundle
 * survives recreation through the saved instance state.
 */
package app.lifecycle

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportFragmentDelegate
import me.yokeyword.fragmentation.anim.FragmentAnimator

abstract class BaseDialogFragment: DialogFragment(), ISupportFragment {
    /**
     * Receives this fragment's lifecycle calls and is also the registrar handed to the inflater
     * factory, so custom views built during inflation can register listeners with it.
     */
    private val delegate = FragmentDelegate()
    private val mainHandler = Handler()
    private var rootView: View? = null
    private var hostActivity: Activity? = null
    private var dialogBundle: Bundle? = null
    private val lifecycleDelegate = SupportFragmentDelegate(this)

    override fun onSupportInvisible() { lifecycleDelegate.onSupportInvisible() }
    override fun onSupportVisible() { lifecycleDelegate.onSupportVisible() }
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) { lifecycleDelegate.onFragmentResult(requestCode, resultCode, data)}
    override fun onLazyInitView(bundle: Bundle?) {lifecycleDelegate.onLazyInitView(bundle)}
    override fun onEnterAnimationEnd(bundle: Bundle?) {lifecycleDelegate.onEnterAnimationEnd(bundle)}
    override fun onBackPressedSupport(): Boolean { return lifecycleDelegate.onBackPressedSupport() }
    override fun onCreateFragmentAnimator(): FragmentAnimator { return lifecycleDelegate.onCreateFragmentAnimator() }
    override fun isSupportVisible(): Boolean { return lifecycleDelegate.isSupportVisible() }
    override fun getSupportDelegate(): SupportFragmentDelegate { return lifecycleDelegate }

    /**
     * Returns the root kept by this class, so it is null before onCreateView and after
     * onDestroyView or onDestroy clear it.
     */
    override fun getView(): View? {
        return rootView
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        hostActivity = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores only when nothing was set yet, so a bundle assigned before onCreate is not
        // overwritten by the saved copy; the key matches the one written in onSaveInstanceState.
        if(savedInstanceState != null && dialogBundle == null) {
            dialogBundle = savedInstanceState.getBundle("DIALOG_FRAGMENT_KEY.BUNDLE")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        initParams()
        // The factory must be installed before inflate so that it sees every view in the layout.
        ViewInflaterInstaller.installFactory(inflater, delegate)
        rootView = inflater.inflate(getLayoutId(), container, false)
        initViews()
        initData()
        initListeners()
        // Called after the subclass hooks, so the views and listeners are in place by then.
        delegate.onCreate()
        return rootView
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        dialogBundle?.apply { outState.putBundle("DIALOG_FRAGMENT_KEY.BUNDLE", this) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        delegate.onDestroyView()
        rootView = null
    }

    override fun onDestroy() {
        super.onDestroy()
        delegate.onDestroy()
        rootView = null
    }

    override fun onStart() {
        super.onStart()
        delegate.onStart()
    }

    override fun onResume() {
        super.onResume()
        delegate.onResume()
    }

    override fun onPause() {
        super.onPause()
        delegate.onPause()
    }

    override fun onStop() {
        super.onStop()
        delegate.onStop()
    }

    override fun onDetach() {
        super.onDetach()
        hostActivity = null
    }

    protected abstract fun initParams()
    protected abstract fun initViews()
    protected abstract fun initData()
    protected abstract fun initListeners()
    protected abstract fun getLayoutId(): Int
}
