// Stands in for the Mapbox Maps SDK 9.2.1 map (MapView, MapboxMap, Style, Projection, UiSettings); the SDK's renderer is native and can't
// load here, so the SDK is out of the build. This map draws nothing: it keeps the camera (web Mercator, 512 px tiles), the style's sources
// and layers, turns a tap into a map click, and answers feature queries from the sources' (clustered) features under a screen box.
package com.mapbox.mapboxsdk.maps

import android.content.Context
import android.graphics.PointF
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdate
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.geometry.VisibleRegion
import com.mapbox.mapboxsdk.location.LocationComponent
import com.mapbox.mapboxsdk.style.layers.CircleLayer
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.mapbox.mapboxsdk.style.sources.Source
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.tan

private val main = Handler(Looper.getMainLooper())

fun interface OnMapReadyCallback { fun onMapReady(mapboxMap: MapboxMap) }

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {
    private val map = MapboxMap(this)
    private var destroyed = false

    /**
     * These lifecycle calls do nothing here, while the SDK's MapView uses them to start, pause and
     * free its native renderer.
     */
    fun onCreate(savedInstanceState: Bundle?) {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onDestroy() { destroyed = true }

    fun getMapAsync(callback: OnMapReadyCallback) { main.post { if (!destroyed) callback.onMapReady(map) } }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) map.click(PointF(event.x, event.y))
        return true
    }
}

class MapboxMap internal constructor(private val view: MapView) {
    var cameraPosition = CameraPosition(LatLng(), 0.0)
        private set
    var style: Style? = null
        private set
    val uiSettings = UiSettings()
    val locationComponent = LocationComponent()
    val projection = Projection(this, view)
    private val clickListeners = mutableListOf<OnMapClickListener>()
    private val idleListeners = mutableListOf<OnCameraIdleListener>()

    interface OnMapClickListener { fun onMapClick(point: LatLng): Boolean }
    fun interface OnCameraIdleListener { fun onCameraIdle() }

    fun addOnMapClickListener(listener: OnMapClickListener) { clickListeners += listener }
    fun addOnCameraIdleListener(listener: OnCameraIdleListener) { idleListeners += listener }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.getCameraPosition(cameraPosition)
        main.post { idleListeners.toList().forEach { it.onCameraIdle() } }
    }

    /**
     * The camera jumps at once and idle is reported right away, where the SDK eases the camera
     * over a default duration before it goes idle.
     */
    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    fun setStyle(builder: Style.Builder, callback: Style.OnStyleLoaded? = null) {
        // The uri is kept but never fetched, so a loaded style starts with no sources or layers,
        // unlike the SDK, which builds the style from the document at that uri.
        main.post { Style(builder.uri).also { style = it; callback?.onStyleLoaded(it) } }
    }

    fun queryRenderedFeatures(box: RectF, vararg layerIds: String): List<Feature> {
        val style = style ?: return emptyList()
        // Only CircleLayer layers over a GeoJsonSource give features, and only their points inside
        // the box; the SDK answers for every rendered layer type.
        return style.layers.filter { it.id in layerIds && it is CircleLayer }.flatMap { layer ->
            (style.getSource(layer.sourceId) as? GeoJsonSource)?.rendered(cameraPosition.zoom).orEmpty().filter { feature ->
                (feature.geometry() as? Point)?.let { projection.toScreenLocation(LatLng(it.latitude(), it.longitude())).run { box.contains(x, y) } } == true
            }
        }
    }

    internal fun click(point: PointF) {
        val latLng = projection.fromScreenLocation(point)
        clickListeners.toList().any { it.onMapClick(latLng) }
    }
}

class Style internal constructor(val uri: String?) {
    private val sources = mutableMapOf<String, Source>()
    internal val layers = mutableListOf<Layer>()

    fun addSource(source: Source) { sources[source.id] = source }
    fun getSource(id: String): Source? = sources[id]
    fun addLayer(layer: Layer) { layers += layer }

    class Builder {
        internal var uri: String? = null
        fun fromUri(uri: String) = apply { this.uri = uri }
    }

    interface OnStyleLoaded { fun onStyleLoaded(style: Style) }
}

class UiSettings {
    var allVelocityAnimationsEnabled = true
        private set
    fun setAllVelocityAnimationsEnabled(enabled: Boolean) { allVelocityAnimationsEnabled = enabled }
}

/** Screen pixels <-> coordinates for the map's camera, the camera target at the view's center. */
class Projection internal constructor(private val map: MapboxMap, private val view: MapView) {
    private val center get() = map.cameraPosition.target!!.let { Mercator.pixel(Point.fromLngLat(it.longitude, it.latitude), map.cameraPosition.zoom) }

    fun toScreenLocation(latLng: LatLng): PointF = Mercator.pixel(Point.fromLngLat(latLng.longitude, latLng.latitude), map.cameraPosition.zoom)
        .let { PointF((it.x - center.x + view.width / 2.0).toFloat(), (it.y - center.y + view.height / 2.0).toFloat()) }

    fun fromScreenLocation(point: PointF): LatLng =
        Mercator.latLng(center.x + point.x - view.width / 2.0, center.y + point.y - view.height / 2.0, map.cameraPosition.zoom)

    val visibleRegion: VisibleRegion get() {
        val northWest = fromScreenLocation(PointF(0f, 0f))
        val southEast = fromScreenLocation(PointF(view.width.toFloat(), view.height.toFloat()))
        return VisibleRegion(LatLngBounds(northWest.latitude, southEast.longitude, southEast.latitude, northWest.longitude))
    }
}

/** Web Mercator world pixels at a zoom (a 512 px world at zoom 0). */
internal object Mercator {
    class Pixel(val x: Double, val y: Double)

    private fun size(zoom: Double) = 512 * 2.0.pow(zoom)

    fun pixel(point: Point, zoom: Double) = Pixel((point.longitude() + 180) / 360 * size(zoom),
        (0.5 - ln(tan(PI / 4 + Math.toRadians(point.latitude()) / 2)) / (2 * PI)) * size(zoom))

    fun latLng(x: Double, y: Double, zoom: Double) =
        LatLng(Math.toDegrees(2 * atan(exp((0.5 - y / size(zoom)) * 2 * PI)) - PI / 2), x / size(zoom) * 360 - 180)
}
