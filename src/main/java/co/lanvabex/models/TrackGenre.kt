/*
 * Stores a genre record with a play counter in a Nitrite repository that has a unique id index.
 * The companion holds the id field list and repository lookup for use without an instance, and the
 * instance overrides forward to it.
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
data class TrackGenre (
    var id: String = "",
    var name: String = "",

    // Stats
    var countPlays: Long = 0
): DBManager.DBEntity<TrackGenre> {

    companion object: DBManager.DBEntityCompanion<TrackGenre> {
        override fun getIdFields(): ArrayList<String>
                = arrayListOf("id")

        /**
         * Nitrite returns the repository for this class's documents and creates it the first time
         * it is used.
         */
        override fun getRepository(dbRef: Nitrite): ObjectRepository<TrackGenre> {
            return dbRef.getRepository<TrackGenre>(TrackGenre::class.java)
        }
    }

    override fun getIdFields(): ArrayList<String>
            = TrackGenre.getIdFields()

    override fun getIdValues(): ArrayList<Any>
            = arrayListOf(id)

    override fun getRepository(dbRef: Nitrite): ObjectRepository<TrackGenre>
            = TrackGenre.getRepository(dbRef)

}
