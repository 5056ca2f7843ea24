/*
 * Describes a user profile stored in a Nitrite object repository, with a unique index on id. The
 * companion gives the id field names and the repository without needing an instance, and the
 * instance overrides delegate to it so both routes return the same answers.
 */
package co.lanvabex.models

import co.lanvabex.managers.DBManager
import java.util.Date
import org.dizitart.no2.IndexType
import org.dizitart.no2.Nitrite
import org.dizitart.no2.objects.Index
import org.dizitart.no2.objects.Indices
import org.dizitart.no2.objects.ObjectRepository
/**
 * Nitrite rejects storing a second profile whose id is already present.
 */
@Indices(
        Index(type = IndexType.Unique, value = "id")
)
data class UserProfile (
        val id: String = "",                // User ID
        var firstName: String = "",
        var lastName: String = "",
        var urlAvatarImage: String? = null,
        var metaGender: String? = null,
        var metaStatus: String? = null,
        var metaBio: String? = null,
        var metaSocialInstagram: String? = null,
        var privacyMode: Int = 0,
        var timestampLastUpdate: Date? = null
    ): DBManager.DBEntity<UserProfile> {

    companion object: DBManager.DBEntityCompanion<UserProfile> {

        override fun getIdFields(): ArrayList<String> {
            return arrayListOf("id")
        }

        override fun getRepository(dbRef: Nitrite): ObjectRepository<UserProfile> {
            return dbRef.getRepository(UserProfile::class.java)
        }
    }

    override fun getIdFields(): ArrayList<String> {
        return Companion.getIdFields()
    }

    /**
     * Values must line up by position with getIdFields, one value for each listed field.
     */
    override fun getIdValues(): ArrayList<Any> {
        return arrayListOf(id)
    }

    override fun getRepository(dbRef: Nitrite): ObjectRepository<UserProfile> {
        return Companion.getRepository(dbRef)
    }
}
