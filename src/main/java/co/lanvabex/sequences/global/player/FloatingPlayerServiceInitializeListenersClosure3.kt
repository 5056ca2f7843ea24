/*
 * Toggles playback. It pauses when the state is PLAYING, resumes from PAUSED or STOPPED, and does
 * nothing for any other state or a null state.
 */
package co.lanvabex.sequences.global.player

import android.view.View
import co.lanvabex.managers.music.MusicPlayerManager

internal object FloatingPlayerServiceInitializeListenersClosure3 : View.OnClickListener {
    override fun onClick(view: View?) {
        when (MusicPlayerManager.instance.currentPlayerState.value?.playState) {
            MusicPlayerManager.PlayState.PLAYING -> MusicPlayerManager.instance.pause()
            MusicPlayerManager.PlayState.PAUSED,
            MusicPlayerManager.PlayState.STOPPED -> MusicPlayerManager.instance.resume()
            else -> {
            }
        }
    }
}
