/*
 * Receives the recording list loaded by RecordPresenter; the list parameter is nullable.
 */
package app.client.live.record

import com.evvelio.agoralivelib.record.RecordEntity

interface RecordListCallback {
    fun onRecordsLoaded(list: ArrayList<RecordEntity>?)
}
