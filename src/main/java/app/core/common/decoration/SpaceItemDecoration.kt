package app.core.common.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves a gap of the given width after each item but the last, filled with the given colour;
 * RecyclerView.HORIZONTAL spaces a horizontal list, any other orientation a vertical one.
 */
class SpaceItemDecoration(context: Context, private val orientation: Int, private val space: Int, color: Int) :
    RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The last adapter item gets no gap, so the list ends flush.
        if (parent.getChildAdapterPosition(view) == state.itemCount - 1) return
        // Only the trailing side is offset, so the first item starts flush with the list.
        if (orientation == RecyclerView.HORIZONTAL) outRect.right = space else outRect.bottom = space
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (orientation == RecyclerView.HORIZONTAL) {
                // The strip lies just right of the child, space pixels wide and as tall as the
                // child, filling the offset made above.
                c.drawRect(child.right.toFloat(), child.top.toFloat(), (child.right + space).toFloat(), child.bottom.toFloat(), paint)
            } else {
                // Below the child, as wide as the child and space pixels tall.
                c.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), (child.bottom + space).toFloat(), paint)
            }
        }
    }
}
