/*
 * Click listener that finds the clicked row's PlaylistMeta and passes it, with a null second
 * argument, to the delegate's playlistSelected.
 */
package co.lanvabex.sequences.profile.user

import android.view.View
import co.lanvabex.models.PlaylistMeta

internal class UserProfilePlaylistsSubFragmentUserPlaylistsAdapterPlaylistViewHolderClosure(private val holder: UserProfilePlaylistsSubFragment.UserPlaylistsAdapter.PlaylistViewHolder)
    : View.OnClickListener {

    override fun onClick(v: View?) {
        // Subtracts one while data is loading, then the data offset. For example, position 5 while
        // loading with an offset of 2 gives index 2.
        holder.adapter.delegate?.playlistSelected(holder.adapter.data[(holder.layoutPosition - if (holder.adapter.isLoadingData) 1 else 0) - holder.adapter.getDataOffset()] as PlaylistMeta, null)
    }
}
