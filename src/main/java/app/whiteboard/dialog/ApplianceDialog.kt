/*
 * Shows a popup that holds an ApplianceToolsView, inflated from a tablet or a phone layout. The
 * popup registers itself as the view's listener, passes each tool choice on to the caller's
 * listener, and then closes.
 */
package app.whiteboard.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams
import app.dialog.BasePopup
import com.evvelio.whiteboardlib.R
import com.evvelio.whiteboardlib.wedget.appliance.ApplianceToolsView
import com.evvelio.whiteboardlib.wedget.appliance.ApplianceToolsView.ApplianceListener

class ApplianceDialog(context: Context, tabletLayout: Boolean) :
    BasePopup(context), ApplianceListener {
    private var listener: ApplianceListener? = null
    private var tabletLayout = false
    init {
        this.tabletLayout = tabletLayout
        val view: View = LayoutInflater.from(context).inflate(
            if (tabletLayout) R.layout.dialog_appliance_popup else R.layout.dialog_appliance_popup_phone, null
        )
        contentView = view
        // The view reports selections to this popup, not straight to the caller, so closing the
        // popup happens in one place.
        val applianceView = contentView.findViewById<ApplianceToolsView>(R.id.appliance_tool)
        applianceView.setApplianceEvent(this)
        width = LayoutParams.WRAP_CONTENT
        height = LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Forwards first and then dismisses. With no listener set, the choice is dropped and the popup
     * still closes.
     */
    override fun onApplianceSelected(appliance: String, iconRes: Int) {
        listener?.onApplianceSelected(appliance, iconRes)
        dismiss()
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    fun setListener(listener: ApplianceListener): ApplianceDialog {
        this.listener = listener
        return this
    }

}
