/*
 * Routes the user-playlists list's callbacks to the fragment, covering tapping, creating, sharing,
 * following, deleting and shuffling playlists. Tapping a playlist checks the view model's add
 * mode, while creating one checks the AtomicReference passed in at construction, so the two
 * decisions can come from different sources. Asynchronous requests show the fragment's loading
 * dialog, observe on the main thread, and add their subscription to the fragment's
 * disposableSubscription. Named closure classes receive this instance to reach the fragment.
 */
package co.lanvabex.sequences.profile.user

import android.view.View
import co.lanvabex.R
import co.lanvabex.global.Globals
import co.lanvabex.global.dialogs.popup.PopupDialog
import co.lanvabex.global.utilities.AnalyticsLogger
import co.lanvabex.global.views.bottom_option_sheet.BottomOptionSheet
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.models.DataShareType
import co.lanvabex.models.PlaylistMeta
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import kotlin.collections.firstOrNull
import java.util.concurrent.atomic.AtomicReference

/**
 * Holds the fragment whose dialogs, view model and managers every callback uses, plus a shared
 * nullable add-mode flag that only createPlaylist reads.
 */
class UserProfilePlaylistsSubFragmentOnViewCreatedClosure2 internal constructor(internal val fragment : UserProfilePlaylistsSubFragment, internal val playlistInAddMode : AtomicReference<Boolean?>) : UserProfilePlaylistsSubFragment.UserPlaylistsAdapter.UserPlaylistAdapterDelegate{

