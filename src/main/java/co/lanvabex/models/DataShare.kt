/*
 * Turns a shared-item JSON object into a DataShare whose untyped data holds the model named by its
 * type string. The deserializer builds its own Gson with date, post and music adapters, parses the
 * object once, then re-parses data by type. Callers read data through generatedData or
 * getGeneratedData.
 */
package co.lanvabex.models

import co.lanvabex.models.DataShareType.*
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type
import java.util.Date

data class DataShare(
    val id: String,
    val userId: String,
    val type: String,
    val dataId: String,
    val timestamp: Date? = null,

    val user: User? = null,
    var data: Any? = null,
) {
    companion object {
        val deserializer = object: JsonDeserializer<DataShare> {
            override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): DataShare {
                val gson = GsonBuilder()
                    // timestamps arrive as epoch seconds
                    .registerTypeAdapter(Date::class.java, object: JsonDeserializer<Date> {
                        override fun deserialize(src: JsonElement, type: Type, ctx: JsonDeserializationContext): Date {
                            // Seconds to milliseconds, so 1700000000 becomes 1700000000000.
                            return Date(src.asLong * 1000)
                        }
                    })
                    .registerTypeAdapter(FeedPost::class.java, FeedPost.deserializer)
                    .registerTypeAdapter(PanelContentMusic::class.java, PanelContentMusic.deserializer)
                    .serializeNulls().serializeSpecialFloatingPointValues().create()

                // This Gson has no DataShare adapter, so the call does not re-enter this
                // deserializer, and data comes back in Gson's generic map or list form.
                val share = gson.fromJson<Any>(json, typeOfT) as DataShare
                // Types that resolve to NONE leave data in that generic form.
                if (share.data != null) {
                    // re-parse the raw data into the model matching the share type
                    when (DataShareType.from(share.type)) {
                        // A round trip through a JSON tree turns the generic form into the typed
                        // model.
                        TRACK -> share.data = gson.fromJson(gson.toJsonTree(share.data), Track::class.java)
                        PLAYLIST, PLAYLIST_INVITE -> share.data = gson.fromJson(gson.toJsonTree(share.data), Playlist::class.java)
                        POST -> share.data = gson.fromJson(gson.toJsonTree(share.data), FeedPost::class.java)
                        LIVE_SESSION -> {
                            val element = gson.toJsonTree(share.data)

                            // Throws if the shared data is not a JSON object.
                            val obj = element.asJsonObject
                            // The key's presence alone, whatever its value, picks the history
                            // model.
                            if (obj.has("isHistory")) share.data = gson.fromJson(element, LiveSessionHistory::class.java)
                            else share.data = gson.fromJson(element, LiveSession::class.java)
                        }
                        USER -> share.data = gson.fromJson(gson.toJsonTree(share.data), User::class.java)
                        else -> {}
                    }
                }

                return share
            }
        }
    }

    /**
     * Renames the JVM getter so it does not clash with getGeneratedData().
     */
    @get:JvmName("generatedDataValue")
    val generatedData: Any? get() = data

    /**
     * Erasure leaves the cast unchecked, so a wrong T fails only where the value is used.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T>getGeneratedData(): T? {
        return (data as? T)
    }
}
