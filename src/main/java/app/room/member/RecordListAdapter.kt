/*
 * Binds each RecordEntity into a row: its name and creation time as text, and a title color and
 * status view that show whether the record is selected.
 */
package app.room.member

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evvelio.agoralivelib.R
import com.evvelio.agoralivelib.record.RecordEntity

class RecordListAdapter(layoutResId: Int, data: ArrayList<RecordEntity>) : BaseQuickAdapter<RecordEntity, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: RecordEntity) {
        // Both branches set the color and the visibility, so a recycled row never keeps the
        // previous record's selection look.
        if (item.isSelect) {
            holder.setTextColorRes(R.id.tv_title, R.color.color_94a0ff)
            holder.setGone(R.id.tv_status, false)
        } else {
            holder.setTextColorRes(R.id.tv_title, R.color.color_999999)
            holder.setGone(R.id.tv_status, true)
        }
        holder.setText(R.id.tv_title, item.name)
        // createTime goes through a string template, so its plain toString form is shown.
        holder.setText(R.id.tv_time, "${item.createTime}")
    }
}
