/*
 * Renders each tool entry of the whiteboard's appliance list, picking the row background and the
 * icon from the entity's isSelect flag.
 */
package app.whiteboard.appliance

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evvelio.whiteboardlib.R
import com.evvelio.whiteboardlib.wedget.appliance.ApplianceEntity

class ApplianceAdapter(layoutResId: Int, appliances: java.util.ArrayList<ApplianceEntity>) :
    BaseQuickAdapter<ApplianceEntity, BaseViewHolder>(layoutResId, appliances) {
    override fun convert(holder: BaseViewHolder, item: ApplianceEntity) {
        holder.setBackgroundResource(R.id.ll_root,if(item.isSelect) R.drawable.shape_94a0ff_bg_r5 else R.drawable.shape_appliance_view_bg)
        // The same flag chooses between selectedID and normalID, so rebinding after toggling
        // isSelect swaps both visuals together.
        holder.setImageResource(R.id.iv_tool, if(item.isSelect) item.selectedID else item.normalID)
    }
}
