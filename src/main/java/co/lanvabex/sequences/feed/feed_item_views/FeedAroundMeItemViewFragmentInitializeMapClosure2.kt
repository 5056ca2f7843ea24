/*
 * Connects a Mapbox map to FeedAroundMeItemViewFragment once the map is ready. It stores the map
 * on the fragment, handles taps on tag points and clusters, and loads the style that holds the tag
 * source. After the style loads, each emission of aroundMeTags is written as GeoJSON features into
 * the clustered "mapTagClusters" source, and each camera idle queues a tag load for the visible
 * bounds. A tap queries the rendered features near the touch, parses their properties back into
 * MapTag objects, updates the selected-cluster panel, and posts the tags to the fragment's
 * highlightedCluster. The tap handler reads fragment.mapboxMap and the "mapTagClusters" source, so
 * it depends on onMapReady having assigned the map and, for cluster taps, on the style having
 * loaded.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.graphics.RectF
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import co.lanvabex.R
import co.lanvabex.global.Globals
import co.lanvabex.managers.LocationManager
import co.lanvabex.models.MapTag
import co.lanvabex.global.extensions.abbreviated

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions
import com.mapbox.mapboxsdk.style.layers.CircleLayer
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import co.lanvabex.managers.RESTManager
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds only the fragment. Everything it sets up (mapboxMap, the tap listener, the source, the
 * layer and the subscription) is stored on the fragment or on the map object.
 */
