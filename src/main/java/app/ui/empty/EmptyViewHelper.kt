/*
 * A LinearLayout that shows an empty-state icon and description from R.layout.view_empty and
 * places itself into a BaseViewStub. create sets the text and the icon before setup inflates the
 * layout, so both values are in place when updateContent reads them.
 */
package app.ui.empty

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.core.AppContext
import app.imageloader.ImageLoaderUtils
import app.prefs.StringUtils
import app.ui.DimenUtils
import com.evvelio.common.R
import com.evvelio.common.widget.BaseViewStub

class EmptyViewHelper(context: Context): LinearLayout(context) {

    private var iconView: ImageView? = null
    private var descView: TextView? = null
    private var iconRes = 0
    private var desc = ""

    /**
     * AppContext.application must be set before any instance is constructed; 219dp is converted to
     * pixels for both fields.
     */
    private var width = DimenUtils.dpToPx(AppContext.application!!, 219f)
    private var height = DimenUtils.dpToPx(AppContext.application!!, 219f)

    private fun setImageRes(res: Int) {
        ImageLoaderUtils.loadResource(res, iconView)
    }

    private fun createView(){
        // Inflating against this with attachToRoot false gives the layout root LinearLayout
        // params, which addView then keeps.
        val view = LayoutInflater.from(context).inflate(R.layout.view_empty, this, false)
        iconView = view.findViewById(R.id.iv_empty_icon)
        descView = view.findViewById(R.id.tv_empty_desc)
        addView(view)
    }

    private fun setup(){
        createView()
        updateContent()
    }

    private fun updateContent() {
        // An icon resource of 0 or an empty description leaves the layout showing what it already
        // has.
        if (iconRes != 0) setImageRes(iconRes)
        if (!StringUtils.isEmpty(desc)) descView?.text = desc
    }

    companion object {
        fun create(context: Context, baseViewStub: BaseViewStub, des: String, iconRes: Int): EmptyViewHelper{
            val emptyViewHelper = EmptyViewHelper(context)
            if(!StringUtils.isEmpty(des)) emptyViewHelper.desc = des
            emptyViewHelper.iconRes = iconRes
            emptyViewHelper.setup()
            baseViewStub.setStubView(emptyViewHelper)
            return emptyViewHelper
        }
    }
}
