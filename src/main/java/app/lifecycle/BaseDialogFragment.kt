package app.lifecycle

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Dialog fragment that drives the lifecycle delegate and forwards view lifecycle events to views
 * registered during inflation.
 */
abstract class BaseDialogFragment: d.k.a.c_2(), k.a.a.c_2 {
    private val delegate = FragmentDelegate()
    /**
     * Created at construction, so it binds to the looper of the constructing thread.
     */
    private val mainLooper = Handler()
    private var rootView: View? = null
    private var hostActivity: Activity? = null
    private var dialogBundle: Bundle? = null
    private val lifecycleDelegate = k.a.a.e_2(this)

    override fun x() { lifecycleDelegate.J() }
    override fun E() { lifecycleDelegate.K() }
    override fun G(requestCode: Int, resultCode: Int, data: Bundle?) { lifecycleDelegate.D(requestCode, resultCode, data)}
    override fun B(bundle: Bundle?) {lifecycleDelegate.F(bundle)}
    override fun v(bundle: Bundle?) {lifecycleDelegate.C(bundle)}
    override fun h(): Boolean { return lifecycleDelegate.w() }
    override fun i(): k.a.a.h.b { return lifecycleDelegate.z() }
    override fun t(): Boolean { return lifecycleDelegate.s() }
    override fun o(): k.a.a.e_2 { return lifecycleDelegate }

    /**
     * Returns the view kept here, which is cleared in onDestroyView.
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
        // Restores the bundle only if none was set yet, so one set before recreation is not
        // replaced.
        if(savedInstanceState != null && dialogBundle == null) {
            dialogBundle = savedInstanceState.getBundle("DIALOG_FRAGMENT_KEY.BUNDLE")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        initParams()
        // Installed before inflating so custom views in the layout register with the delegate.
        ViewInflaterInstaller.installFactory(inflater, delegate)
        rootView = inflater.inflate(layoutId, container, false)
        // The init hooks run in this order after inflation; initViews can rely on rootView being
        // set.
        initViews()
        initData()
        initListeners()
        // Runs after all init hooks so registered views see a built hierarchy.
        delegate.onCreate()
        return rootView
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under the same key onCreate reads.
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
    }

    protected abstract fun initParams()
    protected abstract fun initViews()
    protected abstract fun initData()
    protected abstract fun initListeners()
    protected abstract val layoutId: Int
}
