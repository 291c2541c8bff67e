/*
 * Holds one answer sheet as a mutable list of integer answers.
 */
package com.evvelio.whiteboardlib.answersheet

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class AnswerSheetEntity(var answer: ArrayList<Int>)
