/*
 * Stores the link between a playlist and a user, with an owner flag, in a Nitrite object
 * repository. Both key columns get non-unique indexes, so rows can be looked up by playlist or by
 * user. The instance methods pass through to the companion, so key fields and repository match
 * with or without an instance.
 */
package co.lanvabex.models

import co.lanvabex.managers.DBManager
import java.util.Date
import org.dizitart.no2.IndexType
import org.dizitart.no2.Nitrite
import org.dizitart.no2.objects.Index
import org.dizitart.no2.objects.Indices
import org.dizitart.no2.objects.ObjectRepository

@Indices(Index(value = "playlistId", type = IndexType.NonUnique), Index(value = "userId", type = IndexType.NonUnique))
data class PlaylistUser(var playlistId: String = "",
                        var userId: String = "",
                        var isOwner: Boolean = false,
                        var timestampUpdated: Date? = null,
                        var user: User? = null) : DBManager.DBEntity<PlaylistUser> {

    companion object : DBManager.DBEntityCompanion<PlaylistUser> {
        /**
         * The pair playlistId and userId forms the composite identity of a row.
         */
        override fun getIdFields() = arrayListOf<String>("playlistId", "userId")
        override fun getRepository(dbRef: Nitrite): ObjectRepository<PlaylistUser> = dbRef.getRepository(PlaylistUser::class.java)
    }

    override fun getIdFields() = PlaylistUser.getIdFields()
    /**
     * Values must stay in the same order as the field names returned by getIdFields.
     */
    override fun getIdValues() = arrayListOf<Any>(playlistId, userId)
    override fun getRepository(dbRef: Nitrite) = PlaylistUser.getRepository(dbRef)

}
