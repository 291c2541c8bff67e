/*
 * Binds answer option items to a list, showing each option's letter in a padded rounded cell that
 * is highlighted when the option is checked.
 */
package app.whiteboard.answer

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evvelio.common.widget.ShadowRelativeLayout
import com.evvelio.whiteboardlib.R
import com.evvelio.whiteboardlib.entity.PaperEntity

import app.ui.DimenUtils

class AnswerAdapter(layoutResId: Int, answerList: ArrayList<PaperEntity>) :
    BaseQuickAdapter<PaperEntity, BaseViewHolder>(layoutResId, answerList) {
    override fun convert(holder: BaseViewHolder, item: PaperEntity) {
        // item.value is looked up in the letters map, so value 2 shows C; only 0 through 7 have an
        // entry.
        holder.setText(R.id.tv_num, letters.get(item.value))
        val rootViewGroup = holder.getView<ShadowRelativeLayout>(R.id.srl_root)
        // Padding is set in code at 5dp on every side, converted to pixels for the device density.
        rootViewGroup.setPadding(
            DimenUtils.dpToPx(context, 5f), DimenUtils.dpToPx(context, 5f),
            DimenUtils.dpToPx(context, 5f), DimenUtils.dpToPx(context, 5f)
        )

        // A null checked flag is treated the same as false.
        if (item.checked == true){
            holder.setBackgroundResource(R.id.srl_root, R.drawable.shape_answer_dialog_bg_94a0ff)
            holder.setTextColorRes(R.id.tv_num, R.color.color_white)
        }else{
            holder.setBackgroundResource(R.id.srl_root, R.drawable.shape_answer_dialog_bg_white_r23)
            holder.setTextColorRes(R.id.tv_num, R.color.color_333333)
        }
    }

    /**
     * The map is shared by all adapter instances and filled once when the companion is
     * initialized.
     */
    companion object {
        // option index to the letter shown for it
        val letters: HashMap<Int, String> = HashMap()

        init {
            letters.put(0, "A")
            letters.put(1, "B")
            letters.put(2, "C")
            letters.put(3, "D")
            letters.put(4, "E")
            letters.put(5, "F")
            letters.put(6, "G")
            letters.put(7, "H")
        }
    }
}
