package app.whiteboard

import android.animation.ObjectAnimator
import android.os.Message
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import app.analytics.core.Analytics
import app.prefs.DateUtils
import app.client.whiteboard.manager.BoardManager
import com.evvelio.uicorelib.utils.YDUtils
import com.evvelio.whiteboardlib.R
import com.evvelio.whiteboardlib.entity.BoardEntity
import com.evvelio.whiteboardlib.entity.BoardStateEntity
import com.evvelio.whiteboardlib.entity.BoardViewInfo
import com.dueeeke.videoplayer.player.VideoView

class WhiteBoardFragment {
    class TimeCounterReportTask(
        val boardEntity: BoardEntity,
        boardState: BoardStateEntity?,
        downloadAssetList: ArrayList<*>?,
        childViewItem: ArrayList<*>?,
        val fragment: WhiteBoardFragment,
    ) : Runnable {
        override fun run() {
            // The params cast throws ClassCastException if getCountTimeParams returns anything
            // other than a HashMap.
            Analytics.getInstance().track("time_counter_event", fragment.getCountTimeParams(boardEntity) as HashMap<Any?, Any?>)
        }
    }
    class TimeCounterReportTask2(
        val boardEntity: BoardEntity,
        boardState: BoardStateEntity?,
        downloadAssetList: ArrayList<*>?,
        childViewItem: ArrayList<*>?,
        val fragment: WhiteBoardFragment,
    ) : Runnable {
        override fun run() {
            Analytics.getInstance().track("time_counter_event", fragment.getCountTimeParams(boardEntity) as HashMap<Any?, Any?>)
        }
    }
    class TimeCounterReportTask3(
        val boardEntity: BoardEntity,
        boardState: BoardStateEntity?,
        downloadAssetList: ArrayList<*>?,
        val fragment: WhiteBoardFragment,
    ) : Runnable {
        override fun run() {
            Analytics.getInstance().track("time_counter_event", fragment.getCountTimeParams(boardEntity) as HashMap<Any?, Any?>)
        }
    }
    inner class ChildWinToggleListener(
        val boardEntity: BoardEntity,
        val view: View,
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            //操作权限
            if (!isOperable()) return
            view.bringToFront()
            //全屏变窗口
            if (getBoardState()?.getChildWinStatus() == 2) {
                //窗口化
                this@WhiteBoardFragment.setWindowStatus(2)
                getBoardState()?.setChildWinStatus(1)
                refreshNameBar()
                val boardState = getBoardState()
                val childBoardList = boardState?.getChildBoardList()
                if (boardState != null && childBoardList != null) {
                    for (experiment_child_entity in childBoardList) {
                        //video ,audio 用ID
                        val roomId: String?
                        if (experiment_child_entity?.getChildType()
                                .equals("video")
                            || experiment_child_entity?.getChildType()
                                .equals("audio")
                            || experiment_child_entity?.getChildType()
                                .equals("countTime")
                        ) {
                            // video, audio and countTime entries are keyed in mBoardWhiteHashMap
                            // by getId(); all other types by getRoomId(). A key mismatch leaves
                            // that board's layout untouched.
                            roomId = experiment_child_entity?.getId()
                        } else {
                            roomId = experiment_child_entity?.getRoomId()
                        }
                        // The layout is built from the state after setChildWinStatus(1), so
                        // createBoardLayoutParams always receives the windowed status here.
                        mBoardWhiteHashMap[roomId]?.whiteboardView?.layoutParams =
                            createBoardLayoutParams(
                                boardState.getSrcWidth(),
                                boardState.getSrcHeight(),
                                experiment_child_entity!!,
                                boardState.getChildWinStatus()
                            )
                        mBoardWhiteHashMap[roomId]?.whiteboardView?.postInvalidate()
                        mBoardWhiteHashMap[roomId]?.whiteboardView?.findViewById<ImageView>(R.id.iv_full_screen)
                            ?.setImageResource(R.drawable.small_full_screen_icon)

                        //延时刷新白板
                        mBoardWhiteHashMap[roomId]?.whiteboardView?.postDelayed({
                            // The lookup runs again when the delayed task fires, so a board
                            // removed from the map during the 500 ms delay is skipped rather than
                            // refreshed.
                            mBoardWhiteHashMap[roomId]?.boardManager?.refresh()
                        }, 500)
                    }
                }
            }
            else {
                if (getBoardState()?.getChildWinStatus() == 1) {
                    //全屏
                    this@WhiteBoardFragment.setWindowStatus(1)
                    getBoardState()?.setChildWinStatus(2)
                    getBoardState()?.setActiveFullType(boardEntity.getChildType())
                    refreshNameBar()

                    // Every board in the map is stretched to the size of fl_content, not only the
                    // clicked one.
                    for (experiment_child_entity in mBoardWhiteHashMap.entries) {
                        //不允许设置计时器全屏
                        if (experiment_child_entity.value.boardEntity?.getChildType() == "countTime") {
                            // A countTime board is resized to full screen only when countTime is
                            // the active full type just set from the clicked board; otherwise it
                            // keeps its windowed layout.
                            if (getBoardState()?.getActiveFullType() != "countTime") {
                                continue
                            }
                        }

                        // Both lookups happen at click time; requireView throws if the fragment
                        // has no view.
                        experiment_child_entity.value.whiteboardView.layoutParams =
                            FrameLayout.LayoutParams(
                                this@WhiteBoardFragment.requireView().findViewById<FrameLayout>(R.id.fl_content).width,
                                this@WhiteBoardFragment.requireView().findViewById<FrameLayout>(R.id.fl_content).height
                            )
                        experiment_child_entity.value.whiteboardView.postInvalidate()
                        experiment_child_entity.value.whiteboardView.findViewById<ImageView>(R.id.iv_full_screen)
                            .setImageResource(R.drawable.normal_icon)

                        experiment_child_entity.value.whiteboardView.postDelayed(
                            EntryViewRefreshTask(experiment_child_entity),
                            500
                        )
                    }
                }
            }

            // Set after the layout switch so the state sent below carries the clicked board as
            // active and this fragment as sender.
            getBoardState()?.setActiveChildId(boardEntity.getId())
            getBoardState()?.setSenderId(this@WhiteBoardFragment.getSenderId())
            //同步窗口状态
            val handlerMessage = Message()
            // Message what 3 carries the whole board state to the handler to sync the window
            // status; it is skipped silently when getHandler() returns null.
            handlerMessage.what = 3
            handlerMessage.obj = getBoardState()
            getHandler()?.sendMessage(handlerMessage)
        }

