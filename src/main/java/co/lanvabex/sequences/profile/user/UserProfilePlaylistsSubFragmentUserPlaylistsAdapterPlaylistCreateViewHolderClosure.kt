/*
 * Click listener for the create row. A click asks the adapter's delegate to create a playlist and
 * does nothing while no delegate is set.
 */
package co.lanvabex.sequences.profile.user

import android.view.View

internal class UserProfilePlaylistsSubFragmentUserPlaylistsAdapterPlaylistCreateViewHolderClosure(private val holder: UserProfilePlaylistsSubFragment.UserPlaylistsAdapter.PlaylistCreateViewHolder)
    : View.OnClickListener {

    override fun onClick(v: View?) {
        holder.adapter.delegate?.createPlaylist()
    }
}
