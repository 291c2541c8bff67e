/*
 * Shows a popup for picking a color plus either a pen stroke width or a text size, inflated from a
 * tablet or a phone layout. The popup listens to its ColorPicker and seek bar and forwards color,
 * width and size events to listeners that the caller sets through chained setters. setPenMode
 * switches which controls are visible and restores the last saved color. Each chosen color is
 * stored in AppPrefs under a key that depends on the mode, and then the popup closes.
 */
package app.whiteboard.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.ImageView
import android.widget.RelativeLayout
import app.dialog.BasePopup
import app.prefs.AppPrefs
import app.user.UserSession
import com.evvelio.whiteboardlib.R
import com.evvelio.whiteboardlib.wedget.CustomSeekBarView
import com.evvelio.whiteboardlib.wedget.CustomSeekBarView.SeekListener
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorPicker
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorPicker.ValueListener
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorView.ColorSelectListener

class ColorPickerDialog(
    context: Context,tabletLayout: Boolean
) :
    BasePopup(context), ColorSelectListener, SeekListener, ValueListener {
    private var colorListener: ColorSelectListener? = null
    private var sizeListener: SeekListener? = null
    private var tabletLayout = false
    private var pickerListener: ValueListener? = null
    /**
     * Decides which AppPrefs key is used for colors. It stays false, meaning text mode, until
     * setPenMode is called.
     */
    private var isPenMode = false
    fun setColorListener(listener: ColorSelectListener): ColorPickerDialog {
        colorListener = listener
        return this
    }

    fun setSizeListener(listener: SeekListener): ColorPickerDialog {
        sizeListener = listener
        return this
    }

    fun setPickerListener(listener: ValueListener): ColorPickerDialog {
        pickerListener = listener
        return this
    }

    /**
     * Reads its views from the contentView set in init, so it runs only after construction. Pen
     * mode shows csv_seek and rl_txt and hides rl_size; text mode does the reverse.
     */
    fun setPenMode(isPenMode: Boolean): ColorPickerDialog {
        this.isPenMode = isPenMode
        contentView.findViewById<CustomSeekBarView>(R.id.csv_seek)
            .visibility = if (isPenMode) View.VISIBLE else View.GONE
        contentView.findViewById<RelativeLayout>(R.id.rl_txt)
            .visibility = if (isPenMode) View.VISIBLE else View.GONE
        contentView.findViewById<RelativeLayout>(R.id.rl_size)
            .visibility = if (isPenMode) View.GONE else View.VISIBLE
        // Pen colors use the fixed key pen_color. Only the text key has the current user's id
        // appended, so text colors are kept per user.
        val key = if(isPenMode) "pen_color" else "text_color"+ UserSession.acquire().userBean.id.toString()
        val colorChecked = AppPrefs.getInt(key)
        // A stored 0 counts as nothing saved, and the picker keeps its default selection.
        if(colorChecked!=0){
            contentView.findViewById<ColorPicker>(R.id.color_picker).setSelectedColor(colorChecked)
        }
        return this
    }
    init {
        this.tabletLayout = tabletLayout
        val view: View = LayoutInflater.from(context).inflate(
            if (tabletLayout) R.layout.dialog_colorpicker_popup else R.layout.dialog_colorpicker_popup_phone, null
        )
        contentView = view
        val colorPicker = contentView.findViewById<ColorPicker>(R.id.color_picker)
        colorPicker.setListener(this)
        val seekBar = contentView.findViewById<CustomSeekBarView>(R.id.csv_seek)
        seekBar.setSeekEvent(this)
        width = LayoutParams.WRAP_CONTENT
        height = LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        //字号大小选择
        contentView.findViewById<ImageView>(R.id.iv_small).setOnClickListener {
            contentView.findViewById<ImageView>(R.id.iv_small).setBackgroundResource(R.drawable.shape_text_select_bg)
            contentView.findViewById<ImageView>(R.id.iv_middle).setBackgroundResource(R.color.color_282a2d)
            contentView.findViewById<ImageView>(R.id.iv_big).setBackgroundResource(R.color.color_282a2d)
            pickerListener?.onValueChanged(14.0)
        }
        contentView.findViewById<ImageView>(R.id.iv_middle).setOnClickListener {
            contentView.findViewById<ImageView>(R.id.iv_small).setBackgroundResource(R.color.color_282a2d)
            contentView.findViewById<ImageView>(R.id.iv_middle).setBackgroundResource(R.drawable.shape_text_select_bg)
            contentView.findViewById<ImageView>(R.id.iv_big).setBackgroundResource(R.color.color_282a2d)
            pickerListener?.onValueChanged(22.0)
        }
        contentView.findViewById<ImageView>(R.id.iv_big).setOnClickListener {
            contentView.findViewById<ImageView>(R.id.iv_small).setBackgroundResource(R.color.color_282a2d)
            contentView.findViewById<ImageView>(R.id.iv_middle).setBackgroundResource(R.color.color_282a2d)
            contentView.findViewById<ImageView>(R.id.iv_big).setBackgroundResource(R.drawable.shape_text_select_bg)
            pickerListener?.onValueChanged(36.0)
        }
    }

    override  fun onSeek(progress: Float) {
        sizeListener?.onSeek(progress)
    }

    /**
     * Builds the same key as setPenMode, so the color saved here is the one preselected the next
     * time the dialog opens in that mode. Saving comes before forwarding and dismissing.
     */
    override  fun onColorSelected(color: Int) {
        val key = if(isPenMode) "pen_color" else "text_color"+UserSession.acquire().userBean.id.toString()
        AppPrefs.putInt(key,color)
        colorListener?.onColorSelected(color)
        dismiss()
    }

    /**
     * Passes value changes from the ColorPicker through the same pickerListener that the size
     * buttons use.
     */
    override fun onValueChanged(value: Double) {
        pickerListener?.onValueChanged(value)
    }

}
