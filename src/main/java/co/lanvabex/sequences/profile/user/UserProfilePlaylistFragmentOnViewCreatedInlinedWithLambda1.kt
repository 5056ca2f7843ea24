/*
 * Delegate that turns the playlist track adapter's callbacks into fragment actions.
 * Add-to-playlist opens a bottom sheet for the track. Add-track pushes the search screen for this
 * playlist. Deletions and reorderings go straight to the fragment's view model.
 */
package co.lanvabex.sequences.profile.user

import android.view.View
import androidx.fragment.app.DialogFragment
import co.lanvabex.R
import co.lanvabex.global.views.bottom_fragment_sheet.BottomFragmentSheet
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.models.Playlist
import co.lanvabex.models.PlaylistTrack
import co.lanvabex.models.Track
import co.lanvabex.sequences.search.SearchFragment

class UserProfilePlaylistFragmentOnViewCreatedInlinedWithLambda1(private val view: View, private val fragment: UserProfilePlaylistFragment) : UserPlaylistTracksAdapter.PlaylistTracksAdapterDelegate {

    override fun playlistAddToPlaylistClicked(playlist: Playlist, track: Track) {
        // createWithType may return null, and then nothing is shown; view.context!! throws if the
        // view has no context.
        val dialog: DialogFragment? = BottomFragmentSheet.createWithType(view.context!!,
                BottomFragmentSheet.BottomFragmentContentType.PLAYLIST_ADD,
                track)
        // The child fragment manager is used when the fragment has no fragmentManager.
        dialog?.show(fragment.fragmentManager ?: fragment.childFragmentManager,
                "BOTTOM_FRAGMENT_SHEET_TAG")
    }

    override fun playlistTrackAddClicked(playlist: Playlist) {
        // The search screen is built from the playlist id and pushed into rootLayoutNavContainer,
        // using the same slide pair for both animation slots.
        AppRoutingManager.instance.addFragmentToNavigationStack(
                SearchFragment.getInitializationUrl(playlist.id),
                R.id.rootLayoutNavContainer,
                Pair(Pair(R.anim.slide_left, R.anim.slide_right),
                        Pair(R.anim.slide_left, R.anim.slide_right)),
                null) {
            // Reload the playlist once the search screen is closed
            fragment.playlistId?.let { playlistId -> fragment.viewModel.loadPlaylistWithId(playlistId) }
        }
    }

    override fun playlistTrackDeleted(playlist: Playlist, track: PlaylistTrack) {
        // The playlist and track are passed through unchanged; deletion is handled in the view
        // model.
        fragment.viewModel.deletePlaylistTrack(playlist, track)
    }

    override fun playlistTrackOrderChanged(playlist: Playlist, tracks: List<PlaylistTrack>) {
        // The list is forwarded in the order the adapter supplies it.
        fragment.viewModel.switchPlaylistTracks(playlist = playlist, tracks = tracks)
    }
}
