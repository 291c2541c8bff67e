/*
 * Declares the load-more controls: a setter for the preload threshold, readers for the LoadStatus,
 * the optional LoadMoreView and the enabled flag, and a method that binds into a BaseViewHolder.
 */
package app.adapter.dragdrop

import app.adapter.loadmore.LoadMoreView
import app.adapter.loadmore.LoadStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder

open class LoadMoreModule {
    fun setPreLoadNumber(preLoadNumber: Int) {
        TODO()
    }

    fun getLoadStatus(): LoadStatus {
        TODO()
    }

    fun getLoadMoreView(): LoadMoreView? {
        TODO()
    }

    fun isLoadMoreEnabled(): Boolean {
        TODO()
    }

    fun bindLoadMoreView(holder: BaseViewHolder) {
        TODO()
    }
}
