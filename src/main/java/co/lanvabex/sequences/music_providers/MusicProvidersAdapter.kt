package co.lanvabex.sequences.music_providers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import co.lanvabex.R
import co.lanvabex.managers.music.MusicProvidersManager

/**
 * Lists the premium music providers as logo rows, in the order the manager returns them. A row is
 * marked selected and shows its playlists button only while its provider is authenticated; taps on
 * the row or on the button go to the delegate with the provider type. providerTypes is a getter,
 * so getItemCount and onBindViewHolder each ask the manager again, and rows follow a changed
 * provider list only after the adapter is notified.
 */
class MusicProvidersAdapter(private val context: Context, private val delegate: MusicProviderSelectionDelegate) : RecyclerView.Adapter<MusicProvidersAdapter.MusicProviderViewHolder>() {

    interface MusicProviderSelectionDelegate {
        fun musicProviderSelected(type: MusicProvidersManager.MusicProviderType)
        fun musicProviderPlaylistsClicked(type: MusicProvidersManager.MusicProviderType)
    }

    // The providers a user can log in to
    private val providerTypes: List<MusicProvidersManager.MusicProviderType>
        get() = MusicProvidersManager.instance.getAvailablePremiumMusicProvidersSorted().map { it.type }

    inner class MusicProviderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val providerImage: ImageView = view.findViewById(R.id.providerImage)
        private val providerPlaylists: View = view.findViewById(R.id.providerPlaylists)

        fun bind(type: MusicProvidersManager.MusicProviderType) {
            // Read at bind time, so a login change shows only after the row is rebound. A type for
            // which the manager returns no provider counts as not authenticated.
            val isAuthenticated = MusicProvidersManager.instance.getProviderByType(type, true)?.isAuthenticated() == true

            providerImage.setImageResource(type.imageResourceId)
            itemView.isSelected = isAuthenticated
            providerPlaylists.visibility = if (isAuthenticated) View.VISIBLE else View.GONE

            // Listeners are set again on every bind so that a recycled row reports the type it now
            // shows.
            itemView.setOnClickListener {
                delegate.musicProviderSelected(type)
            }
            providerPlaylists.setOnClickListener {
                delegate.musicProviderPlaylistsClicked(type)
            }
        }
    }

    override fun getItemCount(): Int {
        return providerTypes.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicProviderViewHolder {
        return MusicProviderViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_music_providers_item, parent, false))
    }

    override fun onBindViewHolder(holder: MusicProviderViewHolder, position: Int) {
        holder.bind(providerTypes[position])
    }
}
