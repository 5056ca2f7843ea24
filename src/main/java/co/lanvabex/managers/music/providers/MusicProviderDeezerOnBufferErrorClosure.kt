package co.lanvabex.managers.music.providers

import co.lanvabex.managers.music.MusicPlayerManager

import kotlinx.coroutines.CoroutineScope

// Skips to the next track after a buffering error
internal class MusicProviderDeezerOnBufferErrorClosure : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        MusicPlayerManager.instance.next(true)
    }
}