    override fun playlistSelected(playlistMeta: PlaylistMeta, sharedElements: Map<String, Pair<String, View?>>?) {
        val viewModel = this.fragment.viewModel
        // A null add-mode value counts as false, so the tap opens the playlist instead of adding a
        // track.
        if (viewModel.isInAddMode.value ?: false) {
            this.fragment.loadingProgressDialog.show()
            // The loading dialog is shown before subscribing; the onError and onNext closures
            // receive this instance to handle the outcome.
            viewModel.addTrackToPlaylist(playlistMeta.id).observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onError = UserProfilePlaylistsSubFragmentOnViewCreatedPlaylistSelectedClosure2x1(this), onNext = UserProfilePlaylistsSubFragmentOnViewCreatedPlaylistSelectedClosure2x2(this))
                    .addTo(this.fragment.disposableSubscription)
        } else {
            // A missing owner id is passed as an empty string, and the same slide-up/slide-down
            // animation pair is given twice.
            AppRoutingManager.instance.addFragmentToNavigationStack(UserProfilePlaylistFragment.getInitializationUrl(playlistMeta.id, playlistMeta.ownerId ?: "", null), R.id.main_content, Pair(Pair(R.anim.slide_up, R.anim.slide_down), Pair(R.anim.slide_up, R.anim.slide_down)), null, UserProfilePlaylistsSubFragmentOnViewCreatedPlaylistSelectedClosure2x3(this))
        }
    }

    override fun createPlaylist() {
        // Only an explicit true opens the create popup directly; false or null offers import or
        // create in a sheet instead.
        if (playlistInAddMode.get() == true) {
            this.fragment.showCreatePlaylistPopup()
        } else {
            val bottomDialog = BottomOptionSheet()
            bottomDialog.setSheetTitle(fragment.getString(R.string.feed_item_share_option_title))
            // The import action gets a shared object rather than a closure bound to this instance.
            bottomDialog.addAction(fragment.getString(R.string.playlists_option_import), 0, UserProfilePlaylistsSubFragmentOnViewCreatedCreatePlaylistClosure2x1)
            bottomDialog.addAction(fragment.getString(R.string.playlists_option_create_new), 0, UserProfilePlaylistsSubFragmentOnViewCreatedCreatePlaylistClosure2x2(this))
            // Falls back to the child fragment manager when the fragment has no fragmentManager.
            bottomDialog.show(if (fragment.fragmentManager != null) fragment.fragmentManager!! else fragment.childFragmentManager, "BOTTOM_OPTION_SHEET_TAG")
        }
    }

    override fun playlistShareSelected(playlistMeta: PlaylistMeta) {
        // The share event is logged as soon as the sheet is built, whether or not the user then
        // picks an action.
        AnalyticsLogger.instance.logEvent(AnalyticsLogger.AnalyticsEvent.SHARE.addParam("source", "playlists").addParam("type", "playlist"))
        val bottomDialog = BottomOptionSheet()
        bottomDialog.setSheetTitle(fragment.getString(R.string.feed_item_share_option_title))
        bottomDialog.setSheetDescription(playlistMeta.title)
        // Uses the first track cover as the header image, or none when the cover list is null or
        // empty.
        bottomDialog.setSheetHeaderImageUrl(if (playlistMeta.trackCovers != null) playlistMeta.trackCovers!!.firstOrNull() else null)
        bottomDialog.addAction(fragment.getString(R.string.feed_item_share_option_share), R.drawable.icon_option_share, {
            fragment.loadingProgressDialog.show()
            fragment.loadingProgressDialog.setLoaderText(fragment.getString(R.string.feed_item_share_generating_url))

            // The callback dismisses the loader first, then returns quietly on a null result, so a
            // failed URL request only hides the loader.
            AppManager.instance.generateSharingUrl(DataShareType.PLAYLIST, playlistMeta.id, {
                fragment.loadingProgressDialog.dismiss()

                it?:return@generateSharingUrl
                val itemUrl = String.format(Globals.shareItemUrlFormat, it.id)
                AppRoutingManager.instance.showChooserIntent(itemUrl) { _, _ -> }
            })
        })

        // The social-invite action is offered only when the playlist's owner id equals the current
        // user id.
        if (playlistMeta.ownerId == AppManager.instance.currentUserId)
            bottomDialog.addAction(fragment.getString(R.string.feed_item_share_option_social_playlist), R.drawable.icon_option_make_playlist_social, {
                AnalyticsLogger.instance.logEvent(AnalyticsLogger.AnalyticsEvent.INVITE_SOCIAL)
                fragment.loadingProgressDialog.show()
                fragment.loadingProgressDialog.setLoaderText(fragment.getString(R.string.feed_item_share_generating_url))
                AppManager.instance.generateSharingUrl(DataShareType.PLAYLIST_INVITE, playlistMeta.id, {
                    fragment.loadingProgressDialog.dismiss()

                    it?:return@generateSharingUrl
                    val itemUrl = String.format(Globals.shareItemUrlFormat, it.id)
                    AppRoutingManager.instance.showChooserIntent(itemUrl) { _, _ -> }
                })
            })

        // Follow/unfollow is offered only to users who neither own nor edit the playlist; a null
        // editor list counts as empty and a null current user id is compared as an empty string.
        if (playlistMeta.ownerId != AppManager.instance.currentUserId && !(playlistMeta.editorIds ?: ArrayList()).contains(AppManager.instance.currentUserId ?: "")) {
            val playlistFollowActionTitle = if (playlistMeta.isFollowed) R.string.unfollow else R.string.get
            val followIcon = if (playlistMeta.isFollowed) R.drawable.icon_option_unfollow_playlist else R.drawable.icon_option_follow_playlist
            bottomDialog.addAction(fragment.getString(playlistFollowActionTitle), followIcon, {
                fragment.loadingProgressDialog.show()
                // The target state is captured before the request so the result handler applies
                // the toggled value, not the one read later.
                val follow = !playlistMeta.isFollowed
                fragment.viewModel.setPlaylistFollowed(playlistMeta.id, follow).observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(onError = {
                            it.printStackTrace()
                            fragment.loadingProgressDialog.dismiss()
                        }, onNext = { followed ->
                            fragment.loadingProgressDialog.dismiss()

                            if (followed) {
                                // Local state changes only when the request reports success; for
                                // example, 10 followers with follow true becomes 11 and isFollowed
                                // true, and unfollowing turns 11 back into 10.
                                playlistMeta.countFollowers += if (follow) 1 else -1
                                playlistMeta.isFollowed = follow

                                // Without a user id in the view model, the list is not reloaded
                                // but the local changes made above remain.
                                val currentUserId = fragment.viewModel.userId.value ?: return@subscribeBy
                                fragment.viewModel.reloadPlaylistsForUser(currentUserId)
                            }
                        })
                        .addTo(fragment.disposableSubscription)
            })
        }
        // Uses the same manager fallback as createPlaylist.
        bottomDialog.show(if (fragment.fragmentManager != null) fragment.fragmentManager!! else fragment.childFragmentManager, "BOTTOM_OPTION_SHEET_TAG")
    }

    override fun playlistDeleted(playlistMeta: PlaylistMeta) {
        // Asks for confirmation first; Cancel only dismisses, and Delete hands this instance and
        // the playlist to the deletion closure.
        PopupDialog.PopupDialogBuilder()
                .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_QUESTION_POSITIVE)
                .setCustomButtonLayout(PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_DOUBLE)
                .setBodyType(PopupDialog.PopupDialogBuilder.PopupDialogBodyType.POPUP_TEXT_BODY)
                .setTitle(fragment.getString(R.string.popup_title_playlist_delete_confirmation))
                .setBody(fragment.getString(R.string.popup_body_playlist_delete_confirmation))
                .setCancelable(true)
                .setDismissButton(fragment.getString(R.string.cancel), null)
                .setActionButton(fragment.getString(R.string.delete), UserProfilePlaylistsSubFragmentOnViewCreatedPlaylistDeletedClosure2x1(this, playlistMeta))
		.build(fragment.context!!).show()
    }

    override fun shuffleAllPlaylists() {
        // Passes the request straight to the view model with no dialog or local state change.
        fragment.viewModel.shuffleAllPlaylists()
    }

}

// The adapter delegate's callback closures (…OnViewCreatedPlaylistSelected/PlaylistDeleted/CreatePlaylistClosure2x*) receive it under this name
typealias ViewCreatedHandler = UserProfilePlaylistsSubFragmentOnViewCreatedClosure2
