/*
 * Fetches the playlists of the fragment's selected music provider and subscribes an error handler
 * and an item handler, each built with this closure. If no provider matches, or the provider
 * returns no playlist stream, the call returns without subscribing.
 */
package co.lanvabex.sequences.music_providers

import co.lanvabex.managers.music.MusicProvidersManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.CoroutineScope

internal class MusicProviderPlaylistsFragmentOnViewCreatedClosure(
    val fragment: MusicProviderPlaylistsFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val provider = MusicProvidersManager.instance.getProviderByType(fragment.selectedProvider) ?: return
        // Items and errors are delivered to both handlers on the Android main thread.
        val playlistObservable = provider.getPlaylists()?.observeOn(AndroidSchedulers.mainThread()) ?: return
        playlistObservable.subscribeBy(
            onError = MusicProviderPlaylistsFragmentOnViewCreatedClosure1x1(this),
            onNext = MusicProviderPlaylistsFragmentOnViewCreatedClosure1x2(this),
        )
    }
}
