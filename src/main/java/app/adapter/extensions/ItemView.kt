/*
 * Inflates a layout into a view that takes its layout params from this ViewGroup but is not yet
 * attached to it.
 */
package app.adapter.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun ViewGroup.inflateItemView(layoutResId: Int): View {
    return LayoutInflater.from(this.context)
            .inflate(layoutResId, this, false)
}
