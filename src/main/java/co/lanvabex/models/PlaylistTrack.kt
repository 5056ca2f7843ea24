package co.lanvabex.models

import co.lanvabex.managers.DBManager
import java.util.Date
import org.dizitart.no2.IndexType
import org.dizitart.no2.Nitrite
import org.dizitart.no2.objects.Index
import org.dizitart.no2.objects.Indices
import org.dizitart.no2.objects.ObjectRepository
@Indices(
    Index("playlistId", type = IndexType.NonUnique),
    Index("trackId", type = IndexType.NonUnique)
)
data class PlaylistTrack (
    var playlistId: String = "",
    var trackId: String = "",
    var order: Int = 0,

    var timestampUpdated: Date? = null,
    var updatingUserId: String? = null,

    /** run-time object properties **/

    var track: Track? = null, //helper object for quick runtime access
    ): DBManager.DBEntity<PlaylistTrack> {
    //important: always add a default value for the constructor params so dizitart can initialize objects from db

    override fun getIdFields(): ArrayList<String>
        = PlaylistTrack.getIdFields()
    override fun getIdValues(): ArrayList<Any>
        = arrayListOf<Any>(playlistId, trackId)

    override fun getRepository(dbRef: Nitrite): ObjectRepository<PlaylistTrack> {
        return PlaylistTrack.getRepository(dbRef)
    }


    companion object: DBManager.DBEntityCompanion<PlaylistTrack>{
        /** definition is placed in static context **/

        override fun getIdFields(): ArrayList<String> {
            return arrayListOf("playlistId", "trackId")
        }

        override fun getRepository(dbRef: Nitrite): ObjectRepository<PlaylistTrack> {
            return dbRef.getRepository(PlaylistTrack::class.java)
        }

    }

}
