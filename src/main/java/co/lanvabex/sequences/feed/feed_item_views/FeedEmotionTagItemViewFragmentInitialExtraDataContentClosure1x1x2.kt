/*
 * Click listener that passes the track it was built with to the shared music player instance for
 * playback.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.view.View
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.Track

class FeedEmotionTagItemViewFragmentInitialExtraDataContentClosure1x1x2(private val track: Track) : View.OnClickListener {
    override fun onClick(v: View) {
        MusicPlayerManager.instance.playTrack(track)
    }
}
