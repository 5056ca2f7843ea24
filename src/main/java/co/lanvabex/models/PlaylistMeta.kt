package co.lanvabex.models

import co.lanvabex.managers.AppManager
import co.lanvabex.managers.DBManager
import java.util.Date
import org.dizitart.no2.Nitrite
import org.dizitart.no2.objects.ObjectRepository
data class PlaylistMeta (
    var id: String = "",
    var title: String = "",

    var timestampCreated: Date? = null,
    var timestampUpdated: Date? = null,

    var privacyMode: Int = 0, //see PlaylistPrivacyModes
    var duration: Long = 0L,
    var trackCovers: List<String>? = null,
    var countTracks: Long = 0L,
    var countFollowers: Long = 0L,

    var isFollowed: Boolean = false,

    var musicProviderId: Int? = null, //see SettingsMusicProviderListPreferenceFragment, refers to the id of the connected provider
    var musicProviderPlaylistId: String? = null, //synced from music provider

    var ownerId: String? = null, //user id that owns this playlist
    var owner: User? = null, //owner user model for quick runtime access, or for provider playlists
    val editorIds: MutableList<String>? = null, //userIds that can edit this playlist

    /** run-time object properties **/

    var isSyncing: Boolean = false,
    ): DBManager.DBEntity<Playlist> {
    //important: always add a default value for the constructor params so dizitart can initialize objects from db

    override fun getIdFields(): ArrayList<String>
        = Playlist.getIdFields()
    override fun getIdValues(): ArrayList<Any>
        = arrayListOf<Any>(id)

    override fun getRepository(dbRef: Nitrite): ObjectRepository<Playlist> {
        return Playlist.getRepository(dbRef)
    }

    companion object: DBManager.DBEntityCompanion<Playlist>{
        /** definition is placed in static context **/

        override fun getIdFields(): ArrayList<String> {
            return arrayListOf("id")
        }

        override fun getRepository(dbRef: Nitrite): ObjectRepository<Playlist> {
            return dbRef.getRepository(Playlist::class.java)
        }

    }

    fun isEditable(): Boolean {
        return ownerId==AppManager.instance.currentUserId || isSocial()
    }

    fun isSocial(): Boolean {
        return (editorIds!=null && (editorIds!!.contains(AppManager.instance.currentUserId ?:""))
                && editorIds!!.size>1)
    }

}
