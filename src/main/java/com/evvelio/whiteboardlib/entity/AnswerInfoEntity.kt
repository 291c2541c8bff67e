/*
 * Holds the results of one answer round: a student's answers and rate, submission counts, the
 * overall correct rate, time used and start time, with every field nullable.
 */
package com.evvelio.whiteboardlib.entity

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class AnswerInfoEntity(
    var studentAnswer: ArrayList<String?>?,//学生作答的答案
    var studentCorrectRate: Float?,//学生作答的正确率
    var submitsNum: Int?, //学生作答的人数
    var totalNum: Int?,//参与答题的学生数
    var correctRate: Float?, //正确率
    var costTime: Float?,//耗时
    var userId: Long?,//提交作答的学生id
    var startTime: Long?, //答题开始时间戳
)
