/*
 * Describes a playlist kept in a Nitrite object repository and decides whether the current user
 * may edit it. The companion supplies the id field names and the repository. The instance
 * overrides delegate to the companion, so an entity and its class answer the DBManager contracts
 * the same way.
 */
package co.lanvabex.models

import co.lanvabex.managers.AppManager
import co.lanvabex.managers.DBManager
import java.util.Date
import org.dizitart.no2.IndexType
import org.dizitart.no2.Nitrite
import org.dizitart.no2.objects.Index
import org.dizitart.no2.objects.Indices
/**
 * The unique index on id keeps stored playlists distinct by id.
 */
@Indices(Index(type = IndexType.Unique, value = "id"))
data class Playlist(
        var id: String = "",
        var title: String = "",
        var timestampCreated: Date? = null,
        var timestampUpdated: Date? = null,
        var privacyMode: Int = 0,
        var duration: Long = 0,
        var trackCovers: List<String>? = null,
        var countTracks: Long = 0,
        var countFollowers: Long = 0,
        var isFollowed: Boolean = false,
        var musicProviderId: Int? = null,
        var musicProviderPlaylistId: String? = null,
        var playlistTracks: MutableList<PlaylistTrack>? = null,
        var playlistUsers: List<PlaylistUser>? = null,
        var ownerId: String? = null,
        var owner: User? = null,
        val editorIds: List<String>? = null,
        var isSyncing: Boolean = false
) : DBManager.DBEntity<Playlist> {
    /**
     * Helpers
     */
    val sortedTracks: List<PlaylistTrack>
        get() = playlistTracks?.sortedBy { it.order } ?: emptyList()

    /**
     * The owner can always edit. Others can edit only when isSocial holds, which needs the current
     * user in editorIds alongside at least one other editor.
     */
    fun isEditable(): Boolean = this.ownerId == AppManager.instance.currentUserId || this.isSocial()

    /**
     * Social
     */
    fun isSocial(): Boolean = this.editorIds?.let { it.contains(AppManager.instance.currentUserId ?: "") && it.size > 1 } ?: false

    /**
     * Companion
     */
    companion object : DBManager.DBEntityCompanion<Playlist> {
        override fun getIdFields() = arrayListOf<String>("id")
        override fun getRepository(dbRef: Nitrite) = dbRef.getRepository(Playlist::class.java)
    }

    override fun getIdFields() = Playlist.getIdFields()
    /**
     * The values follow getIdFields order, so the id field pairs with the id value.
     */
    override fun getIdValues() = arrayListOf<Any?>(id)
    override fun getRepository(dbRef: Nitrite) = Playlist.getRepository(dbRef)
}
