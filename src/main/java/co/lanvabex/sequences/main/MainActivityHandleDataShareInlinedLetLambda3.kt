/*
 * Fetches the tracks of a past live session and opens them as a temporary playlist in the profile
 * tab, without saving it. invoke shows the activity's loading dialog and requests the session's
 * tracks from RESTManager. On the main thread it builds a Playlist whose id is a random UUID and
 * wraps each track in a PlaylistTrack. It then pushes a UserProfilePlaylistFragment built from
 * that object onto the navigation stack. The subscription is added to the activity's
 * disposableSubscription.
 */
package co.lanvabex.sequences.main

import co.lanvabex.R
import co.lanvabex.global.views.bottom_option_sheet.BottomOptionSheet
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.LiveSessionHistory
import co.lanvabex.models.Playlist
import co.lanvabex.models.PlaylistTrack
import co.lanvabex.sequences.profile.user.UserProfilePlaylistFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.util.UUID
import kotlin.Pair

/**
 * The bottomSheetOptions parameter is stored, but no code in the class reads it.
 */
internal class MainActivityHandleDataShareInlinedLetLambda3(
    private val session: LiveSessionHistory,
    private val activity: MainActivity,
    private val bottomSheetOptions: BottomOptionSheet
) : (() -> Unit) {
    override fun invoke() {
        // The dialog shown here is closed by whichever handler runs, either onNext or onError.
        activity.loadingProgressDialog.show()
        // In onNext, duration is the sum of each track's averageDuration, and countTracks is the
        // full track count. The covers are cut to the first five artwork URLs, so 8 tracks give
        // covers 0 to 4 but countTracks 8. Each PlaylistTrack takes the temporary playlist id and
        // its list index as position. The title falls back to an empty username when session.user
        // is null.
        RESTManager.instance.liveSessionHistoryGetTracks(session.id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onNext = { sessionTracksArr ->
                    activity.loadingProgressDialog.dismiss()

                    //  build a temporary playlist out of the session's tracks
                    val trackPlaylist = Playlist(
                        UUID.randomUUID().toString(),
                        String.format(activity.getString(R.string.player_session_history_sheet_title), session.user?.username ?: ""),
                        duration = sessionTracksArr.map { it.averageDuration }.sum(),
                        trackCovers = sessionTracksArr.map { it.artworkUrl }.toMutableList(),
                        countTracks = sessionTracksArr.size.toLong()
                    )

                    //  limit covers to 5 elems max
                    if(trackPlaylist.trackCovers?.size ?: 0 > 5)
                        trackPlaylist.trackCovers = trackPlaylist.trackCovers?.subList(0, 5)

                    trackPlaylist.playlistTracks = sessionTracksArr.mapIndexed { index, elem -> PlaylistTrack(trackPlaylist.id, elem.id, index, track = elem) }.toMutableList()
                    AppRoutingManager.instance.addFragmentToNavigationStack(
                        UserProfilePlaylistFragment.getInitializationUrl(trackPlaylist),
                        R.id.bottom_nav_profile,
                        Pair(R.anim.scale_in to 0, null),
                        null
                    )
                },
                onError = {
                    it.printStackTrace()
                    activity.loadingProgressDialog.dismiss()
                }
            ).addTo(activity.disposableSubscription)
    }
}
