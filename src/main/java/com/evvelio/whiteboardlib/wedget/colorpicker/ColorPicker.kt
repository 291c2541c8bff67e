/*
 * Shows the shared palette in a four-column grid and reports picks to a
 * ColorView.ColorSelectListener. The palette lives in the companion's colors list, so every
 * ColorPicker reads and changes the same selection flags. A tap marks only the tapped entry
 * selected, redraws the grid through ColorAdapter and then passes that entry's color value to the
 * listener. setSelectedColor changes the flags from outside without calling the listener.
 */
package com.evvelio.whiteboardlib.wedget.colorpicker

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvelio.whiteboardlib.R

import app.core.AppContext
import app.whiteboard.color.ColorAdapter
import app.ui.ColorUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

class ColorPicker(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var adapter: ColorAdapter? = null

    /**
     * Set through setListener; while it is null, taps still change the selection but nothing is
     * reported.
     */
    private var listener: ColorView.ColorSelectListener? = null

    interface ValueListener {

        fun onValueChanged(value: Double)

    }

    init {
        val view = inflate(context, R.layout.layout_color_picker, this)
        view.findViewById<RecyclerView>(R.id.rv_color).layoutManager = GridLayoutManager(context, 4)
        // The adapter is given the shared colors list itself, so flag changes made on that list
        // show after notifyDataSetChanged.
        adapter = ColorAdapter(R.layout.layout_color_item, colors)
        val rvList = view.findViewById<RecyclerView>(R.id.rv_color)
        rvList.adapter = adapter
        adapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                var i = 0
                for (colorEntity in colors) {
                    // Positions map one to one onto colors, e.g. tapping position 2 leaves only
                    // the third entry selected.
                    colorEntity.isSelect = position == i
                    i++
                }
                this@ColorPicker.adapter?.notifyDataSetChanged()
                listener?.onColorSelected(colors[position].colorID)
            }
        })
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    fun setListener(listener: ColorView.ColorSelectListener) : ColorPicker{
        this.listener = listener
        return this
    }

    fun setSelectedColor(color: Int) {
       // Matches on the color value: a value not in the palette clears every selection.
       for (colorEntity in colors) {
            colorEntity.isSelect = (colorEntity.colorID == color)
        }
        this.adapter?.notifyDataSetChanged()
    }

    companion object{

       /**
        * Twelve entries are built once per process, with the first one selected at start;
        * AppContext.application must be non-null when the class is first used, or the !! throws.
        */
       val colors = arrayListOf<ColorEntity>()

        init {
            colors.add(ColorEntity(ColorUtil.getColor(AppContext.application!!, R.color.color_fc3a3f),true))

            colors.add(ColorEntity(ColorUtil.getColor(AppContext.application!!, R.color.color_fd834c),false))

            colors.add(ColorEntity(ColorUtil.getColor(AppContext.application!!, R.color.color_ffda56),false))

            colors.add(ColorEntity(ColorUtil.getColor(AppContext.application!!, R.color.color_9fdf76),false))

            colors.add(ColorEntity(ColorUtil.getColor(AppContext.application!!, R.color.color_60e8c6),false))

            colors.add(ColorEntity(ColorUtil.getColor(AppContext.application!!, R.color.color_57b2fc),false))

            colors.add(ColorEntity(ColorUtil.getColor(AppContext.application!!, R.color.color_4486f6),false))

            colors.add(ColorEntity(ColorUtil.getColor(AppContext.application!!, R.color.color_9d27b0),false))

            colors.add(ColorEntity(ColorUtil.getColor(AppContext.application!!, R.color.color_dc74fc),false))

            colors.add(ColorEntity(ColorUtil.getColor(AppContext.application!!, R.color.color_939aa8),false))

            colors.add(ColorEntity(ColorUtil.getColor(AppContext.application!!, R.color.black),false))

            colors.add(ColorEntity(ColorUtil.getColor(AppContext.application!!, R.color.white),false))
        }
    }
}
