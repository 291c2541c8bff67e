/*
 * Backs a state pager with a fixed list of PagerContent entries, each pairing a Fragment class
 * with its argument Bundle. Pages are built by reflection and matched to entries by identity.
 */
package app.ui.pager

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

internal class PagerContentAdapter(fm: FragmentManager, pagerContents: List<PagerContent>): StatePagerAdapter<PagerContentAdapter.PagerContent?>(fm) {
    private val contents = ArrayList<PagerContent>()
    init {
        contents.clear()
        contents.addAll(pagerContents)
    }

    override fun getCount(): Int {
        return contents.size
    }

    override fun createFragment(position: Int): Fragment {
        // newInstance needs a public no-argument constructor and throws if the class lacks one.
        val fragment = contents[position].fragmentClass.newInstance()
        fragment.arguments = contents[position].args
        return fragment
    }

    override fun getItemData(position: Int): PagerContent? {
        return if (contents.size > position) contents[position] else null
    }

    override fun isSameItem(oldItem: PagerContent?, newItem: PagerContent?): Boolean {
        // PagerContent does not override equals, so this check and indexOf compare references: an
        // entry with the same class and arguments but a different object counts as a different
        // page.
        return oldItem == newItem
    }

    override fun indexOfItem(item: PagerContent?): Int {
        return if(item == null) -1 else contents.indexOf(item)
    }

    class PagerContent(bundle: Bundle, clazz: Class<out Fragment>) {
        val args = bundle
        val fragmentClass = clazz
    }
}
