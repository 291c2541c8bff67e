/*
 * Binds course entries to list rows: row 0 shows a fixed local mask image and its mask name label,
 * while every other row loads its cover image with rounded corners and hides that label. Every row
 * shows the course title and shows the assist icon only for assistant courses.
 */
package usercenter.course

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evvelio.usercenter.R
import com.evvelio.usercenter.course.CourseEntity
import app.imageloader.ImageLoaderUtils

class CourseAdapter(layoutResId: Int, courseList: ArrayList<CourseEntity>) :
    BaseQuickAdapter<CourseEntity, BaseViewHolder>(layoutResId, courseList) {
    override fun convert(holder: BaseViewHolder, item: CourseEntity) {
        // Position 0 is the fixed entry that the fragment keeps at the head of the list.
        if (holder.adapterPosition == 0) {
            ImageLoaderUtils.loadResource(R.drawable.fast_course_mask, holder.getView<ImageView>(R.id.iv_mask))
        } else {
            ImageLoaderUtils.loadRounded(context, item.coverImage, holder.getView<ImageView>(R.id.iv_mask), 10, false)
        }
        holder.setGone(R.id.tv_mask_name, holder.adapterPosition != 0)
        holder.setText(R.id.tv_course_name, item.title)
        holder.setGone(R.id.iv_assist, !item.isAssistant)
    }
}
