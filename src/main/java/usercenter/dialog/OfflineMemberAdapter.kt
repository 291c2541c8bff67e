/*
 * Binds each string of the list given to the constructor into the tv_offline_info text view of one
 * row, using the row layout the caller passes in.
 */
package usercenter.dialog

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evvelio.usercenter.R

class OfflineMemberAdapter(layoutResId: Int, offlineMember: ArrayList<String>) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, offlineMember) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_offline_info, item)
    }

}
