/*
 * Starts a search for the newly selected type, but only when that type's result holder currently
 * holds an empty collection. A music search fans out across every searchable provider. A counter
 * starts at the provider count and drops as each provider's results arrive, and it is published to
 * the view model's searching-providers value. A playlist search may run alongside it. A user
 * search is a single REST call. All results are handled on the Android main thread, and each
 * subscription is added to the view model's disposable container.
 */
package co.lanvabex.sequences.search

import androidx.lifecycle.Observer

import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.music.MusicProvidersManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

class SearchViewModelInitializeBindingsClosure3(val viewModel: SearchViewModel) : Observer<SearchViewModel.SearchType> {
    override fun onChanged(type: SearchViewModel.SearchType?) {
        when (type) {
            SearchViewModel.SearchType.MUSIC -> {
                // A null holder value also fails this check, so no search starts until the map
                // exists and is empty.
                if (viewModel.searchResults.value?.isEmpty() == true) {
                    viewModel.searchResults.value = viewModel.searchResults.value?.apply { clear() }

                    // set searching providers
                    viewModel.currentlySearchingProviders = MusicProvidersManager.instance.getSearchableMusicProvidersSorted().size
                    // Example: with 3 searchable providers this publishes 3, and each onNext then
                    // lowers it to 2, 1 and 0.
                    viewModel.searchingProviders.value = viewModel.currentlySearchingProviders

                    // do a playlist search if we don't already have a playlist id
                    if (viewModel.targetPlaylistId == null && viewModel.currentSearchQuery.length > 0) {
                        // This is skipped when a target playlist is already set or the query is
                        // empty, and a failed request becomes an empty list.
                        RESTManager.instance.searchPlaylists(viewModel.currentSearchQuery).onErrorReturn {
                            mutableListOf()
                        }.observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                                onError = SearchViewModelInitializeBindingsSpecialInlinedLetLambda3x1(this),
                                onNext = SearchViewModelInitializeBindingsSpecialInlinedLetLambda3x2(this)
                        ).addTo(viewModel.disposableSubscription)
                    }

                    // start searching
                    viewModel.setSearching(SearchViewModel.SearchType.MUSIC, true)
                    // Each emission is a pair: the provider first, then that provider's results.
                    MusicProvidersManager.instance.searchProviders(viewModel.currentSearchQuery).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                            onError = SearchViewModelInitializeBindingsSpecialInlinedLetLambda3x3(this),
                            onComplete = {
                                viewModel.currentlySearchingProviders = 0
                                viewModel.searchingProviders.value = 0
                            },
                            onNext = {
                                "SEARCH2-${it.first.type.providerName}".outputTrackArr(it.second)
                                viewModel.currentlySearchingProviders--
                                viewModel.searchingProviders.value = viewModel.currentlySearchingProviders
                                viewModel.searchResults.value = viewModel.searchResults.value?.apply {
                                    // Results are keyed by provider, so a repeat emission from the
                                    // same provider replaces its earlier entry.
                                    put(it.first, it.second)
                                }
                            }
                    ).addTo(viewModel.disposableSubscription)
                }
            }
            SearchViewModel.SearchType.USERS -> {
                if (viewModel.userResults.value?.isEmpty() == true) {
                    viewModel.userResults.value = arrayListOf()
                    viewModel.setSearching(SearchViewModel.SearchType.USERS, true)
                    // A failed request becomes an empty list, so onNext still clears the searching
                    // flag.
                    RESTManager.instance.searchUsers(viewModel.currentSearchQuery).onErrorReturn {
                        mutableListOf()
                    }.observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                            onError = {
                                it.printStackTrace()
                                viewModel.setSearching(SearchViewModel.SearchType.USERS, false)
                                viewModel.userResults.value = arrayListOf()
                            },
                            onNext = {
                                viewModel.setSearching(SearchViewModel.SearchType.USERS, false)
                                viewModel.userResults.value = it
                            }
                    ).addTo(viewModel.disposableSubscription)
                }
            }
            null -> {}
        }
    }
}
