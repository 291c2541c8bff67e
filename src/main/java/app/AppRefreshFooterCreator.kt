/*
 * Builds the default footer for every SmartRefreshLayout, registered globally in
 * App.initRefreshLayouts, using the classic footer with smaller icons.
 */
package app

import android.content.Context

import com.scwang.smart.refresh.footer.ClassicsFooter

import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout

object AppRefreshFooterCreator : DefaultRefreshFooterCreator {
    override fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter {
        // The footer's arrow and progress icons are 20 dp.
        return ClassicsFooter(context).apply { setDrawableSize(20f) }
    }
}
