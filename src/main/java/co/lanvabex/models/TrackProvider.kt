package co.lanvabex.models

import co.lanvabex.managers.DBManager

import java.util.ArrayList

import org.dizitart.no2.IndexType
import org.dizitart.no2.Nitrite as f_2
import org.dizitart.no2.objects.Index as d_2
import org.dizitart.no2.objects.Indices as e_2
import org.dizitart.no2.objects.ObjectRepository as i

@e_2(
    d_2(value = "trackId", type = IndexType.NonUnique),
    d_2(value = "providerId", type = IndexType.NonUnique)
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
        override fun getRepository(dbRef: f_2): i<TrackProvider> {
            return dbRef.getRepository(TrackProvider::class.java)
        }
        override fun getIdFields(): ArrayList<String>  = arrayListOf<String>("trackId", "providerId")
    }
    override fun getIdFields(): ArrayList<String> = Companion.getIdFields()
    override fun getIdValues(): ArrayList<Any> = arrayListOf<Any>(trackId, providerId)
    override fun getRepository(dbRef: f_2): i<TrackProvider> = Companion.getRepository(dbRef)
}
