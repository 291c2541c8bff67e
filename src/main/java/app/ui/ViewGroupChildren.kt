package app.ui

import android.view.View
import android.view.ViewGroup

/**
 * @Description: 扩展 ViewGroup，获取子 View 的序列与迭代器
 */

fun ViewGroup.children():Sequence<View> = object : Sequence<View> {
    // Each iteration starts its own iterator from the first child.
    override fun iterator(): Iterator<View> = this@children.childIterator()
}

fun ViewGroup.childIterator() = object : MutableIterator<View> {
    // Each iterator counts from child 0. Children added or removed elsewhere during iteration
    // shift what comes next.
    private var index = 0

    // Reading past the last child throws instead of returning null.
    override fun next(): View = getChildAt(index++) ?: throw IndexOutOfBoundsException()

    // childCount is read on every check, so removals through remove() shorten the loop.
    override fun hasNext():Boolean = index < childCount

    // Steps the index back so the next call returns the child that shifted down.
    override fun remove() = removeViewAt(--index)
}
