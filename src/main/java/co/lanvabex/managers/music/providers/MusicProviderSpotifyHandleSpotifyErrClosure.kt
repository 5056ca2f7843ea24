/*
 * Suspend callback, run within a coroutine scope, that tells the shared MusicPlayerManager
 * instance to go to the next track, passing true.
 */
package co.lanvabex.managers.music.providers

import co.lanvabex.managers.music.MusicPlayerManager

import kotlinx.coroutines.CoroutineScope

internal class MusicProviderSpotifyHandleSpotifyErrClosure : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        MusicPlayerManager.instance.next(true)
    }
}
