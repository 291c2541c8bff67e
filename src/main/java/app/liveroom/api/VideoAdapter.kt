/*
 * Shows each participant's existing video view inside a list row. convert empties the row's
 * container, detaches the item's view from any previous parent, adds it and tags the row with the
 * item's uid. Attach and detach events are only logged with the adapter position.
 */
package app.liveroom.api

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evvelio.agoralivelib.R
import app.core.video.item.VideoItem

import java.util.ArrayList

class VideoAdapter(layoutResId: Int, videoList: ArrayList<VideoItem>) :
    BaseQuickAdapter<VideoItem, BaseViewHolder>(layoutResId, videoList) {

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // adapterPosition can be RecyclerView's NO_POSITION (-1) when the holder is not bound to a
        // position.
        Log.i("LiveRoomVideoAdapter", "visible :" + holder.adapterPosition)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        Log.i("LiveRoomVideoAdapter", "unVisible :" + holder.adapterPosition)
    }

    /**
     * The container is cleared first so it holds only this item's view, even if convert runs again
     * for the same row.
     */
    override fun convert(baseViewHolder: BaseViewHolder, item: VideoItem) {
        // Marking the holder non-recyclable keeps it from being reused for another item while it
        // holds this video view.
        baseViewHolder.setIsRecyclable(false)
        baseViewHolder.itemView.tag = item.mUid
        (baseViewHolder.getView<View>(R.id.fl_root) as FrameLayout).removeAllViews()
        // A video view can only have one parent, so detach it before adding it here
        if (item.mView.parent != null) {
            (item.mView.parent as? ViewGroup)?.removeView(item.mView)
        }
        (baseViewHolder.getView<View>(R.id.fl_root) as FrameLayout).addView(item.mView)
    }


}
