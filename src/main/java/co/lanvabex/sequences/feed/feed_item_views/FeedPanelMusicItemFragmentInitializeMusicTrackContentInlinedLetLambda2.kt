/*
 * Click listener that plays a captured track through the shared music player manager, optionally
 * pinned to a provider taken from the panel item.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.view.View
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.managers.music.MusicProvidersManager
import co.lanvabex.models.PanelContentMusic
import co.lanvabex.models.Track

internal class FeedPanelMusicItemFragmentInitializeMusicTrackContentInlinedLetLambda2(val contentTrack: Track, val fragment: FeedPanelMusicItemFragment, val item: PanelContentMusic) : View.OnClickListener {
    override fun onClick(view: View) {
        // A null forcedProvider passes null as the provider type; otherwise its value goes through
        // toInt and then MusicProviderType.from.
        MusicPlayerManager.instance.playTrack(contentTrack, if (item.forcedProvider != null) MusicProvidersManager.MusicProviderType.from(item.forcedProvider!!.toInt()) else null)
    }
}
