package co.lanvabex.models

import co.lanvabex.managers.DBManager

import java.util.ArrayList

import org.dizitart.no2.IndexType
import org.dizitart.no2.f_2
import org.dizitart.no2.q.d_2
import org.dizitart.no2.q.e_2
import org.dizitart.no2.q.i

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
            return dbRef.a(TrackProvider::class.java)
        }
        override fun getIdFields(): ArrayList<String>  = arrayListOf<String>()
    }
    override fun getIdFields(): ArrayList<String> = Companion.getIdFields()
    override fun getIdValues(): ArrayList<Any> = arrayListOf<Any>()
    override fun getRepository(dbRef: f_2): i<TrackProvider> = Companion.getRepository(dbRef)
}
