/*
 * Binds recording entries into list rows. The selected entry gets the play icon, the accent title
 * colour and a visible status label. The copy-link action is shown or hidden based on the
 * signed-in user's main role type.
 */
package app.client.live.record

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evvelio.agoralivelib.R
import com.evvelio.agoralivelib.record.RecordEntity
import app.user.UserSession

class RecordAdapter(layoutResId: Int, list: ArrayList<RecordEntity>) :
    BaseQuickAdapter<RecordEntity, BaseViewHolder>(layoutResId, list) {
    override fun convert(baseViewHolder: BaseViewHolder, recordEntity: RecordEntity) {
        // Both branches set the same three views, so a reused row never keeps the previous entry's
        // selected or unselected look.
        if (recordEntity.isSelect) {
            baseViewHolder.setImageResource(R.id.iv_play, R.drawable.record_play_icon)
            baseViewHolder.setTextColorRes(R.id.tv_title, R.color.color_94a0ff)
            baseViewHolder.setGone(R.id.tv_status, false)
        } else {
            baseViewHolder.setImageResource(R.id.iv_play, R.drawable.record_pause_icon)
            baseViewHolder.setTextColorRes(R.id.tv_title, R.color.color_333333)
            baseViewHolder.setGone(R.id.tv_status, true)
        }
        baseViewHolder.setText(R.id.tv_title, recordEntity.getName())
        // The creation time is shown through toString, with no date formatting.
        baseViewHolder.setText(R.id.tv_time, recordEntity.getCreateTime().toString())
        // The copy-link action is only shown for main role type 1
        val mainRoleType = UserSession.getInstance()?.userBean?.mainRoleType ?: -1
        baseViewHolder.setGone(R.id.tv_copy_link, mainRoleType != 1)
    }
}
