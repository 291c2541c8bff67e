/*
 * Shows the drawing tools as a six-column grid of icons and reports which one the user picks. The
 * constructor inflates the layout, binds ApplianceAdapter to the shared companion list and adds
 * the content. Only then does it attach the click listener, which needs the adapter to exist. A
 * click makes the tapped entry the single selected one, refreshes the grid and passes the tool's
 * name and normal icon id to the listener.
 */
package com.evvelio.whiteboardlib.wedget.appliance

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvelio.whiteboardlib.R

import app.whiteboard.appliance.ApplianceAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

/**
 * 工具控件，包括铅笔，橡皮，文字输入，选择等
 */
class ApplianceToolsView : LinearLayout {

    private var applianceListener: ApplianceListener? = null
    private var adapter: ApplianceAdapter? = null

    /**
     * This list lives in the companion object, so every ApplianceToolsView shares it and its
     * selection flags. Pencil starts selected. The eight entries fill one row of six and a second
     * row of two.
     */
    companion object {
        val appliances = arrayListOf<ApplianceEntity>(
            ApplianceEntity("pencil"
                , R.drawable.pencil_normal_icon
                , R.drawable.pencil_selected_icon,
            true
            ),
            ApplianceEntity(
                "ellipse",
                R.drawable.circle_normal_icon
                ,R.drawable.circle_selected_icon,
                false
            ),
            ApplianceEntity( "rectangle",
                R.drawable.retange_normal_icon
                ,R.drawable.retange_selected_icon,
                false
            ),

            ApplianceEntity("arrow",
                R.drawable.arrow_normal_icon
                ,R.drawable.arrow_selected_icon,
                false
            ),
            ApplianceEntity( "straight",
                R.drawable.line_normal_icon
                ,R.drawable.line_selected_icon,
                false
            ),

            ApplianceEntity("text",
                R.drawable.text_normal_icon
                ,R.drawable.text_selected_icon,
                false
            ),

            ApplianceEntity("selector",
                R.drawable.select_normal_icon
                ,R.drawable.select_selected_icon,
                false
            ),
            ApplianceEntity("eraser",
                R.drawable.eraser_normal_icon
                ,R.drawable.eraser_selected_icon,
                false
            )
        )

    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.layout_appliance_view, this, false)
        setBackgroundColor(Color.TRANSPARENT)
        initRecyclerView(contentView)
        addView(contentView)
        // Must follow initRecyclerView, because before that the adapter is null and the safe call
        // would register nothing.
        initAdapterListener()
    }

    fun initRecyclerView(view: View) {
        val rvApplianceTools = view.findViewById<RecyclerView>(R.id.rv_tools)
        rvApplianceTools.layoutManager = GridLayoutManager(context, 6)
        adapter = ApplianceAdapter(
            R.layout.layout_appliance_item,
            appliances
        )
        rvApplianceTools.adapter = adapter
    }

    fun initAdapterListener() {
        adapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Clears every flag except the clicked position's, so exactly one tool stays
                // selected.
                for ((index, value) in appliances.withIndex()) {
                    value.isSelect = index == position
                }

                // A full refresh is used because both the previously selected entry and the
                // clicked one have changed.
                adapter?.notifyDataSetChanged()
                // Sends normalID, not selectedID, together with the tool name. The listener is
                // optional, so nothing is sent if none was set.
                applianceListener?.onApplianceSelected(appliances.get(position).name,appliances.get(position).normalID)
            }
        })
    }

    fun setApplianceEvent(event: ApplianceListener){
        applianceListener = event
    }

    interface ApplianceListener{
        fun onApplianceSelected(name:String,id:Int)
    }

}
