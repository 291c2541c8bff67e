/*
 * Base fragment over SupportFragment that keeps the attached Activity. It inflates the subclass's
 * layout without attaching it to the container, and once the view exists it calls the overridable
 * setup hooks in a fixed order.
 */
package app.lifecycle

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Inflates layoutId, then runs the setup hooks once the view exists; onLazyLoad runs the first time
 * the fragment is shown to the user.
 */
abstract class BaseFragment : SupportFragment() {
    protected lateinit var mActivity: Activity

    protected abstract val layoutId: Int

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Reading mActivity before attach throws, as it is lateinit; getHostActivity instead
        // returns null when detached.
        mActivity = activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These hooks run in this order on every view creation, so they run again when the view is
        // recreated.
        initConfig()
        setupStatusBar()
        initRecyclerView()
        initData()
        initListener()
    }

    override fun onLazyInitView(bundle: Bundle?) {
        super.onLazyInitView(bundle)
        onLazyLoad()
    }

    protected abstract fun onLazyLoad()

    protected open fun initConfig() {}

    protected open fun setupStatusBar() {}

    protected open fun initRecyclerView() {}

    protected open fun initData() {}

    protected open fun initListener() {}

    protected fun logTag(): String = javaClass.simpleName

    fun getHostActivity(): Activity? = activity

    fun isViewDestroyed(): Boolean = view == null

    /**
     * Searches the current view on each call; gives null once the view is destroyed or when no
     * view has the id.
     */
    fun findCachedViewById(id: Int): View? = view?.findViewById(id)
}
