/*
 * Decides, when run, whether the live-room activity shows an answer result or switches back to a
 * board.
 */
package com.evvelio.agoralivelib.room

import com.evvelio.whiteboardlib.entity.AnswerInfoEntity
import com.evvelio.whiteboardlib.entity.BoardEntity

class AnswerCheckRunnable(private val answerInfo: AnswerInfoEntity,
                          private val activity: YDLiveRoomActivity,
                          private val answerResult: AnswerInfoEntity,
                          private val board: BoardEntity) : Runnable {

    override fun run() {
        // A null or empty studentAnswer counts as unanswered; answerInfo only picks the branch,
        // while answerResult is what gets shown.
        if (!answerInfo.studentAnswer.isNullOrEmpty()) {
            activity.showAnswerResult(answerResult)
        } else {
            activity.setCurrentBoard(board)
        }
    }

}
