/*
 * Builds one 300 ms linear ObjectAnimator that moves a view's alpha from startAlpha (0 by default)
 * to fully opaque. @JvmOverloads also gives Java callers a no-argument constructor.
 */
package app.adapter.animation

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

class FadeInAnimation @JvmOverloads constructor(private val startAlpha: Float = 0F) : AnimatorProvider {
    override fun createAnimators(view: View): Array<Animator> {
        val animator = ObjectAnimator.ofFloat(view, "alpha", startAlpha, 1F)
        animator.duration = 300
        animator.interpolator = LinearInterpolator()
        return arrayOf(animator)
    }

    companion object
}
