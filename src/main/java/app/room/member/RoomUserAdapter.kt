/*
 * Binds each RoomUserEntity to one member row in a BaseQuickAdapter list. convert derives every
 * view's state from the entity alone. Exit status dims the text and icons, the device code picks a
 * platform icon, and the permission, mute, video, chat and stage flags each choose between two
 * icons. Two nullable flags control whether the stage and group columns are shown, and
 * setShowGroupBar changes the group flag for rows bound afterwards.
 */
package app.room.member

import android.annotation.SuppressLint
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evvelio.agoralivelib.R
import com.evvelio.common.entity.RoomUserEntity

class RoomUserAdapter(
    layoutResId: Int,
    list: ArrayList<RoomUserEntity>,
    private var showOnStageBar: Boolean?,
    private var showGroupBar: Boolean?
) : BaseQuickAdapter<RoomUserEntity, BaseViewHolder>(layoutResId, list) {

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: RoomUserEntity) {
        // Exited members get color_666666 on all five text fields, and everyone else gets
        // color_cccccc.
        holder.setTextColorRes(R.id.tv_name, if (item.getExit()) R.color.color_666666 else R.color.color_cccccc)
        holder.setTextColorRes(R.id.tv_award_count, if (item.getExit()) R.color.color_666666 else R.color.color_cccccc)
        holder.setTextColorRes(R.id.tv_grant_count, if (item.getExit()) R.color.color_666666 else R.color.color_cccccc)
        holder.setTextColorRes(R.id.tv_hand_up_count, if (item.getExit()) R.color.color_666666 else R.color.color_cccccc)
        holder.setTextColorRes(R.id.tv_group_name, if (item.getExit()) R.color.color_666666 else R.color.color_cccccc)
        holder.setText(R.id.tv_name, item.getName())
        holder.setText(R.id.tv_award_count, item.getAward().toString())
        holder.setText(R.id.tv_grant_count, item.getCanWriteNum().toString())
        holder.setText(R.id.tv_hand_up_count, "x" + item.getHandsUpNum())
        // A null or empty group name is shown as an empty string.
        holder.setText(R.id.tv_group_name, if (item.getGroupName().isNullOrEmpty()) "" else item.getGroupName())
        val handUpResId = if (item.getExit()) {
            R.drawable.member_gray_icon
        } else {
            if (item.getHandsUp()) R.drawable.member_purple_icon else R.drawable.member_white_icon
        }
        // Exit takes precedence over the hand-up state. setCompoundDrawables does not size the
        // drawable, so its bounds are set to its intrinsic size first, making it draw at natural
        // size left of the count.
        val drawable = context.resources.getDrawable(handUpResId)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        holder.getView<TextView>(R.id.tv_hand_up_count).setCompoundDrawables(drawable, null, null, null)
        // Codes 3 and 4 share the iOS icon, and any unknown code falls back to the same icon as 0.
        val equipResId = when (item.getEquip()) {
            0 -> R.drawable.pc_icon
            1 -> R.drawable.android_pad_icon
            2 -> R.drawable.android_phone_icon
            3, 4 -> R.drawable.ios_icon
            else -> R.drawable.pc_icon
        }
        holder.setImageResource(R.id.iv_device_type, equipResId)
        holder.setImageResource(
            R.id.iv_grant,
            if (item.getCanWrite()) R.drawable.lock_selected_icon else R.drawable.lock_normal_icon
        )
        holder.setImageResource(
            R.id.iv_audio,
            if (item.getMute()) R.drawable.audio_selected_icon else R.drawable.audio_normal_icon
        )
        holder.setImageResource(
            R.id.iv_camera,
            if (item.getClosedVideo()) R.drawable.camera_selected_icon else R.drawable.camera_normal_icon
        )
        holder.setImageResource(
            R.id.iv_chat,
            if (item.isChatSelect() == true) R.drawable.chat_ban_icon else R.drawable.chat_normal_icon
        )
        // An exited member always shows the off-stage icon even when onStage is true. A null
        // onStage also counts as off stage.
        holder.setImageResource(
            R.id.iv_onstage,
            if (item.getOnStage() == true && !item.getExit()) R.drawable.onstage_icon else R.drawable.outstage_icon
        )
        // A column is hidden only when its flag is explicitly false, so null keeps it visible.
        holder.setGone(R.id.ll_onstage, showOnStageBar == false)
        holder.setGone(R.id.ll_group, showGroupBar == false)
    }

    /**
     * Rows already on screen keep their old state until they are bound again, for example after
     * the adapter is notified.
     */
    fun setShowGroupBar(visibility: Boolean?) {
        showGroupBar = visibility
    }
}
