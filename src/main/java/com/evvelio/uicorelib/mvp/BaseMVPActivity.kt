package com.evvelio.uicorelib.mvp

import android.os.Bundle
import app.lifecycle.BasePresenter
import com.evvelio.uicorelib.baseview.SupportActivity

/**
 * Subclasses implement UIInterface themselves; the presenter gets the activity through an unchecked
 * cast to it.
 */
abstract class BaseMVPActivity <UIInterface, Presenter : BasePresenter<in UIInterface>?> : SupportActivity() {

    var presenter: Presenter? = null

    override fun release() {
        super.release()
        presenter?.let {
            it.detach()
            it.unregisterEventBus()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A layout id of 0 skips setContentView, so the subclass must set its own content.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId())
        }
        initStatusBar()
        initView()
        initData()
        initListener()
        initState()
        initOther()
        // The presenter is created only after the hooks above, so presenter is still null inside
        // them.
        presenter = createPresenter()
        presenter?.let {
            it.attach(this as UIInterface)
            it.registerEventBus()
        }
    }

    override fun onPause() {
        super.onPause()
        presenter?.onPause()
    }

    override fun onResume() {
        super.onResume()
        presenter?.onResume()
    }

    abstract fun getLayoutId(): Int

    open fun initStatusBar() {}

    open fun initView() {}

    open fun initData() {}

    open fun initListener() {}

    open fun initState() {}

    open fun initOther() {}

    abstract fun createPresenter(): Presenter?
}
