/*
 * Models a timestamped map tag tied to a track, builds GeoJSON FeatureCollection text from tag
 * arrays, and reads single tags from JSON. Each tag becomes private wrapper objects whose fields,
 * including their fixed type strings, Gson writes out as a Feature with properties and a Point
 * geometry.
 */
package co.lanvabex.models

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import java.util.Date

data class MapTag(val id: String, val trackId: String, val timestamp: Date, val latitude: Double? = null, val longitude: Double? = null, val track: Track? = null) {
    companion object {
        /**
         * Plain Gson skips null fields, so a tag without a track has no track property, and an
         * empty array yields an empty features list.
         */
        fun geoJsonFeatureCollection(tags: Array<MapTag>): String {
            val tagsGeoRepresentation = tags.map { it.toGeoRepresentation() }.toTypedArray()
            return Gson().toJson(TagGeoFeatureCollection(tagsGeoRepresentation))
        }

        // Timestamps are exchanged as seconds since the epoch.
        val deserializer: JsonDeserializer<MapTag>
            get() = JsonDeserializer { json, _, _ ->
                val gson = GsonBuilder()
                        .registerTypeAdapter(Date::class.java, JsonDeserializer { src, _, _ -> Date(src.asLong * 1000) })
                        .serializeNulls()
                        .serializeSpecialFloatingPointValues()
                        .create()

                // The track field holds a JSON string that is parsed again as a Track, with Dates
                // inside it read as epoch seconds times 1000.
                val track: Track = gson.fromJson(json.asJsonObject.get("track").asString, Track::class.java)

                // Each key must be present and non-null; timestamp seconds become milliseconds, so
                // 1700 becomes 1700000.
                MapTag(
                    json.asJsonObject.get("id").asString,
                    json.asJsonObject.get("trackId").asString,
                    Date(json.asJsonObject.get("timestamp").asLong * 1000),
                    json.asJsonObject.get("latitude").asDouble,
                    json.asJsonObject.get("longitude").asDouble,
                    track
            )
            }
    }

    /**
     * Integer division drops sub-second precision, so 1500 ms becomes 1.
     */
    private fun toGeoRepresentation(): TagGeoRepresentation {
        return TagGeoRepresentation(
            TagGeoProperties(
                id,
                trackId,
                timestamp.time / 1000,
                track
            ),
            TagGeometry(
                latitude,
                longitude
            )
        )
    }

    private class TagGeoFeatureCollection(val features: Array<TagGeoRepresentation>) {
        val type: String = "FeatureCollection"
    }

    private class TagGeoRepresentation(val properties: TagGeoProperties, val geometry: TagGeometry) {
        val type: String = "Feature"
    }

    private class TagGeometry(private val latitude: Double?, private val longitude: Double?) {
        val type: String = "Point"
        /**
         * GeoJSON puts longitude first; a null coordinate is written as 0.0.
         */
        val coordinates: Array<Double> = arrayOf(longitude ?: 0.0, latitude ?: 0.0)
    }

    private class TagGeoProperties(val id: String, val trackId: String, val timestamp: Long, val track: Track?)
}
