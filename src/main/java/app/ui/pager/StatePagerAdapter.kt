/*
 * A PagerAdapter that hosts one Fragment per page, saving the state of pages that leave the pager
 * and giving it back when the same data returns at that position. Each live page is a FragmentItem
 * holding the fragment, the data it was built for and its position. getItemPosition compares that
 * data with getItemData to find moved pages, and trimItems later re-slots the items. Adds and
 * removes collect in one transaction between startUpdate and finishUpdate, and saveState and
 * restoreState carry the saved states and added fragments across recreation.
 */
package app.ui.pager

import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

internal abstract class StatePagerAdapter<T> constructor(val mFragmentManager: FragmentManager) : PagerAdapter() {
    /**
     * Opened lazily by destroyItem or instantiateItem, then committed and cleared in finishUpdate,
     * so one pager update produces one transaction.
     */
    private var curTransaction: FragmentTransaction? = null
    private val savedStates = ArrayList<Fragment.SavedState?>()
    // The data of the page each saved state was taken from, by the same position.
    private val savedData = ArrayList<Any?>()
    /**
     * Indexed by position; a null slot means there is no live fragment at that position.
     */
    private var items :  ArrayList<FragmentItem<T>?> = ArrayList()

    private var curFragment: Fragment? = null
    /**
     * Set by getItemPosition and cleared by trimItems, so the items are re-slotted at most once
     * per data change.
     */
    private var dataChanged = false

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return (`object` as FragmentItem<*>).fragment.view == view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val fi = `object` as FragmentItem<*>

