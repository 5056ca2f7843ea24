/*
 * Handles taps from the search results list for a SearchFragment and turns each one into
 * navigation, playback, a follow update or a playlist insert. Every handler works through the
 * fragment reference: its view models, results adapter, progress dialog and disposable bag. Rx
 * results are observed on the Android main thread and added to the fragment's disposable bag, so
 * they can be disposed along with it. Adding a track goes straight to the fragment's target
 * playlist when one is set; otherwise a bottom sheet opens to pick a playlist.
 */
package co.lanvabex.sequences.search

import co.lanvabex.R
import co.lanvabex.global.dialogs.popup.PopupDialog
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.global.views.bottom_fragment_sheet.BottomFragmentSheet
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.managers.music.MusicProviderInterface
import co.lanvabex.models.PlaylistMeta
import co.lanvabex.models.Track
import co.lanvabex.models.User
import co.lanvabex.sequences.profile.user.UserPlaylistsViewModel.PlaylistTrackAddResult.ERROR_TRACK_EXISTS
import co.lanvabex.sequences.profile.user.UserPlaylistsViewModel.PlaylistTrackAddResult.ERROR_TRACK_UNPARSABLE
import co.lanvabex.sequences.profile.user.UserPlaylistsViewModel.PlaylistTrackAddResult.ERROR_UNKNOWN
import co.lanvabex.sequences.profile.user.UserProfileFragment
import co.lanvabex.sequences.profile.user.UserProfilePlaylistFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

/**
 * Keeps no state of its own; every callback reads and changes the fragment passed in.
 */
class SearchFragmentSearchAdapterDelegateClosure(internal val fragment: SearchFragment):
        SearchAdapter.SearchResultActionDelegate {

    override fun onUserFollowClicked(position: Int, user: User) {
        // The empty callback means nothing more happens here once the follow update completes; the
        // view model call does all the work.
        fragment.discoverUsersViewModel.updateFollowing(user) {

        }
    }

    override fun onUserClicked(position: Int, user: User, userList: List<User>?) {
        // Pushes the user profile screen. The resultDelegate below runs when that screen reports
        // back, and it reloads the profile so the result row shows the current follow state.
        AppRoutingManager.instance.addFragmentToNavigationStack(
            UserProfileFragment.getInitializationUrl(
                userId = user.id,
                user = user
            ),
            fragmentContainerId = R.id.fragmentContainer,
            slideInOut = Pair(
                Pair(R.anim.slide_left, R.anim.slide_right),
                Pair(R.anim.slide_left, R.anim.slide_right)
            ),
            sharedElements = null,
            resultDelegate = {
                // Reload the profile so the follow state shown in the results stays current
                RESTManager.instance
                    .getUserProfile(user.id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = {
                            it.printStackTrace()
                        },
                        onNext = {
                            it.value?.let {
                                // Copies the reloaded follow flag onto the caller's User object.
                                // The list slot is replaced only when userList really is a
                                // MutableList at runtime; otherwise only this flag copy takes
                                // effect.
                                user.isFollowed = it.isFollowed
                                (userList as? MutableList<User>)?.set(position, it)
                                // Redraws the whole list, because either the flag copy or the
                                // replaced element can change what a row shows.
                                fragment.searchResultsAdapter.notifyDataSetChanged()
                            }
                        }
                    )
                    .addTo(fragment.disposableSubscription)
            }
        )
    }

    override fun onPlaylistClicked(playlist: PlaylistMeta) {
        // Needs an attached context here, unlike the track handler below, which skips the keyboard
        // step when there is no context.
        Utilities.hideKeyboard(fragment.context!!)
        // Starts a new navigation stack for the playlist screen instead of pushing onto the
        // current one.
        AppRoutingManager.instance.createNavigationStack(
            AppRoutingManager.instance.generateMultiPath(
                UserProfilePlaylistFragment.getInitializationUrl(playlist.id)
            ), false
        )
    }

    override fun onTrackResultClicked(provider: MusicProviderInterface, track: Track) {
        // Playback starts first; hiding the keyboard only happens when the fragment still has a
        // context.
        MusicPlayerManager.instance.playTrack(track)
        fragment.context?.let {
            Utilities.hideKeyboard(it)
        }
    }

    override fun onAddToPlaylistClicked(provider: MusicProviderInterface, track: Track) {
        // When targetPlaylistId is set, the track is added directly while the progress dialog is
        // shown. When it is null, the elvis branch at the end opens the playlist picker sheet.
        fragment.targetPlaylistId?.let { targetPlaylistId ->
            fragment.loadingProgressDialog.show()
            // The dialog is dismissed in onNext. Errors go to a separate handler, which is given
            // this delegate.
            fragment.userPlaylistsViewModel.addTrackToPlaylist(targetPlaylistId, track)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = SearchFragmentSearchAdapterDelegateOnAddToPlaylistClickedClosure1x1(this),
                    onNext = {
                        fragment.loadingProgressDialog.dismiss()
                        it?.let {
                            // Unknown and unparsable results share the generic error body. An
                            // existing track gets its own message, and any other result shows no
                            // popup.
                            when(it) {
                                ERROR_UNKNOWN,
                                ERROR_TRACK_UNPARSABLE -> {
                                    PopupDialog.PopupDialogBuilder()
                                        .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_ERROR)
                                        .setTitle(fragment.getString(R.string.popup_title_playlist_add_track_error))
                                        .setBody(fragment.getString(R.string.popup_body_playlist_add_track_error))
                                        .setDismissButton(fragment.getString(R.string.ok), null)
                                        .build(fragment.context!!)
                                        .show()
                                }
                                ERROR_TRACK_EXISTS -> {
                                    PopupDialog.PopupDialogBuilder()
                                        .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_ERROR)
                                        .setTitle(fragment.getString(R.string.popup_title_playlist_add_track_error))
                                        .setBody(fragment.getString(R.string.popup_body_playlist_add_track_exists_error))
                                        .setDismissButton(fragment.getString(R.string.ok), null)
                                        .build(fragment.context!!)
                                        .show()
                                }
                                else -> {}
                            }
                        }
                    }
                )
                .addTo(fragment.disposableSubscription)
        } ?: BottomFragmentSheet.createWithType(
            fragment.context!!,
            BottomFragmentSheet.BottomFragmentContentType.PLAYLIST_ADD,
            track
        )?.show(
            this@SearchFragmentSearchAdapterDelegateClosure.fragment.fragmentManager ?: fragment.childFragmentManager,
            "BOTTOM_FRAGMENT_SHEET_TAG"
        )
    }
}
