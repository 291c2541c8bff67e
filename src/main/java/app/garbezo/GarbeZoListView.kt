/*
 * Callbacks through which the presenter delivers list pages, the empty state and join-room results
 * to the screen.
 */
package app.garbezo

import android.view.View
import com.evvelio.common.entity.JoinRoomResEntity
import com.evvelio.usercenter.garbezo.GarbeZoEntity

interface GarbeZoListView {
    fun showEmpty()
    fun showCourseList(
        records:  ArrayList<GarbeZoEntity>?,
        isLoadMore: Boolean
    )
    fun joinRoomFailed(view: View)
    fun joinRoomSuccess(result: JoinRoomResEntity, view: View)
}
