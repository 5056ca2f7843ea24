/*
 * Publishes each received playlist list as the owner view model's playlistResults, replacing the
 * previous list.
 */
package co.lanvabex.sequences.search

import co.lanvabex.models.PlaylistMeta

class SearchViewModelInitializeBindingsSpecialInlinedLetLambda3x2(private val owner: SearchViewModelInitializeBindingsClosure3) : (List<PlaylistMeta>) -> Unit {
    override fun invoke(it: List<PlaylistMeta>) {
        owner.viewModel.playlistResults.value = it
    }

}
