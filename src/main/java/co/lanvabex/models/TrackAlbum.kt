/*
 * Stores an album record in a Nitrite object repository, keyed by a unique index on id. The
 * companion supplies the id field names and the repository, so callers can use them without an
 * instance. The instance overrides delegate to the companion, which keeps both in step.
 */
package co.lanvabex.models

import co.lanvabex.managers.DBManager

import org.dizitart.no2.IndexType
import org.dizitart.no2.Nitrite
import org.dizitart.no2.objects.Index
import org.dizitart.no2.objects.Indices
import org.dizitart.no2.objects.ObjectRepository

/**
 * With a unique index, Nitrite rejects storing a second album with the same id.
 */
@Indices(
    Index(value = "id", type = IndexType.Unique)
)
data class TrackAlbum (
    var id: String = "",
    var name: String = "",
    var artistId: String = "",
    var coverUrl: String = "",

    // Stats
    var countPlays: Long = 0
): DBManager.DBEntity<TrackAlbum> {

    companion object: DBManager.DBEntityCompanion<TrackAlbum> {
        override fun getIdFields(): ArrayList<String>
                = arrayListOf("id")

        override fun getRepository(dbRef: Nitrite): ObjectRepository<TrackAlbum> {
            return dbRef.getRepository<TrackAlbum>(TrackAlbum::class.java)
        }
    }

    override fun getIdFields(): ArrayList<String>
            = TrackAlbum.getIdFields()

    override fun getIdValues(): ArrayList<Any>
            = arrayListOf(id)

    override fun getRepository(dbRef: Nitrite): ObjectRepository<TrackAlbum>
            = TrackAlbum.getRepository(dbRef)

}
