/*
 * Asks the user for a name and saves a past live session's tracks as a new playlist. The typed
 * name goes to userPlaylistsViewModel.createPlaylist. Only after that emits the created playlist
 * are the session's tracks fetched from RESTManager and passed to updatePlaylist together with it.
 * The navigation stack is then rebuilt as profile, then playlists, then the new playlist's id. The
 * steps are nested in this order because the tracks need the playlist returned by the server. Both
 * subscriptions observe on the main thread and are added to activity.disposableSubscription.
 */
package co.lanvabex.sequences.main

import co.lanvabex.R
import co.lanvabex.global.dialogs.popup.PopupDialog
import co.lanvabex.global.utilities.AnalyticsLogger
import co.lanvabex.global.views.bottom_option_sheet.BottomOptionSheet
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.LiveSessionHistory
import co.lanvabex.sequences.profile.user.UserProfileFragment
import co.lanvabex.sequences.profile.user.UserProfilePlaylistFragment
import co.lanvabex.sequences.profile.user.UserProfilePlaylistsFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

internal class MainActivityHandleDataShareInlinedLetLambda4(
    private val session: LiveSessionHistory,
    private val activity: MainActivity,
    private val bottomSheetOptions: BottomOptionSheet
) : (() -> Unit) {
    override fun invoke() {
        // The event is logged as soon as the action is invoked, before the popup is confirmed, so
        // a cancelled popup is still counted.
        AnalyticsLogger.instance.logEvent(
            AnalyticsLogger.AnalyticsEvent.GENERATE_PLAYLIST.addParam("type", "liveHistory")
        )

        // The popup has two buttons and a text input. Cancel passes no action, and the create
        // lambda receives the typed text. The loading dialog shown there is dismissed when
        // creation fails, or when the track fetch succeeds or fails.
        PopupDialog.PopupDialogBuilder()
            .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_QUESTION_POSITIVE)
            .setCustomButtonLayout(PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_DOUBLE)
            .setBodyType(PopupDialog.PopupDialogBuilder.PopupDialogBodyType.POPUP_INPUT_BODY)
            .setInputHint(activity.getString(R.string.playlist_name_hint))
            .setTitle(activity.getString(R.string.popup_title_playlist_create))
            .setCancelable(true)
            .setDismissButton(activity.getString(R.string.cancel), null)
            .setActionButton(activity.getString(R.string.create)) { title ->
                activity.loadingProgressDialog.show()
                // Both null and "" fall back to the untitled string. Whitespace such as "  " is
                // not empty, so it is kept as the title.
                val playlistTitle = if (title.isNullOrEmpty())
                    activity.getString(R.string.untitled)
                else
                    title

                //  create playlist to wait for id return
                activity.userPlaylistsViewModel.createPlaylist(playlistTitle)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = {
                            activity.loadingProgressDialog.dismiss()

                            PopupDialog.PopupDialogBuilder()
                                .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_ERROR)
                                .setCustomButtonLayout(PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_SINGLE)
                                .setTitle(activity.getString(R.string.popup_title_playlist_create_error))
                                .setBody(activity.getString(R.string.popup_body_playlist_create_error))
                                .setCancelable(true)
                                .setDismissButton(activity.getString(R.string.ok), null)
                                .build(activity)
                                .show()
                        },
                        onNext = { playlist ->
                            //  async add tracks to playlists and close progress dialog
                            RESTManager.instance.liveSessionHistoryGetTracks(session.id)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeBy(
                                    onNext = { sessionTracksArr ->
                                        activity.userPlaylistsViewModel.updatePlaylist(playlist, sessionTracksArr)
                                        activity.loadingProgressDialog.dismiss()
                                        AppRoutingManager.instance.createNavigationStack(AppRoutingManager.instance.generateMultiPath(
                                            UserProfileFragment.getInitializationUrl(null),
                                            UserProfilePlaylistsFragment.getInitializationUrl(),
                                            UserProfilePlaylistFragment.getInitializationUrl(playlist.id)
                                        ), false)
                                    },
                                    onError = {
                                        it.printStackTrace()
                                        activity.loadingProgressDialog.dismiss()
                                    }
                                ).addTo(activity.disposableSubscription)
                        }
                    ).addTo(activity.disposableSubscription)
            }
            .build(activity)
            .show()
    }
}
