/*
 * Builds a popup panel whose action decides how its loose data payload is typed. The companion
 * deserializer reads the whole object with a fresh reflective Gson. When data is present, it then
 * maps actionType to Track, Playlist or Chart and re-parses data through a JSON tree into that
 * class, and getGeneratedData casts it for callers.
 */
package co.lanvabex.models

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.Date

data class PanelContentPopup(
    val id: String = "" ,
    val title: String = "",
    val body: String = "",
    val actionType: String = "",
    val actionText: String = "",
    val actionData: String = "",
    val imageUrl: String = "",
    val timestamp: Date? = null,
    var data: Any? = null
) {
    enum class ContentPopupType(val type: String) {
        UNKNOWN (""),
        URL("url"),
        PLAY_TRACK("play_track"),
        PLAY_PLAYLIST("play_playlist"),
        PLAY_CHART("play_chart");

        companion object {
            /**
             * Both unmatched strings and an empty actionType yield UNKNOWN, since UNKNOWN's own
             * type is the empty string.
             */
            fun fromType(type: String): ContentPopupType = ContentPopupType.values().find { it.type == type } ?: UNKNOWN
        }
    }

    @get:JvmName("generatedDataValue")
    val generatedData: Any? get() = data

    @Suppress("UNCHECKED_CAST")
    fun <T> getGeneratedData(): T? {
        // Only a null data fails this check; the cast is unchecked, so asking for the wrong class
        // shows up later as a ClassCastException where the value is used.
        if (data !is Any) return null
        return data as T
    }

    companion object {
        val deserializer: JsonDeserializer<PanelContentPopup> = object : JsonDeserializer<PanelContentPopup> {
            override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): PanelContentPopup {
                val gson = GsonBuilder()
                        // timestamps arrive as epoch seconds
                        .registerTypeAdapter(Date::class.java, object : JsonDeserializer<Date> {
                            override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Date? {
                                // Seconds become milliseconds, so 1700000000 becomes
                                // 1700000000000; the Long from asLong keeps the product from
                                // overflowing Int.
                                return Date(json.asLong * 1000)
                            }
                        })
                        .serializeNulls()
                        .serializeSpecialFloatingPointValues()
                        .create()

                val contentPopup: PanelContentPopup = gson.fromJson(json, typeOfT)

                contentPopup.data?.let {
                    // Dispatch is on actionType rather than a separate type field; URL and UNKNOWN
                    // keep the generic maps and lists Gson produced.
                    when (ContentPopupType.fromType(contentPopup.actionType)) {
                        ContentPopupType.PLAY_TRACK -> contentPopup.data = gson.fromJson(gson.toJsonTree(contentPopup.data), Track::class.java)
                        ContentPopupType.PLAY_PLAYLIST -> contentPopup.data = gson.fromJson(gson.toJsonTree(contentPopup.data), Playlist::class.java)
                        ContentPopupType.PLAY_CHART -> contentPopup.data = gson.fromJson(gson.toJsonTree(contentPopup.data), Chart::class.java)
                        else -> Unit
                    }
                }

                return contentPopup
            }
        }
    }
}
