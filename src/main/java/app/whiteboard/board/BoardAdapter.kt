/*
 * Binds board list rows, showing a check icon and accent title color for the selected board and a
 * plain title otherwise.
 */
package app.whiteboard.board

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evvelio.whiteboardlib.R
import com.evvelio.whiteboardlib.entity.BoardEntity

class BoardAdapter(layoutResId: Int, list: ArrayList<BoardEntity>) :
    BaseQuickAdapter<BoardEntity, BaseViewHolder>(layoutResId, list) {

    override fun convert(holder: BaseViewHolder, item: BoardEntity) {
        // A null isSelected counts as not selected, both for the icon and for the title color.
        holder.setVisible(R.id.iv_select, item.isSelected == true)
        if (item.isSelected == true){
            holder.setTextColorRes(R.id.tv_title, R.color.color_94a0ff)
        }else{
            holder.setTextColorRes(R.id.tv_title, R.color.color_333333)
        }
        holder.setText(R.id.tv_title, item.title)
    }

}
