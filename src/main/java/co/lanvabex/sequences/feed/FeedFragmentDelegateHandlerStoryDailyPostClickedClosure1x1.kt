/*
 * Joins the live session attached to a tapped daily story and logs a LIVE_JOIN analytics event
 * with source "story" just before joining. A story without a live session does nothing.
 */
package co.lanvabex.sequences.feed

import co.lanvabex.global.utilities.AnalyticsLogger
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.DailyUserPost

class FeedFragmentDelegateHandlerStoryDailyPostClickedClosure1x1(
    private val story: DailyUserPost
): () -> Unit {
    override fun invoke() {
        // join the story's live session
        story.liveSession?.let {
            AnalyticsLogger.instance.logEvent(
                AnalyticsLogger.AnalyticsEvent.LIVE_JOIN
                    .addParam("source", "story")
            )
            MusicPlayerManager.instance.joinLiveSession(
                story.liveSession!!
            )
        }
    }
}
