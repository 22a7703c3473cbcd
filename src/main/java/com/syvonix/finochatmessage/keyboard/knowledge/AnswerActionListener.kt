package com.syvonix.finochatmessage.keyboard.knowledge

import com.syvonix.finochatmessage.model.knowledge.Answer

/** What the send and forward buttons of a knowledge-base answer card do with the answer. */
interface AnswerActionListener {
    fun onSend(answer: Answer)

    fun onForward(answer: Answer)
}
