package co.lanvabex.sequences.search

import co.lanvabex.managers.music.MusicProviderInterface
import co.lanvabex.models.Track

// Sort key that puts premium providers ahead of the rest.
internal object SearchAdapterSetResultDataClosure2 : Function1<Pair<MusicProviderInterface, Track>, Comparable<*>> {
    override fun invoke(it: Pair<MusicProviderInterface, Track>): Comparable<*> {
        return if (it.first.settings.isPremium) 0 else 1
    }
}
