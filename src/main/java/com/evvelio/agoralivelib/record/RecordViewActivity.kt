/*
 * Loads a room's recordings through the presenter and lists them; onRecordsLoaded replaces the
 * list. Tapping an item marks it selected and plays it in video_view, and tapping its copy-link
 * view copies the recording's URL. The video pauses and resumes with the activity and is released
 * when the activity releases.
 */
package com.evvelio.agoralivelib.record

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import app.client.live.record.RecordAdapter
import app.client.live.record.RecordListCallback
import app.client.live.record.RecordPresenter
import app.ui.ActivityHelper
import app.ui.ToastUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.evvelio.agoralivelib.R
import com.evvelio.uicorelib.mvp.BaseMVPActivity
import kotlinx.android.synthetic.main.activity_record_view.*
import kotlinx.android.synthetic.main.layout_uc_title.*

/**
 * The recordings of a class (extras roomId, name); a tapped recording plays in the video view.
 */
@Route(path = "/agoralivelib/RecordViewActivity")
class RecordViewActivity : BaseMVPActivity<RecordListCallback, RecordPresenter>(), RecordListCallback {

    private val records = ArrayList<RecordEntity>()
    // The adapter is built over records itself, so changes to the list show after a notify.
    private val adapter = RecordAdapter(R.layout.layout_record_item, records)

    override fun getLayoutId(): Int = R.layout.activity_record_view

    override fun createPresenter(): RecordPresenter = RecordPresenter()

    override fun initStatusBar() {
        ActivityHelper.applyStatusBar(this)
    }

    override fun initView() {
        tv_title.text = intent.getStringExtra("name")
        rv_record.layoutManager = LinearLayoutManager(this)
        rv_record.adapter = adapter
        // Registers the copy-link view so the child click listener below fires for it.
        adapter.addChildClickViewIds(R.id.tv_copy_link)
    }

    override fun initListener() {
        iv_back.setOnClickListener { finish() }
        adapter.setOnItemClickListener { _, _, position -> play(records[position]) }
        adapter.setOnItemChildClickListener { _, _, position ->
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("url", records[position].url))
            ToastUtils.showResource(R.string.uc_copy_success)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing roomId extra becomes an empty string.
        presenter?.loadRecordings(intent.getStringExtra("roomId") ?: "")
    }

    override fun onRecordsLoaded(list: ArrayList<RecordEntity>?) {
        records.clear()
        // A null result clears the list.
        records.addAll(list ?: arrayListOf())
        adapter.notifyDataSetChanged()
    }

    private fun play(record: RecordEntity) {
        // Exactly the tapped record is marked selected, and every other record is unmarked.
        records.forEach { it.isSelect = it == record }
        adapter.notifyDataSetChanged()
        // The previous video is released before the new URL is set and started.
        video_view.release()
        video_view.setUrl(record.url)
        video_view.start()
    }

    override fun onPause() {
        super.onPause()
        video_view.pause()
    }

    override fun onResume() {
        super.onResume()
        video_view.resume()
    }

    override fun release() {
        video_view.release()
        super.release()
    }
}