        inner class EntryViewRefreshTask(private val entry: Map.Entry<String?, BoardViewInfo>): Runnable{
            override fun run() {
                entry.value.boardManager?.refresh()
            }
        }
    }
    class BoardRefreshTask(private val boardManager: BoardManager): Runnable{
        override fun run() {
            boardManager.refresh()
        }
    }
    class RoomRefreshTask(val roomId: String?, val boardState: BoardStateEntity?, val fragment: WhiteBoardFragment): Runnable{
        override fun run() {
            fragment.mBoardWhiteHashMap[roomId]?.boardManager?.refresh()
        }
    }

    inner class BringToFrontTask(private val view: View?) : Runnable{
        override fun run() {

            // Compares by view identity; only the entry whose whiteboardView is this exact view
            // gets a delayed refresh, and a null view matches only entries whose view is also
            // null.
            for (entry in mBoardWhiteHashMap.entries){
                if(entry.value.whiteboardView == view){
                    entry.value.boardManager?.let { boardManager ->
                        view?.postDelayed({
                            // Checked when the delayed refresh fires, not when it was posted, so a
                            // scale started during the 500 ms delay still suppresses the refresh.
                            if(isScaled())
                                return@postDelayed
                            boardManager.refresh()
                        }, 500)
                    }
                }
            }
            // Raising the view happens right away, before any of the delayed refreshes posted
            // above have run.
            view?.bringToFront()
        }
    }

    class BoardLayoutTask(
        private val fragment: WhiteBoardFragment,
    ) {

        class TimeCounterReportTask(
            private val boardEntity : BoardEntity,
            private val layoutTask: BoardLayoutTask,) : Runnable{
            override fun run() {
                Analytics.getInstance().track("time_counter_event", layoutTask.fragment.getCountTimeParams(boardEntity) as HashMap<Any?, Any?>)
            }
        }
    }
    class VideoProgressListener(private val view: View, private val videoView: VideoView): VideoView.OnStateChangeListener{
        override fun onPlayerStateChanged(playerState: Int) {
            when (playerState) {
                //设置文本
                2 -> {
                    //视频准备就绪
                    YDUtils.runOnUiThread(Runnable {
                        // duration is treated as milliseconds: it is divided by 1000 for the text
                        // and used unscaled as the seek bar max, so 90500 shows as 90 seconds
                        // against a max of 90500.
                        view.findViewById<TextView>(R.id.tv_time).text = DateUtils.formatDuration(0) +"/"+DateUtils.formatDuration(videoView.duration/1000)
                        // toInt truncates durations beyond Int range.
                        view.findViewById<SeekBar>(R.id.sb_bar).max = videoView.duration.toInt()
                    })
                }
                5 -> {
                    // The updates are posted to the UI thread since this callback may fire off it;
                    // VideoStateListener writes the views directly instead.
                    YDUtils.runOnUiThread(Runnable {
                        view.findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.play_icon)
                        view.findViewById<TextView>(R.id.tv_time).text = DateUtils.formatDuration(videoView.duration/1000) +"/"+DateUtils.formatDuration(videoView.duration/1000)
                        // Pins the bar at its max so the completed state shows the full duration
                        // on both text and bar.
                        view.findViewById<SeekBar>(R.id.sb_bar).progress = videoView.duration.toInt()
                    })
                }
            }
        }

        override fun onPlayStateChanged(playState: Int) {

        }

    }

    class VideoStateListener(private val view: View, private val videoView: VideoView,private val animator: ObjectAnimator): VideoView.OnStateChangeListener{
        override fun onPlayerStateChanged(playerState: Int) {
            when (playerState) {
                //设置文本
                2 -> {
                    //视频准备就绪
                    view.findViewById<TextView>(R.id.tv_time).text = DateUtils.formatDuration(0) +"/"+DateUtils.formatDuration(videoView.duration/1000)
                    view.findViewById<SeekBar>(R.id.sb_bar).max = videoView.duration.toInt()

                }
                5 -> {
                    view.findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.play_icon)
                    // Pauses rather than cancels, so the animation keeps its current position.
                    animator.pause()
                }
            }
        }

        override fun onPlayStateChanged(playState: Int) {

        }

    }

}
