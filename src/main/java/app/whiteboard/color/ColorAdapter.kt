/*
 * Binds each ColorEntity to a ColorView swatch, filling it with the entry's color and showing it
 * as checked when isSelect is set.
 */
package app.whiteboard.color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evvelio.whiteboardlib.R
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorEntity
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorView

class ColorAdapter(
    layoutResId: Int,
    colors: ArrayList<ColorEntity>
) :
    BaseQuickAdapter<ColorEntity, BaseViewHolder>(layoutResId, colors) {
    override fun convert(holder: BaseViewHolder, item: ColorEntity) {
        // Both setters run on every bind, so a recycled row never keeps the previous entry's check
        // state.
        holder.getView<ColorView>(R.id.color_view).apply {
            setFillColor(item.colorID)
            setChecked(item.isSelect)
        }
    }
}
