// Stands in for the Mapbox Maps SDK 9.2.1 location component (the user's puck on the map): plain, it draws nothing
package com.mapbox.mapboxsdk.location

import android.content.Context
import com.mapbox.mapboxsdk.maps.Style

class LocationComponentActivationOptions private constructor(val context: Context, val style: Style) {
    class Builder(private val context: Context, private val style: Style) {
        fun build() = LocationComponentActivationOptions(context, style)
    }
}

class LocationComponent {
    var activationOptions: LocationComponentActivationOptions? = null
    /**
     * Never throws here, even unactivated, unlike Mapbox.
     */
    var isLocationComponentEnabled = false
    var cameraMode = 0
    var renderMode = 0

    fun activateLocationComponent(options: LocationComponentActivationOptions) { activationOptions = options }
}
