/*
 * Binds each RoomInfoEntity into a room row. The main room gets a fixed label instead of its
 * roomName, and the row shows either the current-room marker or the enter icon, depending on
 * inRoom.
 */
package app.room.member

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evvelio.agoralivelib.R
import com.evvelio.commonlib.entity.RoomInfoEntity

class RoomGroupAdapter(layoutResId: Int, data: ArrayList<RoomInfoEntity>) : BaseQuickAdapter<RoomInfoEntity, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: RoomInfoEntity) {
        holder.setText(R.id.tv_room_name, if (item.isMain) "主教室" else item.roomName)
        // tv_current and iv_into are mutually exclusive: tv_current shows only when inRoom is
        // true, and iv_into only when it is false.
        holder.setGone(R.id.tv_current, !item.inRoom)
        holder.setGone(R.id.iv_into, item.inRoom)
    }

}
