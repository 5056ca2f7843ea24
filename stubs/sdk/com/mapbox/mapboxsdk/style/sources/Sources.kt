// Stands in for the Mapbox Maps SDK 9.2.1 sources (Source, GeoJsonSource with clustering, GeoJsonOptions); the SDK is out of the build
package com.mapbox.mapboxsdk.style.sources

import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.maps.Mercator

open class Source(val id: String)

class GeoJsonOptions {
    internal var cluster = false
    internal var clusterRadius = 50
    fun withCluster(cluster: Boolean) = apply { this.cluster = cluster }
    fun withClusterRadius(radius: Int) = apply { clusterRadius = radius }
}

class GeoJsonSource @JvmOverloads constructor(id: String, private val options: GeoJsonOptions = GeoJsonOptions()) : Source(id) {
    private var features = listOf<Feature>()
    private val clusters = mutableMapOf<Int, List<Feature>>()

    fun setGeoJson(collection: FeatureCollection) { features = collection.features().orEmpty() }

    fun setGeoJson(json: String) = setGeoJson(FeatureCollection.fromJson(json))

    fun getClusterLeaves(cluster: Feature, limit: Long, offset: Long): FeatureCollection =
        FeatureCollection.fromFeatures(clusters[cluster.getNumberProperty("cluster_id")?.toInt()].orEmpty().drop(offset.toInt()).take(limit.toInt()))

    /** The features drawn at [zoom]: with clustering, points closer than the cluster radius (in pixels) become one cluster. */
    internal fun rendered(zoom: Double): List<Feature> {
        if (!options.cluster) return features
        val left = features.filter { it.geometry() is Point }.toMutableList()
        val drawn = mutableListOf<Feature>()
        clusters.clear()
        // Points are grouped greedily around the first unassigned point by plain pixel distance at
        // this zoom; the SDK clusters in its native renderer, so its groups and cluster ids need
        // not match these.
        while (left.isNotEmpty()) {
            val at = Mercator.pixel(left.first().geometry() as Point, zoom)
            val near = left.filter { Mercator.pixel(it.geometry() as Point, zoom).let { p -> Math.hypot(p.x - at.x, p.y - at.y) <= options.clusterRadius } }
            left -= near
            if (near.size == 1) { drawn += near[0]; continue }
            val clusterId = clusters.size + 1
            clusters[clusterId] = near
            val center = Point.fromLngLat(near.map { (it.geometry() as Point).longitude() }.average(), near.map { (it.geometry() as Point).latitude() }.average())
            drawn += Feature.fromGeometry(center, JsonObject().apply {
                addProperty("cluster", true); addProperty("cluster_id", clusterId); addProperty("point_count", near.size)
            }, clusterId.toString())
        }
        return drawn
    }
}
