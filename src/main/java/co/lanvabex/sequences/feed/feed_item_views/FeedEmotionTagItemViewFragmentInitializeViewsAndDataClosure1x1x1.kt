/*
 * Click listener that starts playback of the track it was built with through the shared music
 * player instance.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.view.View
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.Track

class FeedEmotionTagItemViewFragmentInitializeViewsAndDataClosure1x1x1(private val emotionTrack: Track) : View.OnClickListener {
    override fun onClick(v: View) {
        MusicPlayerManager.instance.playTrack(emotionTrack)
    }
}
