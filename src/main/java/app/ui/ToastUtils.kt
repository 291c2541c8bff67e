/*
 * Shows custom-layout toasts once init has stored the Application. Every text or resource call
 * funnels through showCentered, which sets the shared position to centered. createAndShow then
 * inflates the toast layout, fills its text view and hands it to postToast. postToast cancels the
 * previous toast, builds a new SafeToast, applies the stored position and background, and shows
 * it. Position, background and current toast are object-wide state shared by all callers.
 */
package app.ui

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.evvelio.uicorelib.R
import com.evvelio.uicorelib.utils.YDUtils

/**
 * A global Toast utility class to display repeated Toast messages.
 */
object ToastUtils {

    private val NULL_TEXT = "null"

    /**
     * Sentinel meaning no background color was set; applyBackground only tints when
     * backgroundColor differs from it.
     */
    private val NO_COLOR = -0x1000001

    /**
     * Together with the offsets, -1 marks an unset position; postToast calls setGravity unless all
     * three are still -1.
     */
    private var gravity = -1

    private var xOffset = -1

    private var yOffset = -1

    private var backgroundColor = NO_COLOR

    private var backgroundRes = -1

    /**
     * The toast last built by postToast, kept so the next show or cancelToast can cancel it.
     */
    private var currentToast: ToastApi? = null

    /**
     * Set by init, which must run before showing, because inflateLayout casts its service lookup
     * to LayoutInflater.
     */
    private var application: Application? = null


    fun cancelToast() {
        if (currentToast != null) {
            currentToast!!.cancel()
        }
    }

    @SuppressLint("InflateParams")
    fun inflateLayout(layoutId: Int): View {
        val inflater = application?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return inflater.inflate(layoutId, null)
    }

    fun init(application: Application) {
        ToastUtils.application = application
    }

    /**
     * A background resource replaces the view's background. Otherwise a set color tints the
     * existing background with SRC_IN, or becomes a plain ColorDrawable when the view has none.
     */
    private fun applyBackground() {
        if (backgroundRes != -1) {
            val view = if (currentToast != null) currentToast!!.getView() else null
            if (view != null) {
                view!!.setBackgroundResource(backgroundRes)
            }
        } else if (backgroundColor != NO_COLOR) {
            val view = if (currentToast != null) currentToast!!.getView() else null
            val background = view?.background

            if (null != background) {
                background.setColorFilter(PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN))
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view?.background = ColorDrawable(backgroundColor)
            } else {
                view?.setBackgroundDrawable(ColorDrawable(backgroundColor))
            }
        }
    }

    fun setPosition(gravity: Int, xOffset: Int, yOffset: Int) {
        ToastUtils.xOffset = xOffset
        ToastUtils.yOffset = yOffset
        ToastUtils.gravity = gravity
    }

    fun showResource(resId: Int) {
        showResourceShort(resId)
    }

    fun showResourceWithDuration(resId: Int, duration: Int) {
        val text = application?.resources?.getText(resId)
        showTextWithDuration(text, duration)
    }

    fun postToast(view: View, duration: Int) {
        // The whole build-and-show sequence runs inside the Runnable given to
        // YDUtils.runOnUiThread.
        YDUtils.runOnUiThread(Runnable {
            // Cancelling first hides any toast still showing before the new one replaces
            // currentToast.
            cancelToast()

            currentToast = ToastFactory.create(application)
            currentToast?.setView(view)
            currentToast?.setDuration(duration)

            // Example: after showCentered, gravity is Gravity.CENTER with offsets 0, so
            // setGravity(CENTER, 0, 0) is applied.
            if (gravity != -1 || xOffset != -1 || yOffset != -1) {
                currentToast?.setGravity(gravity, xOffset, yOffset)
            }

            applyBackground()
            currentToast?.show()
        })
    }

    fun showString(text: String?) {
        showTextShort(text)
    }

    fun showTextWithDuration(text: CharSequence?, duration: Int) {
        showCentered(text, duration)
    }

    @SuppressLint("InflateParams")
    fun createAndShow(text: CharSequence?, duration: Int) {
        // The layout must contain a TextView with id tv_content, or the cast fails.
        val view = inflateLayout(R.layout.promt_toast)
        val tv = view.findViewById(R.id.tv_content) as TextView
        tv.text = text
        postToast(view, duration)
    }

    fun showCentered(text: CharSequence?, duration: Int) {
        // Overwrites the shared position, so every text and resource toast ends up centered
        // regardless of an earlier setPosition.
        setPosition(Gravity.CENTER, 0, 0)
        createAndShow(text, duration)
    }

    fun showResourceShort(resId: Int) {
        showResourceWithDuration(resId, Toast.LENGTH_SHORT)
    }

    fun showTextShort(text: CharSequence?) {
        // Null text is replaced by NULL_TEXT before display.
        showTextWithDuration(if (null == text) NULL_TEXT else text, Toast.LENGTH_SHORT)
    }


    internal interface ToastApi {

        fun show()

        fun setGravity(gravity: Int, xOffset: Int, yOffset: Int)

        fun setDuration(duration: Int)

        fun cancel()

        fun setView(view: View)

        fun getView(): View?
    }

    /**
     * A [Toast] with safe for exceptions: on API 25 the toast's internal handler
     * is wrapped so that exceptions while dispatching are logged instead of thrown.
     */
    internal class SafeToast(toast: Toast) : ToastUtils.ToastBase(toast) {
        /**
         * Only on API 25, reflection swaps the Toast's internal mTN handler for a SafeHandler; if
         * any field lookup or access throws, the toast stays unwrapped.
         */
        init {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                try {
                    val tnField = Toast::class.java.getDeclaredField("mTN")
                    tnField.isAccessible = true
                    val tnObject = tnField.get(toast)
                    val handlerField = tnField.type.getDeclaredField("mHandler")
                    handlerField.isAccessible = true
                    val originHandler = handlerField.get(tnObject) as Handler
                    handlerField.set(tnObject, SafeHandler(originHandler))
                } catch (ignored: Exception) {
                }

            }
        }

        override fun show() {
            getToast()?.show()
        }

        override fun cancel() {
            getToast()?.cancel()
        }

        private class SafeHandler(val delegate: Handler) : Handler() {
            /**
             * Exceptions raised while the original handler dispatches are logged under the
             * ToastUtils tag and swallowed.
             */
            override fun dispatchMessage(msg: Message) {
                try {
                    delegate.dispatchMessage(msg)
                } catch (e: Exception) {
                    Log.e("ToastUtils", e.toString())
                }

            }

            override fun handleMessage(msg: Message) {
                delegate.handleMessage(msg)
            }
        }
    }

    internal object ToastFactory {
         fun create(context: Context?): ToastApi {
            return SafeToast(Toast(context))
        }
    }

    internal abstract class ToastBase(private  var toast: Toast?) : ToastUtils.ToastApi {

        fun getToast(): Toast? {
            return toast
        }

        override fun setGravity(gravity: Int, xOffset: Int, yOffset: Int) {
            toast?.setGravity(gravity, xOffset, yOffset)
        }

        override fun setDuration(duration: Int) {
            toast?.setDuration(duration)
        }

        override fun setView(view: View) {
            // When the toast already holds this same view, the view is removed from its parent
            // before it is set again.
            if (view === toast?.view) {
                val parent: ViewGroup = toast?.view?.getParent() as ViewGroup
                parent.removeView(toast?.view)
            }
            toast?.setView(view)
        }

        override fun getView(): View? {
            return toast?.view
        }
    }
}
