/*
 * Shows a transparent popup that lists offline member names in a vertical RecyclerView, with their
 * count in a header label. The init block inflates the layout, sizes the window and then calls
 * initViews. initViews finds the views in the inflated content and attaches an
 * OfflineMemberAdapter built over the list passed to the constructor.
 */
package usercenter.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.BasePopup
import app.ui.DimenUtils
import com.evvelio.usercenter.R

class OfflineMemberPopup(context: Context, private val offlineStudents: ArrayList<String>) : BasePopup(context) {

    private var adapter: OfflineMemberAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var offlineLayout: LinearLayout? = null
    private var countView: TextView? = null

    init {
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_offline_member, null))
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        // Six or more names get a fixed height of 150 dp, so the list scrolls inside it. With
        // fewer names the window wraps its content.
        if (offlineStudents.size >= 6) {
            setHeight(DimenUtils.dpToPx(contentView.context, 150f))
        } else {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        isOutsideTouchable = true
        // 设置完全透明
        setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        // This must come after setContentView, since initViews reads contentView and does nothing
        // when it is null.
        initViews()
    }

    fun initViews() {
        val contentView = contentView
        if (contentView != null) {
            recyclerView = contentView.findViewById<RecyclerView>(R.id.rv_offline)
            offlineLayout = contentView.findViewById<LinearLayout>(R.id.ll_offline)
            adapter = OfflineMemberAdapter(R.layout.item_offline_member, offlineStudents)
            recyclerView?.layoutManager = LinearLayoutManager(contentView.context, RecyclerView.VERTICAL, false)
            recyclerView?.adapter = adapter
            countView = contentView.findViewById<TextView>(R.id.tv_offline_count)
            // The count comes from the list size when the views are built. Later changes to the
            // list do not update this label.
            countView?.text = "不在线" + offlineStudents.size + "人:"
        }
    }

}
