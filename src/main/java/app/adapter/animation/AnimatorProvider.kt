/*
 * Supplies the Animators to play on a given view; each implementation picks its own set.
 */
package app.adapter.animation

import android.animation.Animator
import android.view.View

interface AnimatorProvider {
    fun createAnimators(view: View): Array<Animator>
}
