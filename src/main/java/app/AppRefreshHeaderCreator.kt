/*
 * Builds the default header for every SmartRefreshLayout, registered globally in
 * App.initRefreshLayouts.
 */
package app

import android.content.Context

import com.scwang.smart.refresh.header.ClassicsHeader

import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout

object AppRefreshHeaderCreator : DefaultRefreshHeaderCreator {
    override fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader {
        // The classic header keeps its default settings, unlike the footer, whose icon size is
        // changed.
        return ClassicsHeader(context)
    }
}
