/*
 * Contract for a load-more view: createView builds the view, and convert updates a bound holder
 * for the current LoadStatus.
 */
package app.adapter.loadmore

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class LoadMoreView {
    abstract fun createView(parent: ViewGroup): View?
    abstract fun convert(holder: BaseViewHolder, position: Int, loadStatus: LoadStatus)
}
