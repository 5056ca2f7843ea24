package co.lanvabex.sequences.search

import co.lanvabex.managers.music.MusicProviderInterface
import co.lanvabex.models.Track

/**
 * Stateless function object that maps a provider-and-track pair to one string.
 */
internal object SearchAdapterSetResultDataClosure3 : Function1<Pair<MusicProviderInterface, Track>, String> {
    override fun invoke(it: Pair<MusicProviderInterface, Track>): String {
        // Only the provider's type is read, so the track never changes the result.
        return it.first.type.providerName
    }
}
