/*
 * Handles a playlist search error by printing its trace and emptying the owner view model's
 * playlistResults.
 */
package co.lanvabex.sequences.search

class SearchViewModelInitializeBindingsSpecialInlinedLetLambda3x1(private val owner: SearchViewModelInitializeBindingsClosure3) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
        owner.viewModel.playlistResults.value = mutableListOf()
    }

}
