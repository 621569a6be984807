package co.ixleza.sdk

/**
 * A tracked event as it is stored in the EVENTS and ATTRIBUTES tables and sent to the back end.
 */
data class Event(
    val id: Int? = null,
    val visitId: Long,
    var eventName: String,
    var websiteId: Long,
    val status: SendStatus,
    val createdAt: Long,
    var deviceId: String?,
    val device: String?,
    var pageViewId: Long,
    var sequenceId: Long,
    var attributes: HashMap<String, String>? = null,
    val isResend: Boolean
) {
    fun getFieldValue(field: EventField): String? = when (field) {
        EventField.NAME -> eventName
        EventField.WEBSITE_ID -> websiteId.toString()
        EventField.TIMESTAMP -> createdAt.toString()
        EventField.DEVICE_ID -> deviceId
        EventField.PAGE_VIEW_ID -> pageViewId.toString()
        EventField.SEQUENCE_ID -> sequenceId.toString()
        EventField.ATTRIBUTES -> attributes?.toString()
    }

    /**
     * The sequence id identifies an event: its stored copy is the same event.
     */
    override fun equals(other: Any?): Boolean = other is Event && sequenceId == other.sequenceId

    override fun hashCode(): Int = sequenceId.hashCode()

    /**
     * Only an event read back from the database has its row id: one that was just created is not
     * persisted yet, and the timer sends it.
     */
    fun isPersisted(): Boolean = id != null
}
