/*
 * Click listener for the actions row. A click asks the adapter's delegate to shuffle all playlists
 * and does nothing while no delegate is set.
 */
package co.lanvabex.sequences.profile.user

import android.view.View

internal class UserProfilePlaylistsSubFragmentUserPlaylistsAdapterPlaylistActionsViewHolderClosure(private val holder: UserProfilePlaylistsSubFragment.UserPlaylistsAdapter.PlaylistActionsViewHolder)
    : View.OnClickListener {

    override fun onClick(v: View?) {
        holder.adapter.delegate?.shuffleAllPlaylists()
    }
}
