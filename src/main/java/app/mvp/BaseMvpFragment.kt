package app.mvp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.lifecycle.BaseFragment
import app.lifecycle.BasePresenter

/**
 * 搭配Presenter使用的Fragment
 */
abstract class BaseMvpFragment<UIInterface, Presenter : BasePresenter<in UIInterface>?> :
    BaseFragment() {

    private var presenter: Presenter? = null

    /**
     * 创建Presenter对象的实现方法
     */
    abstract fun createPresenter(): Presenter?

    fun getPresenter(): Presenter? = presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is created once per fragment instance, before any view exists; a null
        // presenter turns every later call into a no-op.
        presenter = createPresenter()
        // The fragment subclass must implement UIInterface, or this cast fails at runtime.
        presenter?.attach(this as UIInterface)
        presenter?.registerEventBus()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // A view created again (from the back stack) attaches and registers the presenter again,
        // since onDestroyView released both.
        presenter?.attach(this as UIInterface)
        presenter?.registerEventBus()
        // Presenter start is tied to view creation, not to fragment start.
        presenter?.onStart()
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after onDestroyView, so detach is called a second time here.
        presenter?.onStop()
        presenter?.unregisterEventBus()
        presenter?.detach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Destroying the view releases the event bus and the view reference; the presenter object
        // itself lives until onDestroy.
        presenter?.unregisterEventBus()
        presenter?.detach();
    }

    override fun onPause() {
        super.onPause()
        // Pause and resume are forwarded as they come: fragment pause calls presenter onPause, and
        // fragment resume calls presenter onResume.
        presenter?.onPause()
    }

    override fun onResume() {
        super.onResume()
        presenter?.onResume()
    }


}
