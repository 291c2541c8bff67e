package com.evvelio.uicorelib.mvp

import android.os.Bundle
import app.lifecycle.BasePresenter
import com.evvelio.uicorelib.baseview.SupportActivity

/**
 * Subclasses implement UIIterface themselves; the presenter gets the activity through an unchecked
 * cast to it.
 */
abstract class BaseMVPActivity <UIIterface, Presenter : BasePresenter<UIIterface>> : SupportActivity() {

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
        initView()
        initData()
        initListener()
        // The presenter is created only after initView, initData and initListener, so presenter is
        // still null inside those three.
        presenter = createPresenter()
        presenter?.let {
            it.attach(this as UIIterface)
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

    abstract fun initView()

    abstract fun initData()

    abstract fun initListener()

    abstract fun createPresenter(): Presenter?
}
