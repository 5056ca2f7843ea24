/*
 * Error fallback that swaps any failure for an empty playlist metadata list, discarding the
 * throwable.
 */
package co.lanvabex.sequences.search

import co.lanvabex.models.PlaylistMeta

import io.reactivex.functions.Function

object SearchViewModelInitializeBindingsClosure9x1 : Function<Throwable, List<PlaylistMeta>> {
    override fun apply(it: Throwable): List<PlaylistMeta> = arrayListOf()
}
