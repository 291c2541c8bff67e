/*
 * Shows a popup listing a whiteboard's filtered child boards with the active one marked. Tapping a
 * row moves the selection to it, tells the listener which board and position were chosen, and
 * closes the popup.
 */
package app.whiteboard.board

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.evvelio.whiteboardlib.R
import com.evvelio.whiteboardlib.entity.BoardEntity
import com.evvelio.whiteboardlib.entity.BoardStateEntity

import app.dialog.BasePopup

class BoardPopup(private val context: Context, private val boardStateEntity: BoardStateEntity, val listener: OnBoardSelectedListener?) : BasePopup(context) {

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_whiteboard_popup, null)
        setContentView(contentView)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        initList(contentView)

    }

    fun initList(contentView: View) {

        val view = contentView.findViewById<RecyclerView>(R.id.rv_whiteboard)
        // When childBoardList is null no adapter is attached, so the list stays empty. The
        // filtered list is a new ArrayList but holds the same BoardEntity objects, so the
        // isSelected flags written here and on click also change the entries in boardStateEntity.
        val childBoardList = boardStateEntity.childBoardList
        // boards of child type "qa" are not listed
        val list = childBoardList?.filterTo(ArrayList<BoardEntity>()) {
            (it.childType != "qa")
        }
        if (list != null) {
            list.forEach { board ->
                board.isSelected = board.id == boardStateEntity.activeChildId
            }
            val boardAdapter = BoardAdapter(R.layout.layout_white_board_item, list)
            view.layoutManager = LinearLayoutManager(context)
            view.adapter = boardAdapter
            boardAdapter.setOnItemClickListener(object : OnItemClickListener {
                // position indexes the filtered list, not childBoardList: with children [a, qa
                // board, b], tapping b reports position 1.
                override fun onItemClick(baseAdapter: BaseQuickAdapter<*, *>, itemView: View, position: Int) {
                    list.forEachIndexed { index, child ->
                        child.isSelected = index == position
                    }
                    // Flags are updated and redrawn before the listener runs and the popup is
                    // dismissed.
                    boardAdapter.notifyDataSetChanged()
                    listener?.onBoardSelected(list[position], position)
                    dismiss()
                }

            })
        }
    }

    interface OnBoardSelectedListener{
        fun onBoardSelected(selectedBoard: BoardEntity?, position: Int)
    }
}
