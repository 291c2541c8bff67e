package app.core.whiteboard

import android.graphics.Color

/**
 * Converts between Android colour ints and the board's [r, g, b] stroke colours.
 */
object ColorConverter {
    /**
     * Alpha is dropped, and toColorInt gives back a fully opaque colour.
     */
    fun toRgb(color: Int): IntArray = intArrayOf(Color.red(color), Color.green(color), Color.blue(color))

    fun toColorInt(rgb: IntArray): Int = Color.rgb(rgb[0], rgb[1], rgb[2])
}
