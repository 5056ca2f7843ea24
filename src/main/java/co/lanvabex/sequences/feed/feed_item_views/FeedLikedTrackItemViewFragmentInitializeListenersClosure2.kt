/*
 * Builds and shows a bottom option sheet for a liked-track feed item when its view is clicked,
 * using the owning fragment's data, view models and dialogs. The sheet gets a track header when
 * the item's generated data is a Track, an add-to-playlist action, a create-playlist action only
 * when the related tracks playlist has tracks, and then the fragment's default share actions. The
 * create action opens an input popup, asks the user playlists view model to create a playlist,
 * then fills it with the related tracks. That subscription is added to the fragment's
 * disposableSubscription.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.view.View
import co.lanvabex.R
import co.lanvabex.global.dialogs.popup.PopupDialog
import co.lanvabex.global.utilities.AnalyticsLogger
import co.lanvabex.global.views.bottom_option_sheet.BottomOptionSheet
import co.lanvabex.models.Track
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

class FeedLikedTrackItemViewFragmentInitializeListenersClosure2(
    internal val fragment: FeedLikedTrackItemViewFragment
) : View.OnClickListener {

    //region View.OnClickListener
    override fun onClick(view: View) {

        val sheet = BottomOptionSheet()
        sheet.setSheetTitle(this.fragment.getString(R.string.feed_item_share_option_title))

        //header
        (this.fragment.data.generatedData as Track?)?.let { track ->

            sheet.setSheetDescription(track.fullTrackName)
            // The header is set only when generatedData is a non-null Track; otherwise the sheet
            // shows just its title.
            sheet.setSheetHeaderImageUrl(track.artworkUrl)
        }

        //available actions
        val title = this.fragment.getString(R.string.feed_item_share_option_add_to_playlist)
        // This action is added on every click, whatever the item's data.
        sheet.addAction(
            title,
            R.drawable.icon_option_add_to_playlist,
            FeedLikedTrackItemViewFragmentInitializeListenersClosure2x2(this)
        )

        //check for related track playlist
        this.fragment.relatedTracksPlaylist?.let { playlist ->

            playlist.playlistTracks?.let {

                // The let already rules out null, so this check only skips an empty track list;
                // with no tracks, no create-playlist action is offered.
                if (!it.isNullOrEmpty()) {

                    val titleRelated = this.fragment.getString(R.string.feed_item_share_option_create_playlist)

                    sheet.addAction(titleRelated, R.drawable.icon_option_generate_playlist) {

                        AnalyticsLogger.instance.logEvent(AnalyticsLogger.AnalyticsEvent.GENERATE_PLAYLIST.addParam("type", "likedTrackRelated"))

                        // The popup's body is prefilled with the related playlist's title, and its
                        // action callback receives the text the user typed.
                        val createPlaylistPopup = PopupDialog.PopupDialogBuilder()
                                .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_QUESTION_POSITIVE)
                                .setCustomButtonLayout(PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_DOUBLE)
                                .setBodyType(PopupDialog.PopupDialogBuilder.PopupDialogBodyType.POPUP_INPUT_BODY)
                                .setTitle(this.fragment.getString(R.string.popup_title_playlist_create))
                                .setBody(this.fragment.relatedTracksPlaylist?.title)
                                .setInputHint(this.fragment.getString(R.string.playlist_name_hint))
                                .setCancelable(true)
                                .setDismissButton(this.fragment.getString(R.string.cancel), null)
                                .setActionButton(this.fragment.getString(R.string.create))
                                { name ->
                                    this.fragment.loadingProgressDialog.show()
                                    // A null or empty input falls back to the untitled string, so
                                    // createPlaylist always gets a name.
                                    val validPlaylistName = if (!name.isNullOrEmpty()) name else this.fragment.getString(R.string.untitled)
                                    // Results are observed on the main thread because onNext
                                    // dismisses the loading dialog. onNext reads
                                    // relatedTracksPlaylist again at emission time; if it is null
                                    // by then, the new playlist stays empty but the dialog is
                                    // still dismissed. mapNotNull drops sorted entries without a
                                    // track, so three entries with one null track add two tracks.
                                    this.fragment.viewModel.userPlaylistsViewModel.createPlaylist(validPlaylistName)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribeBy(
                                                    onError = FeedLikedTrackItemViewFragmentInitializeListenersClosure2x3x1x1(this),
                                                    onNext = { createdPlaylist ->
                                                        this.fragment.relatedTracksPlaylist?.let { playlistToAdd ->

                                                            this.fragment.viewModel.userPlaylistsViewModel.updatePlaylist(
                                                                    createdPlaylist,
                                                                    playlistToAdd.sortedTracks.mapNotNull { it.track }.toMutableList())
                                                        }

                                                        this.fragment.loadingProgressDialog.dismiss()
                                                    })
                                            .addTo(this.fragment.disposableSubscription)
                                }.build(this.fragment.context!!).show()
                    }
                }
            }
        }

        //default actions
        this.fragment.setDefaultBottomSheetShareActions(sheet)
        // Falls back to childFragmentManager when fragmentManager is null.
        sheet.show(this.fragment.fragmentManager ?: this.fragment.childFragmentManager, "BOTTOM_OPTION_SHEET_TAG")
    }
    //endregion
}
