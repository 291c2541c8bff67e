/*
 * Presents a 300 dp wide, full-height popup that lists RecordEntity items under a title stating
 * how many there are. The constructor stores the context and list, inflates the layout, finds the
 * title and RecyclerView, configures the popup and then calls setupList. setupList builds a
 * RecordListAdapter over recordList and wires row clicks. A click passes the record and its
 * position to the OnRecordClickListener registered through setListener, then refreshes every row.
 */
package app.room.member

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.BasePopup
import app.ui.DimenUtils
import com.evvelio.agoralivelib.R
import com.evvelio.agoralivelib.record.RecordEntity

/**
 * 录课列表
 */
class RecordListDialog constructor(context: Context, recordList: ArrayList<RecordEntity>) : BasePopup(context) {

    private var context: Context? = null
    var recordList: ArrayList<RecordEntity>? = null
    private var titleView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: RecordListAdapter? = null
    private var listener: OnRecordClickListener? = null

    interface OnRecordClickListener {
        fun onRecordClick(record: RecordEntity, position: Int)
    }

    init {
        this.context = context
        this.recordList = recordList
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_record_list, null)
        contentView = view

        titleView = view.findViewById(R.id.tv_title)
        // These lookups must come before setupList, which reads titleView and recyclerView.
        recyclerView = view.findViewById(R.id.rv_video_list)

        width = DimenUtils.dpToPx(context, 300f)
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setupList()
    }

    private fun setupList() {
        adapter = RecordListAdapter(R.layout.dialog_record_item, recordList!!)
        titleView?.let {
            val textFormat = context!!.getString(R.string.live_record_count)
            // The count is written once here, so later changes to recordList do not update the
            // title.
            it.text = String.format(textFormat, recordList!!.size)
        }

        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter
        // The listener field is read at click time, so setListener may be called after
        // construction. With no listener set, a click only refreshes the list.
        adapter?.setOnItemClickListener { adapter, view, position ->
            listener?.let {
                val record = recordList?.get(position)
                it.onRecordClick(record!!, position)
            }
            // Rebinding every row lets RecordListAdapter repaint any isSelect changes made during
            // the click.
            this.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    fun setListener(listener: OnRecordClickListener): RecordListDialog {
        this.listener = listener
        return this
    }


}
