/*
 * Turns a music panel entry's loose data payload into a typed Track, Playlist or Chart during
 * parsing. The companion deserializer first reads the whole object reflectively, so data holds
 * Gson's generic maps and lists. It then picks a target class from the type string and re-parses
 * data into that class through a JSON tree, and callers cast it back with getGeneratedData.
 */
package co.lanvabex.models

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.Date

data class PanelContentMusic(
    val id: String = "",
    var title: String = "",
    val body: String = "",
    val article: String = "",
    val type: String = "",
    val typeContentId: String = "",
    var data: Any? = null,
    val forcedProvider: Int? = null,
    val imageUrl: String = "",
    val timestamp: Date? = null
) {
    enum class ContentMusicType(val typeName: String) {
        NONE("none"),
        TRACK("track"),
        CHART("chart"),
        PLAYLIST("playlist");

        companion object {
            /**
             * Unrecognised strings fall back to NONE; for example "album" gives NONE, so data
             * stays in its generic form.
             */
            fun from(findValue: String): ContentMusicType = ContentMusicType.values().find { it.typeName == findValue } ?: NONE
        }

        fun isAny(vararg types: ContentMusicType): Boolean = types.find { it == this } != null
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other == null) return false
        // Equality rests on id alone, so two entries with the same id but different titles are
        // equal; any other class yields a null id here and so false.
        return (other as? PanelContentMusic)?.id == this.id
    }

    /**
     * Renamed on the JVM because its default getter would clash with the generic getGeneratedData
     * function.
     */
    @get:JvmName("generatedDataValue")
    val generatedData: Any? get() = data

    @Suppress("UNCHECKED_CAST")
    fun <T> getGeneratedData(): T? {
        if (data !is Any) return null
        return data as T
    }

    companion object {
        val deserializer = object : JsonDeserializer<PanelContentMusic> {
            override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): PanelContentMusic {
                // A fresh Gson without this deserializer registered keeps fromJson from calling
                // back into it, and it lets NaN or Infinity in data survive the tree round trip.
                val gson = GsonBuilder()
                    // timestamps arrive as epoch seconds
                    .registerTypeAdapter(Date::class.java, object : JsonDeserializer<Date> {
                        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Date? {
                            // Epoch seconds become milliseconds, so 1600000000 becomes
                            // 1600000000000; a value that is not a number makes asLong throw.
                            return Date(json.asLong * 1000L)
                        }
                    })
                    .serializeNulls()
                    .serializeSpecialFloatingPointValues()
                    .create()
                val panelContentMusic: PanelContentMusic = gson.fromJson(json, typeOfT)

                // A null data is left alone; otherwise the generic value is written back to a tree
                // and read as the class matching type, while NONE keeps it generic.
                panelContentMusic.data?.let {
                    when (ContentMusicType.from(panelContentMusic.type)) {
                        ContentMusicType.TRACK -> panelContentMusic.data = gson.fromJson(gson.toJsonTree(panelContentMusic.data), Track::class.java)
                        ContentMusicType.PLAYLIST -> panelContentMusic.data = gson.fromJson(gson.toJsonTree(panelContentMusic.data), Playlist::class.java)
                        ContentMusicType.CHART -> panelContentMusic.data = gson.fromJson(gson.toJsonTree(panelContentMusic.data), Chart::class.java)
                        else -> Unit
                    }
                }

                return panelContentMusic
            }
        }
    }
}
