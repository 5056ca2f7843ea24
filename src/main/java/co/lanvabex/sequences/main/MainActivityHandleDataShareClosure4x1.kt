/*
 * Plays a shared track when invoked by passing it straight to the music player.
 */
package co.lanvabex.sequences.main

import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.Track

internal class MainActivityHandleDataShareClosure4x1(private val track: Track): ()->Unit {
    override fun invoke() {
        MusicPlayerManager.instance.playTrack(track)
    }
}
