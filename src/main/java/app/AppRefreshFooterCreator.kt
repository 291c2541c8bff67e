package app

import android.content.Context

import app.DefaultRefreshFooterCreator
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * Registered in App as the default footer for every SmartRefreshLayout.
 */
object AppRefreshFooterCreator : DefaultRefreshFooterCreator {
    override fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter {
        // The footer gets 20f set via t before it is returned.
        return g.q.a.a.c.b(context).apply { t(20f) }
    }
}
