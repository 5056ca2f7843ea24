/*
 * Holds a user's account details, social counters and profile, and lets the DBManager layer store
 * it in a Nitrite object repository keyed by id alone. The companion returns the repository and
 * the identity field list without an instance, and the instance overrides forward to it.
 */
package co.lanvabex.models

import co.lanvabex.managers.DBManager

import java.util.ArrayList
import java.util.Date
import java.util.Random

import org.dizitart.no2.IndexType
import org.dizitart.no2.Nitrite
import org.dizitart.no2.objects.Index
import org.dizitart.no2.objects.Indices
import org.dizitart.no2.objects.ObjectRepository
/**
 * Only id is unique in the store, so several users may share one phone value.
 */
@Indices(
    Index(value = "id", type = IndexType.Unique),
    Index(value = "phone", type = IndexType.NonUnique))
data class User(
    val id: String = "",
    val phone: String? = null,
    var email: String? = null,
    var username: String? = null,
    val timestampLastLogin: Date? = null,
    val timestampLastUpdate: Date? = null,
    val isSuper: Boolean = false,
    val isPromoted: Boolean = false,
    val isOfficial: Boolean = false,
    val isTopUser: Boolean = false,
    var match: Int = 0,
    var countFans: Long = 0,
    var countFollowing: Long = 0,
    var countPosts: Long = 0,
    var countPlaylists: Long = 0,
    var isFollowed: Boolean = false,
    var deviceToken: String? = null,
    var profile: UserProfile? = null,
    var generatedUUID: Long = Random().nextLong()
): DBManager.DBEntity<User> {
    companion object: DBManager.DBEntityCompanion<User> {
        override fun getRepository(dbRef: Nitrite): ObjectRepository<User> {
            return dbRef.getRepository(User::class.java)
        }
        override fun getIdFields(): ArrayList<String>  = arrayListOf<String>("id")
    }
    override fun getIdFields(): ArrayList<String> = Companion.getIdFields()
    /**
     * A single value, matching the one id field named by getIdFields.
     */
    override fun getIdValues(): ArrayList<Any> = arrayListOf<Any>(id)
    override fun getRepository(dbRef: Nitrite): ObjectRepository<User> = Companion.getRepository(dbRef)
}
