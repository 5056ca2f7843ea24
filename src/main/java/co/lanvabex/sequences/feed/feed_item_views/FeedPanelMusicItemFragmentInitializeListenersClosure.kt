/*
 * Builds and shows an option sheet for a music feed panel when its view is clicked. The click
 * handler reads the fragment's current state and adds actions to a BottomOptionSheet. It adds a
 * generate-playlist action only when the related playlist has tracks, and a track header with an
 * add-to-playlist action only when the panel content is a track. It then adds the fragment's
 * default share actions and shows the sheet. Creating a playlist asks for a name, creates the
 * playlist through the view model, then fills it with the related tracks, tying the subscription
 * to the fragment's disposable container.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.view.View
import co.lanvabex.R
import co.lanvabex.global.dialogs.popup.PopupDialog
import co.lanvabex.global.utilities.AnalyticsLogger
import co.lanvabex.global.views.bottom_fragment_sheet.BottomFragmentSheet
import co.lanvabex.global.views.bottom_option_sheet.BottomOptionSheet
import co.lanvabex.models.PanelContentMusic
import co.lanvabex.models.Track
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

/**
 * The fragment's fields are read only inside onClick, so each click uses the playlist and data the
 * fragment holds at that moment.
 */
internal class FeedPanelMusicItemFragmentInitializeListenersClosure(private val fragment: FeedPanelMusicItemFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        val bottomSheet = BottomOptionSheet()
        bottomSheet.sheetTitle = this.fragment.getString(R.string.feed_item_share_option_title)

        val playlist = this.fragment.relatedTracksPlaylist
        val tracks = playlist?.playlistTracks
        // A null playlist, null track list or empty track list means the generate-playlist action
        // is not offered at all.
        if (tracks != null && tracks.isNotEmpty()) {
            bottomSheet.addAction(this.fragment.getString(R.string.feed_item_share_option_create_playlist), R.drawable.icon_option_generate_playlist) {
                // Show create a playlist modal
                AnalyticsLogger.instance.logEvent(AnalyticsLogger.AnalyticsEvent.GENERATE_PLAYLIST.addParam("type", "contentMusicTrackRelated"))

                // The input popup is prefilled with the related playlist's title, and the text the
                // user confirms is passed to the action button's lambda as newPlaylistName.
                PopupDialog.PopupDialogBuilder()
                        .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_QUESTION_POSITIVE)
                        .setCustomButtonLayout(PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_DOUBLE)
                        .setBodyType(PopupDialog.PopupDialogBuilder.PopupDialogBodyType.POPUP_INPUT_BODY)
                        .setTitle(this.fragment.getString(R.string.popup_title_playlist_create))
                        .setBody(this.fragment?.relatedTracksPlaylist?.title)
                        .setInputHint(this.fragment.getString(R.string.playlist_name_hint))
                        .setCancelable(true)
                        .setDismissButton(this.fragment.getString(R.string.cancel), null)
                        .setActionButton(this.fragment.getString(R.string.create)) { newPlaylistName ->
                            this.fragment.loadingProgressDialog.show()

                            // A null or empty name falls back to the untitled string resource, so
                            // the created playlist always has a name.
                            val playlistName = if (newPlaylistName.isNullOrEmpty()) this.fragment.getString(R.string.untitled) else newPlaylistName

                            // Results are observed on the main thread because both callbacks touch
                            // dialogs. On error, the loading dialog is dismissed and an error
                            // popup is shown. On success, relatedTracksPlaylist is read again, and
                            // if it is still set, its sorted entries without a track are dropped
                            // before the new playlist is updated with the rest. The loading dialog
                            // is dismissed either way.
                            this.fragment.viewModel.userPlaylistsViewModel.createPlaylist(playlistName)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeBy(
                                            onError = {
                                                this.fragment.loadingProgressDialog.dismiss()
                                                PopupDialog.PopupDialogBuilder()
                                                        .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_ERROR)
                                                        .setCustomButtonLayout(PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_SINGLE)
                                                        .setTitle(this.fragment.getString(R.string.popup_title_playlist_create_error))
                                                        .setBody(this.fragment.getString(R.string.popup_body_playlist_create_error))
                                                        .setCancelable(true)
                                                        .setDismissButton(this.fragment.getString(R.string.ok), null)
                                                        .build(this.fragment.context!!)
                                                        .show()
                                            },
                                            onNext = { playlist ->
                                                this.fragment.relatedTracksPlaylist?.let { relatedPlaylist ->
                                                    this.fragment.viewModel.userPlaylistsViewModel.updatePlaylist(playlist, relatedPlaylist.sortedTracks.mapNotNull { it.track }.toMutableList())
                                                }
                                                this.fragment.loadingProgressDialog.dismiss()
                                            })
                                            .addTo(this.fragment.disposableSubscription)
                        }
                        .build(this.fragment.context!!)
                        .show()
            }
        }

        // Add the track options when the content is a track
        val data = this.fragment.data.generatedData as PanelContentMusic?
        if (data != null && data.type == PanelContentMusic.ContentMusicType.TRACK.typeName) {
            // Only content whose type name matches TRACK reaches this cast, which expects
            // generatedData to be a Track or null.
            val track = data.generatedData as Track?
            if (track != null) {
                // Add the track info to the top of the card
                bottomSheet.sheetDescription = track.fullTrackName
                // The header shows the track's full name and artwork, so the sheet identifies
                // which track the actions apply to.
                bottomSheet.sheetHeaderImageUrl = track.artworkUrl

                // The add-to-playlist sheet receives the same generatedData object that was
                // checked as a Track above.
                bottomSheet.addAction(this.fragment.getString(R.string.feed_item_share_option_add_to_playlist), R.drawable.icon_option_add_to_playlist) {
                    // Show add to playlist card
                    val bottomFragment = BottomFragmentSheet.createWithType(this.fragment.context!!, BottomFragmentSheet.BottomFragmentContentType.PLAYLIST_ADD, data.generatedData)
                    // When fragmentManager is null, the child fragment manager is used instead.
                    bottomFragment?.show(this.fragment?.fragmentManager ?: this.fragment.childFragmentManager, "BOTTOM_FRAGMENT_SHEET_TAG")
                }
            }
        }

        // The default share actions are added after the optional playlist and track actions.
        this.fragment.setDefaultBottomSheetShareActions(bottomSheet)

        // The sheet is shown with the same manager fallback as the add-to-playlist sheet.
        bottomSheet.show(this.fragment?.fragmentManager ?: this.fragment.childFragmentManager, "BOTTOM_OPTION_SHEET_TAG")
    }
}
