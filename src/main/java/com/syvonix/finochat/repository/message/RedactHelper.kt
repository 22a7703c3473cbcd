package com.syvonix.finochat.repository.message

/**
 * Keeps the text of the user's own messages that were recalled in this run of the app, by event
 * id, so that the recall notice can offer to put the text back into the composer ("重新编辑").
 */
object RedactHelper {
    private val bodies = HashMap<String, String>()

    /** Keeps the text of a message about to be recalled. */
    @JvmStatic
    @Synchronized
    fun store(eventId: String, body: String?) {
        if (body != null) {
            bodies[eventId] = body
        }
    }

    /** The text of a recalled message, or null when it was not kept (e.g. recalled before a restart). */
    @JvmStatic
    @Synchronized
    fun getRedactedText(eventId: String?): String? = eventId?.let { bodies[it] }
}
