/*
 * Holds one live listening session with its track, timing, optional location and listeners, and
 * can rebuild the listener list so each user appears once.
 */
package co.lanvabex.models

data class LiveSession(
    var sessionDocumentId: String,
    val id: String,
    val userId: String,
    val trackId: String,
    val providerId: Int,
    var timestampStart: Long,
    var timestampEnd: Long,
    val trackDuration:Long,
    var listenerCount: Long,
    val isMaster: Boolean,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val user: User? = null,
    val track: Track? = null,
    var liveListeners: MutableList<LiveUser>? = mutableListOf()
) {
    fun clearListenerDuplicates() {
        if (isMaster) {
            user?.let {
                liveListeners?.add(LiveUser(it, true))
            }
        }

        liveListeners?.let {
            val listenerIds = hashSetOf<String>()

            // The set keeps only the first entry per user id; the stable descending sort then
            // moves entries flagged isMaster to the front.
            liveListeners = it.filter {
                listenerIds.add(it.user.id)
            }.sortedByDescending {
                it.isMaster
            }.toMutableList()

            // Counts all entries but one, so three distinct listeners give 2.
            listenerCount = liveListeners!!.size - 1 .toLong()
        } ?: run {
            liveListeners = mutableListOf()
            listenerCount = liveListeners!!.size - 1 .toLong()
        }
    }
}
