/*
 * Wraps one Nitrite database file in the app's files directory behind synchronized methods.
 * initialize must run first; until then every access throws AssertionError. Writes go through
 * DBEntity, whose id fields and values become an equality filter for an upsert, and each write is
 * committed at once. Queries take field-value pairs that are combined the same way.
 */
package co.lanvabex.managers

import android.content.Context
import org.dizitart.no2.Nitrite
import org.dizitart.no2.objects.ObjectFilter
import org.dizitart.no2.objects.ObjectRepository
import org.dizitart.no2.objects.filters.ObjectFilters
import java.io.File

/**
 * The local document store (Nitrite): the current user and the playlists the user owns, follows or synced.
 * Every stored model names the fields that identify it, so a document is inserted or replaced by those fields.
 * Nitrite creates a repository on its first use and isn't safe when two threads do that at once: access is serialized.
 */
class DBManager {

    /**
     * getIdFields and getIdValues are zipped pairwise, so the lists must line up; extra entries in
     * the longer one are ignored.
     */
    interface DBEntity<T> {
        fun getIdFields(): ArrayList<String>
        fun getIdValues(): ArrayList<out Any?>
        fun getRepository(dbRef: Nitrite): ObjectRepository<T>
    }

    interface DBEntityCompanion<T> {
        fun getIdFields(): ArrayList<String>
        fun getRepository(dbRef: Nitrite): ObjectRepository<T>
    }

    companion object {
        private const val DB_FILE_NAME = "mugo.db"

        val instance: DBManager by lazy {
            DBManager()
        }
    }

    private var database: Nitrite? = null

    /**
     * PublishedApi lets the public inline reified functions reach this property.
     */
    @PublishedApi
    internal val dbRef: Nitrite
        get() = database ?: throw AssertionError("you need to initialize DBManager with context first")

    @Synchronized
    fun initialize(context: Context) {
        // An open database is kept; a closed or never opened one is opened.
        if (database?.isClosed == false) return

        database = Nitrite.builder()
            .filePath(File(context.filesDir, DB_FILE_NAME))
            .openOrCreate()
    }

    // Insert or replace

    fun <T : DBEntity<*>> insertOrUpdateDocument(vararg documents: T?) {
        documents.forEach { document ->
            if (document != null) insertOrUpdate(document)
        }
    }

    /**
     * JvmName avoids a JVM signature clash with the vararg overload, which also compiles to an
     * array parameter.
     */
    @JvmName("insertOrUpdateDocumentArray")
    fun <T : DBEntity<*>> insertOrUpdateDocument(documents: Array<out T?>) {
        insertOrUpdateDocument(*documents)
    }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    private fun insertOrUpdate(document: DBEntity<*>) {
        val repository = document.getRepository(dbRef) as ObjectRepository<Any>
        val filter = filterFor(document.getIdFields().zip(document.getIdValues()))

        if (filter != null) {
            // Upsert: matching documents are replaced, and a new one is inserted when none
            // matches. For example, id fields ["id"] with values ["42"] give eq("id", "42").
            repository.update(filter, document, true)
        } else {
            // Without id fields, every call inserts another copy.
            repository.insert(document)
        }
        dbRef.commit()
    }

    // Queries

    inline fun <reified T : Any> find(vararg filters: Pair<String, Any?>): List<T> {
        return find(T::class.java, *filters)
    }

    inline fun <reified T : Any, reified P : Any> find(): List<P> {
        // Returns every document of T, projected into P.
        return dbRef.getRepository(T::class.java).find().project(P::class.java).toList()
    }

    @PublishedApi
    @Synchronized
    internal fun <T : Any> find(type: Class<T>, vararg filters: Pair<String, Any?>): List<T> {
        val repository = dbRef.getRepository(type)
        val filter = filterFor(filters.toList())
        return (if (filter != null) repository.find(filter) else repository.find()).toList()
    }

    inline fun <reified T : Any> firstOrDefault(vararg filters: Pair<String, Any?>): T? {
        return firstOrDefault(T::class.java, *filters)
    }

    @Synchronized
    fun <T : Any> firstOrDefault(type: Class<T>, vararg filters: Pair<String, Any?>): T? {
        val repository = dbRef.getRepository(type)
        val filter = filterFor(filters.toList())
        return (if (filter != null) repository.find(filter) else repository.find()).firstOrDefault()
    }

    // Removal

    @Synchronized
    fun <T : Any> removeDocuments(type: Class<T>, filter: ObjectFilter) {
        dbRef.getRepository(type).remove(filter)
        dbRef.commit()
    }

    @Synchronized
    fun clear() {
        // Each listed repository name is loaded as a class and its repository is emptied; the
        // repositories themselves stay.
        dbRef.listRepositories().forEach { dbRef.getRepository(Class.forName(it)).remove(ObjectFilters.ALL) }
        dbRef.commit()
    }

    private fun filterFor(fields: List<Pair<String, Any?>>): ObjectFilter? {
        // No pairs give null, and callers then query everything. One pair gives its eq filter, and
        // several give an AND of all of them.
        val filters = fields.map { (field, value) -> ObjectFilters.eq(field, value) }
        return when (filters.size) {
            0 -> null
            1 -> filters.first()
            else -> ObjectFilters.and(*filters.toTypedArray())
        }
    }
}