internal class FeedAroundMeItemViewFragmentInitializeMapClosure2(
    private val fragment: FeedAroundMeItemViewFragment
) : OnMapReadyCallback {

    /**
     * fragment.mapboxMap is assigned first because the tap listener and the location code read the
     * map through the fragment rather than through mapObj.
     */
    override fun onMapReady(mapObj: MapboxMap) {

        fragment.mapboxMap = mapObj
        fragment.mapboxMap.addOnMapClickListener(object : MapboxMap.OnMapClickListener {

                // Returns true in every branch, so the map treats each tap as handled.
                override fun onMapClick(it: LatLng): Boolean {

                    // Converts the geographic tap point to screen pixels so that a pixel box can
                    // be queried around it.
                    val f = fragment.mapboxMap.projection.toScreenLocation(it)
                    // half size in pixels of the box queried around the tap
                    val f1 = 10f

                    // Only features drawn in the two named layers are found. With f1 of 10 the box
                    // is 20 by 20 pixels, so a tap at (200, 300) queries from (190, 290) to (210,
                    // 310).
                    val array = fragment.mapboxMap.queryRenderedFeatures(
                        RectF(f.x - f1, f.y - f1, f.x + f1, f.y + f1),
                        "play-tags-click",
                        "play-tags-heatmap"
                    )

                    if (array.isNotEmpty()) {

                        // Shadows the query result with only the features that have an id or a
                        // cluster property. The rest of this branch uses the filtered list.
                        val array = array.filter { it.hasProperty("id") || it.hasProperty("cluster") }
                        // Collects parsed tags from every tapped feature. It can hold the same
                        // track more than once until the distinctBy before posting.
                        val trackSet = arrayListOf<MapTag>()
                        // at most this many tags are parsed, all of them are counted
                        val listCount = 100
                        // counter is shared by all features in one tap, so the listCount cap
                        // applies to the whole tap, not to each cluster. clusterLeaves counts
                        // every tag found, whether it was parsed or not.
                        var counter = 0
                        var clusterLeaves = 0

                        // Reads feature properties back into MapTag through the MapTag
                        // deserializer and the Date adapter. serializeNulls affects only writing,
                        // and this instance only reads.
                        val gson: Gson =
                            GsonBuilder()
                                .registerTypeAdapter(Date::class.java, FeedAroundMeItemViewFragmentInitializeMapMapTagGsonConverterClosure2x1x1)
                                .registerTypeAdapter(MapTag::class.java, MapTag.deserializer)
                                .serializeNulls()
                                .create()

                        array.forEach { feature ->
                            if (feature.properties() != null) {

                                // An exception while handling one feature is printed, and the loop
                                // moves on to the next feature.
                                try {

                                    // A feature is treated as a single tag unless it has a
                                    // non-empty id and a cluster property set to true. Only such
                                    // true clusters have their leaves fetched from the source.
                                    if (feature.id()
                                            .isNullOrEmpty() || !feature.hasProperty("cluster") || !feature.getBooleanProperty(
                                            "cluster"
                                        )
                                    ) {

                                        // Only features with a track property are taken.
                                        // onStyleLoaded writes that property as a JSON string of
                                        // the tag's track.
                                        if (feature.hasProperty("track")) {
                                            // The post-increment compares the old value. Features
                                            // seen while counter is 0 to 99 are parsed; from the
                                            // 101st on, counter still grows but the result is
                                            // null.
                                            val tag =
                                                if (counter++ < listCount) gson.fromJson(
                                                    feature.properties(),
                                                    MapTag::class.java
                                                )
                                                else null

                                            if (tag != null) {
                                                trackSet.add(tag)
                                            }
                                            // Counted even when the tag was not parsed, so the
                                            // count shown in the panel can be higher than the
                                            // number of parsed tags.
                                            clusterLeaves++
                                        }
                                    } else {

                                        // a cluster was tapped: collect the distinct tracks among its leaves
                                        trackSet.addAll(
                                            (fragment.mapboxMap.style ?: throw NullPointerException())
                                                .getSource("mapTagClusters")
                                                .let { it as GeoJsonSource }
                                                .getClusterLeaves(feature, feature.getNumberProperty("point_count").toLong(), 0L)
                                                .features()
                                                ?.filter {
                                                    // Leaves without a trackId are dropped, and
                                                    // duplicate trackIds keep only the first leaf. As a
                                                    // result, clusterLeaves counts distinct tracks
                                                    // rather than point_count.
                                                    it.hasProperty("trackId")
                                                }
                                                ?.distinctBy { it.getProperty("trackId") }
                                                ?.mapNotNull {
                                                    // The leaf request uses the cluster's point_count as
                                                    // the limit and 0 as the offset, so every leaf is
                                                    // requested. For example, a cluster of 250 points
                                                    // holding 180 distinct tracks adds 180 to
                                                    // clusterLeaves; with counter starting at 0, 100 of
                                                    // those tracks are parsed.
                                                    if (it.hasProperty("trackId")) {

                                                        clusterLeaves++

                                                        if (counter++ < listCount) {
                                                            gson.fromJson(
                                                                it.properties(),
                                                                MapTag::class.java
                                                            )
                                                        } else {
                                                            null
                                                        }

                                                    } else {
                                                        null
                                                    }
                                                } ?: arrayListOf()
                                        )
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }

                        // One counted tag shows that track with a play action, more than one shows
                        // the counted total, and none hides the panel.
                        if (clusterLeaves == 1) {

                            // The label comes from the first parsed tag.
                            val mapTag = trackSet.first()

                            fragment.requireView().findViewById<TextView>(R.id.selectedClusterLabel).text =
                                mapTag.track?.fullTrackName
                            fragment.requireView().findViewById<TextView>(R.id.selectedClusterActionButton).text =
                                fragment.getString(R.string.play)
                            // Fades the selected-cluster panel in over 300 ms.
                            fragment.requireView().findViewById<ConstraintLayout>(R.id.selectedClusterContainer).animate().alpha(1f)
                                .setDuration(300)
                                .start()

                            // Only the target is set, so the camera recentres on the tapped point.
                            val cameraPosition =
                                CameraPosition.Builder()
                                    .target(it).build()

                            mapObj.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))

                        } else if (clusterLeaves > 1) {

                            // The count is passed through abbreviated() and also picks the plural
                            // form of the song string, both from clusterLeaves rather than from
                            // the size of trackSet.
                            fragment.requireView().findViewById<TextView>(R.id.selectedClusterLabel).text =
                                String.format(
                                    fragment.getString(R.string.map_cluster_description),
                                    clusterLeaves.toLong().abbreviated(),
                                    fragment.resources.getQuantityString(R.plurals.song, clusterLeaves)
                                )

                            fragment.requireView().findViewById<TextView>(R.id.selectedClusterActionButton).text =
                                fragment.getString(R.string.map_cluster_show)
                            fragment.requireView().findViewById<ConstraintLayout>(R.id.selectedClusterContainer).animate().alpha(1f)
                                .setDuration(300)
                                .start()

                            val cameraPosition =
                                CameraPosition.Builder()
                                    .target(it).build()

                            mapObj.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))

                        } else {
                            // Reached when the tap hit features but none were counted, for example
                            // features without a track property. The panel fades out, but
                            // highlightedCluster is still posted below.
                            fragment.requireView().findViewById<ConstraintLayout>(R.id.selectedClusterContainer).animate().alpha(0f)
                                .setDuration(300)
                                .start()
                        }

                        // Removes duplicates by trackId across all tapped features, keeping the
                        // first tag for each one, before posting. postValue allows this to run off
                        // the main thread.
                        fragment.highlightedCluster.postValue(trackSet.distinctBy {
                            it.trackId
                        }.toMutableList())


                    } else {

                        // A tap that hits no feature clears both the highlighted list and the view
                        // model's selected cluster.
                        fragment.highlightedCluster.postValue(arrayListOf())
                        fragment.viewModel.aroundMeViewModel.selectedCluster.postValue(arrayListOf())

                        fragment.requireView().findViewById<ConstraintLayout>(R.id.selectedClusterContainer).animate().alpha(0f)
                            .setDuration(300).withEndAction {

                                // The end action runs after the 300 ms fade, and by then the
                                // fragment's view may be gone. Without this check, requireView
                                // would throw.
                                if (fragment.view == null) return@withEndAction

                                // Resets the panel's background, text colours and button text to
                                // their defaults while the panel is invisible.
                                fragment.requireView().findViewById<ConstraintLayout>(R.id.selectedClusterContainer).background =
                                    fragment.resources.getDrawable(R.drawable.background_radius_10dp_white, null)

                                fragment.requireView().findViewById<TextView>(R.id.selectedClusterLabel).setTextColor(
                                        ContextCompat.getColor(fragment.context ?: throw NullPointerException(), R.color.colorLightBlack)
                                    )

                                fragment.requireView().findViewById<TextView>(R.id.selectedClusterActionButton).setTextColor(
                                    ContextCompat.getColor(fragment.context ?: throw NullPointerException(), R.color.colorBlueFacebook)
                                )

                                fragment.requireView().findViewById<TextView>(R.id.selectedClusterActionButton).text = fragment.getString(R.string.map_cluster_show)

                            }.start()
                    }

                    return true
                }

        })

        // The style loads asynchronously, so the source, the layer, the tag subscription and the
        // location setup all wait for onStyleLoaded.
        mapObj.setStyle(
            Style.Builder().fromUri(
                Globals.mapboxStyle
            ), object : Style.OnStyleLoaded {
                override fun onStyleLoaded(style: Style) {

                    // the loaded tags as a clustered source on the map (properties as MapTag.deserializer reads them); the visible area loads more
                    style.addSource(GeoJsonSource("mapTagClusters", GeoJsonOptions().withCluster(true)))
                    // This circle layer is one of the two layers the tap handler queries. Through
                    // it, taps find the points and clusters of the clustered source.
                    style.addLayer(CircleLayer("play-tags-click", "mapTagClusters"))
                    // The serializers from RESTManager turn each tag into the JSON properties of
                    // its feature.
                    val gson = RESTManager.instance.generateGsonSerializers()
                    // The subscription is added to the fragment's disposableSubscription. Each
                    // emission replaces all data in the source on the main thread. A missing
                    // latitude or longitude becomes 0.0, the track is added as a JSON string next
                    // to the tag's own fields, and tag.id becomes the feature id.
                    fragment.disposableSubscription.add(fragment.viewModel.aroundMeViewModel.aroundMeTags.observeOn(AndroidSchedulers.mainThread()).subscribe { tags ->
                        (style.getSource("mapTagClusters") as GeoJsonSource).setGeoJson(FeatureCollection.fromFeatures(tags.map { tag ->
                            Feature.fromGeometry(Point.fromLngLat(tag.longitude ?: 0.0, tag.latitude ?: 0.0), gson.toJsonTree(tag).asJsonObject.apply { addProperty("track", gson.toJson(tag.track)) }, tag.id)
                        }))
                    })
                    // Each time the camera stops moving, the visible bounds are queued on the view
                    // model for a tag load.
                    mapObj.addOnCameraIdleListener { fragment.viewModel.aroundMeViewModel.addTagLoadToQueue(mapObj.projection.visibleRegion.latLngBounds) }

                    // A SecurityException from the location calls is printed and skips the rest of
                    // this block, including the camera move and the delayed refresh.
                    try {

                        val locationComponent = mapObj.locationComponent

                        // Activation needs the loaded style, which is why it is done inside
                        // onStyleLoaded.
                        locationComponent.activateLocationComponent(
                            LocationComponentActivationOptions
                                .Builder(fragment.context ?: throw NullPointerException(), style)
                                .build()
                        )

                        locationComponent.isLocationComponentEnabled = true
                        locationComponent.cameraMode = 8
                        locationComponent.renderMode = 8

                        val uiSettings = fragment.mapboxMap.uiSettings
                        // Turns off velocity animations, such as flings, after gestures.
                        uiSettings.setAllVelocityAnimationsEnabled(false)

                        // Reads the last cached location. If none is known yet, the camera is not
                        // moved.
                        val location =
                            LocationManager.instance.lastUserLocation.value

                        if (location != null) {
                            val latLng = LatLng(location.latitude, location.longitude)

                            val cameraPosition =
                                CameraPosition.Builder()
                                    .target(latLng).zoom(17.0).build()

                            // Zoom 17 centres the map closely on the user's last known position.
                            mapObj.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
                        }

                        // give the location a moment to settle before refreshing the header
                        GlobalScope.launch(Dispatchers.Main) {
                            delay(1000)
                            // Reads lastUserLocation again after the delay, so a location that
                            // arrived during that second is used. The value can still be null
                            // here.
                            fragment.refreshLocationState(LocationManager.instance.lastUserLocation.value)
                        }

                    } catch (e: SecurityException) {
                        e.printStackTrace()

                    }
                }

            }
        )
    }
}
