/*
 * Exposes one setter for the preload threshold count.
 */
package app.adapter.dragdrop

open class PreLoadHelper {
    fun setPreLoadNumber(preLoadNumber: Int) {
        TODO()
    }
}
