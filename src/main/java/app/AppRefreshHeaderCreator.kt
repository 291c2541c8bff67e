package app

import android.content.Context

import app.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * Registered in App as the default header for every SmartRefreshLayout.
 */
object AppRefreshHeaderCreator : DefaultRefreshHeaderCreator {
    override fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader {
        return g.q.a.a.d.b(context)
    }
}
