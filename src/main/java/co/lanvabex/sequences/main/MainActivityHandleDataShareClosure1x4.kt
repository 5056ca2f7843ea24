/*
 * Starts shuffled playback of a shared playlist when invoked, and keeps no state beyond that
 * playlist.
 */
package co.lanvabex.sequences.main

import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.Playlist

internal class MainActivityHandleDataShareClosure1x4(private val playlist: Playlist): () -> Unit {
    override fun invoke() {
        MusicPlayerManager.instance.playTrack(playlist, shuffled = true)
    }
}
