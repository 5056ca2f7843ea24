// Stands in for the Mapbox Maps SDK 9.2.1 camera types (CameraPosition, CameraUpdate, CameraUpdateFactory); the SDK is out of the build
package com.mapbox.mapboxsdk.camera

import com.mapbox.mapboxsdk.geometry.LatLng

/** A camera; a null target or a negative zoom keeps the map's current one when applied. */
class CameraPosition(@JvmField val target: LatLng?, @JvmField val zoom: Double) {
    /**
     * Target and zoom only; Mapbox also has bearing, tilt.
     */
    class Builder {
        private var target: LatLng? = null
        private var zoom = -1.0
        fun target(target: LatLng?) = apply { this.target = target }
        fun zoom(zoom: Double) = apply { this.zoom = zoom }
        fun build() = CameraPosition(target, zoom)
    }
}

class CameraUpdate internal constructor(private val position: CameraPosition) {
    fun getCameraPosition(current: CameraPosition) =
        CameraPosition(position.target ?: current.target, if (position.zoom < 0) current.zoom else position.zoom)
}

object CameraUpdateFactory {
    @JvmStatic fun newCameraPosition(position: CameraPosition) = CameraUpdate(position)
}
