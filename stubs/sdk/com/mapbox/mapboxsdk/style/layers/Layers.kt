// Stands in for the Mapbox Maps SDK 9.2.1 style layers (Layer, CircleLayer); the SDK is out of the build (native renderer)
package com.mapbox.mapboxsdk.style.layers

open class Layer(val id: String, val sourceId: String)

/** Draws a source's points (and its clusters); its features can be queried on the map. */
class CircleLayer(id: String, sourceId: String) : Layer(id, sourceId)
