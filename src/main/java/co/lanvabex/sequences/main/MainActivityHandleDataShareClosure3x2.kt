/*
 * Joins a shared live session when invoked. It first logs a live-join analytics event tagged with
 * source web_share, then hands the session to the music player.
 */
package co.lanvabex.sequences.main

import co.lanvabex.global.utilities.AnalyticsLogger
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.LiveSession

internal class MainActivityHandleDataShareClosure3x2(private val session: LiveSession): () -> Unit {
    override fun invoke() {
        AnalyticsLogger.instance.logEvent(AnalyticsLogger.AnalyticsEvent.LIVE_JOIN.addParam("source", "web_share"))
        MusicPlayerManager.instance.joinLiveSession(liveSession = session)
    }
}
