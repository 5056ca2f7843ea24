/*
 * On an error, lowers the owner view model's count of unanswered providers by one and publishes a
 * lowered searchingProviders value.
 */
package co.lanvabex.sequences.search

class SearchViewModelInitializeBindingsSpecialInlinedLetLambda3x3(private val owner: SearchViewModelInitializeBindingsClosure3) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        owner.viewModel.currentlySearchingProviders--
        owner.viewModel.searchingProviders.value = owner.viewModel.searchingProviders.value?.minus(1) ?: 1 - 1
        it.message
    }

}
