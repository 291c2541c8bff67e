/*
 * Base for dialog fragments whose window is styled each time the fragment starts. By default the
 * window sits at the bottom, wraps its content, dims what is behind it by 0.3, uses the platform
 * dialog animation and gets a transparent background. Subclasses override gravity or size, and put
 * view setup in onViewReady, which runs right after the view is created.
 */
package app.lifecycle

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import app.ui.ColorUtil
import app.ui.DimenUtils

/**
 * 默认底部弹出
 */

abstract class WindowDialogFragment : BaseDialogFragment() {

    // 设定布局的 Gravity
    open fun getGravity(): Int {
        return Gravity.BOTTOM
    }
    // 修改窗口的 x 轴偏移量
    fun getXOffset(): Float {
        return 0f
    }
    // 修改窗口的 y 轴偏移量
    fun getYOffset(): Float {
        return 0f
    }
    // 设定背景的变暗程度, 设置为0表示不变暗
    fun getDimAmount(): Float {
        return 0.3f
    }
    // 设定 Dialog 的动画效果
    fun getWindowAnimations(): Int {
        return android.R.style.Animation_Dialog;
    }
    // 设定布局的宽度
    open fun getDialogWidth(): Int = WindowManager.LayoutParams.WRAP_CONTENT

    // 设定布局的高度
    open fun getDialogHeight(): Int = WindowManager.LayoutParams.WRAP_CONTENT

    override fun onStart() {
        super.onStart()
        // If there is no window there is no dialog, and then nothing is styled.
        val window = dialog?.window
        if (null != window) {
            // 获取到Window对象，并设置参数
            val params = window.attributes
            params.gravity = getGravity() // 设置布局的 Gravity
            // Offsets are given in dp and rounded to pixels; with the default of 0, both become 0
            // px.
            params.x = DimenUtils.dpToPx(context!!,getXOffset()) // 修改窗口的 x 轴偏移量
            params.y = DimenUtils.dpToPx(context!!,getYOffset())  // 修改窗口的 y 轴偏移量
            params.width = getDialogWidth()
            params.height = getDialogHeight()
            window.attributes = params
            window.setDimAmount(getDimAmount())
            window.setWindowAnimations(getWindowAnimations())
            val color = ColorUtil.getColor(context!!,android.R.color.transparent)
            window.setBackgroundDrawable(ColorDrawable(color))
        }
    }

    override fun initParams() {
    }

    override fun initViews() {
    }

    override fun initData() {
    }

    override fun initListeners() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called after super, so the subclass hook sees a created view.
        onViewReady()
    }

    open fun onViewReady() {}

    fun dismissDialog() {
        // Unlike dismiss, this does not throw when the fragment's state is already saved.
        dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
