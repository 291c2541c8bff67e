package app.adapter.dragdrop

import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.dragswipe.DragAndSwipeCallback
import com.chad.library.R
import com.chad.library.adapter.base.viewholder.BaseViewHolder

open class DragAndSwipeDelegate {
    /**
     * The dragView id
     */
    var dragViewId: Int = 0

    /**
     * If is the dragging state
     * true: can drag or moved
     * false: cannot drag or moved
     * default false
     */
    var dragEnabled: Boolean = false

    /**
     * The longClickListener for dragging view when `longPressDragEnabled` is true
     */
    var longClickListener: View.OnLongClickListener? = null

    /**
     * The touchListener for dragging view when `longPressDragEnabled` is false
     */
    var touchListener: View.OnTouchListener? = null

    /**
     * Must be assigned before attachToRecyclerView is called, otherwise access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var itemTouchHelper: ItemTouchHelper

    /**
     * True: create drag event on long press
     * False: create drag event on touch
     */
    var longPressDragEnabled = false

    /**
     * An id of 0 means no drag handle is configured.
     */
    open fun hasDragView(): Boolean {
        return dragViewId != 0
    }

    fun attachToRecyclerView(recyclerView: RecyclerView) {
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    var itemTouchHelperCallback: DragAndSwipeCallback? = null

    fun bindDragView(holder: BaseViewHolder) {
        // Nothing is bound unless dragging is enabled and a drag view id is set. An item layout
        // without that id is skipped.
        if (dragEnabled && hasDragView()) {
            val dragView: View? = holder.itemView.findViewById(dragViewId)
            if (dragView != null) {
                // tag the view with its holder
                dragView.setTag(R.id.BaseQuickAdapter_viewholder_support, holder)
                // Only one listener is attached per bind: long click or touch, never both.
                if (getIsLongPressDragEnabled()) {
                    dragView.setOnLongClickListener(longClickListener)
                } else {
                    dragView.setOnTouchListener(touchListener)
                }
            }
        }
    }

    /**
     * True: open long press drag. False: open touch drag
     * default is false
     */
    open fun getIsLongPressDragEnabled(): Boolean {
        return longPressDragEnabled
    }

    companion object
}
