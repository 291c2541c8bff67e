@file:JvmName("x")

package d.g.i

import android.view.View
import android.view.ViewGroup

/**
 * @Description: 扩展 ViewGroup，获取子 View 的序列与迭代器
 */

fun ViewGroup.a():Sequence<View> = object : Sequence<View> {
    // Each iteration starts a fresh iterator from the first child.
    override fun iterator(): Iterator<View> = this@a.b()
}

fun ViewGroup.b() = object : MutableIterator<View> {
    private var index = 0

    // Reading past the last child throws instead of returning null.
    override fun next(): View = getChildAt(index++) ?: throw IndexOutOfBoundsException()

    override fun hasNext():Boolean = index < childCount

    // Steps the index back so the next call returns the child that shifted down.
    override fun remove() = removeViewAt(--index)
}
