// Stands in for the Mapbox Maps SDK 9.2.1 geometry types (LatLng, LatLngBounds, VisibleRegion); the SDK is out of the build (native renderer)
package com.mapbox.mapboxsdk.geometry

import kotlin.math.max
import kotlin.math.min

/**
 * Latitude and longitude are taken unchecked here, while the SDK's LatLng throws on a latitude
 * outside -90 to 90.
 */
open class LatLng(var latitude: Double = 0.0, var longitude: Double = 0.0)

open class LatLngBounds(val latitudeNorth: Double, val longitudeEast: Double, val latitudeSouth: Double, val longitudeWest: Double) {
    val northEast: LatLng get() = LatLng(latitudeNorth, longitudeEast)
    val southWest: LatLng get() = LatLng(latitudeSouth, longitudeWest)

    fun contains(other: LatLngBounds) = other.latitudeNorth <= latitudeNorth && other.latitudeSouth >= latitudeSouth &&
        other.longitudeEast <= longitudeEast && other.longitudeWest >= longitudeWest

    fun union(other: LatLngBounds) = LatLngBounds(max(latitudeNorth, other.latitudeNorth), max(longitudeEast, other.longitudeEast),
        min(latitudeSouth, other.latitudeSouth), min(longitudeWest, other.longitudeWest))

    companion object {
        @JvmStatic fun from(latNorth: Double, lonEast: Double, latSouth: Double, lonWest: Double) = LatLngBounds(latNorth, lonEast, latSouth, lonWest)
    }
}

class VisibleRegion(val latLngBounds: LatLngBounds)
