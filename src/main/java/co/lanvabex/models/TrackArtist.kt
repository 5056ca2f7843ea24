/*
 * Stores an artist record with a play counter in Nitrite, keyed by a unique id index. The instance
 * methods forward to the companion, so the id field list and repository lookup are defined in one
 * place.
 */
package co.lanvabex.models

import co.lanvabex.managers.DBManager

import org.dizitart.no2.IndexType
import org.dizitart.no2.Nitrite
import org.dizitart.no2.objects.Index
import org.dizitart.no2.objects.Indices
import org.dizitart.no2.objects.ObjectRepository

@Indices(
    Index(value = "id", type = IndexType.Unique)
)
data class TrackArtist (
    var id: String = "",
    var name: String = "",

    // Stats
    var countPlays: Long = 0
): DBManager.DBEntity<TrackArtist> {

    companion object: DBManager.DBEntityCompanion<TrackArtist> {
        override fun getIdFields(): ArrayList<String>
                = arrayListOf("id")

        override fun getRepository(dbRef: Nitrite): ObjectRepository<TrackArtist> {
            return dbRef.getRepository<TrackArtist>(TrackArtist::class.java)
        }
    }

    override fun getIdFields(): ArrayList<String>
            = TrackArtist.getIdFields()

    /**
     * Values come in the same order as the names from getIdFields, with one id value for each
     * field.
     */
    override fun getIdValues(): ArrayList<Any>
            = arrayListOf(id)

    override fun getRepository(dbRef: Nitrite): ObjectRepository<TrackArtist>
            = TrackArtist.getRepository(dbRef)

}