        Log.d(TAG, "Removing item #" + position + ": f=" + `object` + " v=" + fi.fragment?.view)
        // The lists grow with nulls so that position is a valid index; a fragment that is not
        // added yields a null state.
        while (savedStates.size <= position) {
            savedStates.add(null)
        }
        savedStates[position] = if (fi.fragment!!.isAdded) mFragmentManager.saveFragmentInstanceState(fi.fragment) else null
        while (savedData.size <= position) {
            savedData.add(null)
        }
        savedData[position] = fi.data
        items[position] = null
        if (curTransaction == null) {
            curTransaction = mFragmentManager.beginTransaction()
        }
        curTransaction?.remove(fi.fragment)
    }

    override fun finishUpdate(container: ViewGroup) {
        if (curTransaction != null) {
            // Runs the adds and removes at once, and is allowed even after the host has saved its
            // state.
            curTransaction?.commitNowAllowingStateLoss()
            curTransaction = null
        }
    }

    override fun getItemPosition(`object`: Any): Int {
        dataChanged = true

        @Suppress("UNCHECKED_CAST")
        val fi = `object` as FragmentItem<T>

        val oldPos = items.indexOf(fi)
        return if (oldPos >= 0) {
            val data = fi.data

            // Example: an item built for X at position 0, while getItemData(0) now returns Y,
            // moves to indexOfItem(X), or to POSITION_NONE if X is gone; that value is stored in
            // its position for trimItems.
            if (!isSameItem(data, getItemData(oldPos))) {
                val fi = items[oldPos]
                val position = indexOfItem(data)
                val newPos = if (position < 0) PagerAdapter.POSITION_NONE else position
                fi?.position = newPos
                newPos
            } else PagerAdapter.POSITION_UNCHANGED

        } else PagerAdapter.POSITION_UNCHANGED

    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var fi: FragmentItem<T>? = null

        if (items.size > position) {
            fi = items[position]
            if (fi != null) {
                // A cached item is reused only if its recorded position still matches; otherwise
                // the items are re-slotted (when data changed) and a new fragment is made for this
                // position.
                if (fi.position == position) return fi
                trimItems()
            }
        }

        val fragment = createFragment(position)
        Log.d(TAG, "Adding item #" + position + ": f=" + fragment)
        if (savedStates.size > position) {
            val fss = savedStates[position]
            // A state is given back only to the page it was taken from; states restored by
            // restoreState have no data recorded and keep their position.
            if (fss != null && (savedData.size <= position || isSameItem(savedData[position] as T, getItemData(position)))) {
                fragment.setInitialSavedState(fss)
            }
        }
        while (items.size <= position) {
            items.add(null)
        }
        // New pages start hidden from the menu and not user-visible; setPrimaryItem turns both on
        // for the current page.
        fragment.setMenuVisibility(false)
        fragment.userVisibleHint = false
        // The data is recorded now so that getItemPosition can later tell whether this page's data
        // changed.
        fi = FragmentItem(fragment, getItemData(position), position)
        items[position] = fi
        if (curTransaction == null) {
            curTransaction = mFragmentManager.beginTransaction()
        }
        curTransaction?.add(container.id, fragment)
        return fi
    }

    override fun restoreState(parcelable: Parcelable?, loader: ClassLoader?) {
        if (parcelable != null && parcelable is Bundle) {
            val bundle = parcelable
            // Set so that the Fragment.SavedState entries can be unmarshalled.
            bundle.classLoader = loader
            val fss = bundle.getParcelableArray("states")
            savedStates.clear()
            savedData.clear()
            items.clear()
            if (fss != null) {
                for (fs in fss) {
                    savedStates.add(if (fs is Fragment.SavedState) fs else null)
                }
            }
            val keys = bundle.keySet()
            for (key in keys) {
                // saveState writes these keys as f plus the position: f3 puts the fragment at
                // index 3, padding items with nulls.
                if (key.startsWith("f")) {
                    val index = Integer.parseInt(key.substring(1))
                    val f = mFragmentManager.getFragment(bundle, key)
                    if (f != null) {
                        while (items.size <= index) {
                            items.add(null)
                        }
                        f.setMenuVisibility(false)
                        items[index] = FragmentItem(f, getItemData(index), index)
                    } else Log.d(TAG, "Bad fragment at key $key")
                }
            }
        }
    }

    override fun saveState(): Parcelable? {
        var state: Bundle? = null
        // The result stays null when no states were kept and no fragment is added.
        if (savedStates.size > 0) {
            state = Bundle()
            val fss = arrayOfNulls<Fragment.SavedState>(savedStates.size)
            savedStates.toArray(fss)
            state.putParcelableArray("states", fss)
        }

        var i = 0
        val size = items.size
        while (i < size) {
            val fi = items[i]

            val fragment = fi?.fragment
            if (fragment != null && fragment.isAdded) {
                if (state == null) {
                    state = Bundle()
                }
                val key = "f$i"
                mFragmentManager.putFragment(state, key, fragment)
            }
            i++
        }
        return state
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        // An object that is not a FragmentItem gives a null fragment, which only clears the
        // previous current page.
        val fi = `object` as? FragmentItem<*>
        val fragment = fi?.fragment
        if (fragment != curFragment) {
            if (curFragment != null) {
                curFragment?.setMenuVisibility(false)
                curFragment?.userVisibleHint = false
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true)
                fragment.userVisibleHint = true
            }
            curFragment = fragment
        }
    }

    override fun startUpdate(container: ViewGroup) {
        // instantiateItem adds fragments by the container id, so a pager without one is refused.
        if (container.id == View.NO_ID) {
            throw IllegalStateException("ViewPager with adapter " + this + " requires a view id")
        }
    }

    abstract fun createFragment(position: Int): Fragment

    abstract fun getItemData(position: Int): T
    abstract fun isSameItem(oldItem: T, newItem: T): Boolean
    abstract fun indexOfItem(item: T): Int

    private fun trimItems() {

        if (!dataChanged) {
            return
        }

        dataChanged = false

        // Example: items [A at position 1, B at POSITION_NONE] become [null, A]. Items with a
        // negative position are dropped, and the list grows if a position lies past its end.
        val newItems = ArrayList<FragmentItem<T>?>(items.size)
        for (i in 0 until items.size) {
            newItems.add(null)
        }
        for (item in items) {
            if (item != null && item.position >= 0) {
                while (newItems.size <= item.position) {
                    newItems.add(null)
                }
                newItems[item.position] = item
            }
        }

        items = newItems
    }

    /**
     * position is mutable so that getItemPosition can record where the page moved.
     */
    internal class FragmentItem<D> constructor(val fragment: Fragment, val data: D, var position: Int)
    companion object {

        private val TAG = "FragmentStatePagerAdapt"
    }
}
