/*
 * Describes one provider's playback entry for a track and lets the DBManager layer store it in a
 * Nitrite object repository. The companion supplies the repository and the identity field names
 * without needing an instance, and the instance overrides forward to it, adding the matching
 * identity values.
 */
package co.lanvabex.models

import co.lanvabex.managers.DBManager

import java.util.ArrayList

import org.dizitart.no2.IndexType
import org.dizitart.no2.Nitrite
import org.dizitart.no2.objects.Index
import org.dizitart.no2.objects.Indices
import org.dizitart.no2.objects.ObjectRepository
/**
 * Each field is indexed separately and non-uniquely, so the store does not block two records with
 * the same trackId and providerId pair.
 */
@Indices(
    Index(value = "trackId", type = IndexType.NonUnique),
    Index(value = "providerId", type = IndexType.NonUnique)
)
data class TrackProvider(
    var trackId: String = "",
    var providerId: Int = -1,
    var internalId: String = "",
    var playUrl: String = "",
    var duration: Long = 0,
    var regionCode: String? = null
): DBManager.DBEntity<TrackProvider> {
    companion object: DBManager.DBEntityCompanion<TrackProvider> {
        override fun getRepository(dbRef: Nitrite): ObjectRepository<TrackProvider> {
            return dbRef.getRepository(TrackProvider::class.java)
        }
        override fun getIdFields(): ArrayList<String>  = arrayListOf<String>("trackId", "providerId")
    }
    override fun getIdFields(): ArrayList<String> = Companion.getIdFields()
    /**
     * Values come in the same order as getIdFields: trackId, then providerId.
     */
    override fun getIdValues(): ArrayList<Any> = arrayListOf<Any>(trackId, providerId)
    override fun getRepository(dbRef: Nitrite): ObjectRepository<TrackProvider> = Companion.getRepository(dbRef)
}
