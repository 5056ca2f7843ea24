/*
 * A feed card that shows a static map snapshot centred on the user's last known location, the
 * current user's avatar and badge, and a button that plays a playlist built from tags near the
 * user. The init block finds the views, observes LocationManager's lastUserLocation and wires the
 * play action. Each location update and each bind goes through refreshLocationState, which
 * launches the text update and calls initializeMap. initializeMap builds the MapSnapshotter once
 * and uses isSnapshotLoaded to start a snapshot only when none is pending or done.
 * getTransitionSharedElements adds the map and data containers, named by position, to the parent's
 * shared-element map.
 */
package co.lanvabex.sequences.feed.view_holders

import android.content.Context
import android.location.Location
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.Globals
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.LocationManager
import co.lanvabex.managers.PermissionManager
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.FeedPost
import co.lanvabex.models.Playlist
import co.lanvabex.models.PlaylistTrack
import co.lanvabex.sequences.feed.FeedAdapter
import co.lanvabex.sequences.feed.FeedViewModel

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.snapshotter.MapSnapshotter

import java.util.UUID

import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FeedAroundMeViewHolder(
    view: View,
    context: Context,
    viewModel: FeedViewModel,
    delegate: FeedAdapter.FeedItemDelegate? = null
) : BaseFeedItemViewHolder(view, context, viewModel, delegate) {

    internal val displayMetrics: DisplayMetrics = context.resources.displayMetrics

    private val avatarImage: ImageView
    private val userBadge: ImageView
    private val mapContainer: ConstraintLayout
    private val dataContainer: ConstraintLayout

    internal lateinit var mapSnapshotter: MapSnapshotter
    /**
     * Set true just before a snapshot starts and reset only by the error handler, so after a
     * success no new snapshot is taken even if the location changes.
     */
    internal var isSnapshotLoaded = false

    internal var locationName: TextView
    internal var loadingProgress: ProgressBar
    internal var locationDescription: TextView
    var mapView: ImageView
    internal val userLocationIndicator: ImageView
    private val mapHolder: LinearLayout




    // region Init

    init {
        loadingProgress = view.findViewById(R.id.loadingProgress)
        avatarImage = view.findViewById(R.id.avatarImage)
        userBadge = view.findViewById(R.id.userBadge)
        mapContainer = view.findViewById(R.id.coverGrid)
        dataContainer = view.findViewById(R.id.dataContainer)
        locationName = view.findViewById(R.id.title)
        locationDescription = view.findViewById(R.id.subTitle)
        mapHolder = view.findViewById(R.id.coverMapContainer)
        userLocationIndicator = view.findViewById(R.id.userLocationIndicator)


        mapHolder.clipToOutline = true

        mapView = view.findViewById(R.id.coverMap)

        val lastLocation = LocationManager.instance.lastUserLocation


        // Every posted value reaches refreshLocationState, which ignores nulls.
        lastLocation.observe(this) { location ->

            refreshLocationState(location)
        }


        postActionButton?.setOnClickListener {
            this.delegate?.setProgressLoaderVisible(true)
            // The loader is hidden before the result is checked, so it also goes away when the
            // result is null; in that case nothing plays.
            this.viewModel.aroundMeViewModel.loadTagsAroundMe {
                this.delegate?.setProgressLoaderVisible(false)
                it?.let {
                    // Create the playlist
                    val aroundMeTracks = Playlist(
                        UUID.randomUUID().toString(),
                        this.context.getString(R.string.feed_around_me_playlist_name)
                    )
                    // The list index becomes each track's position, so playback order follows the
                    // order of the loaded tags, and every track points at the new random playlist
                    // id.
                    aroundMeTracks.playlistTracks = it.mapIndexed { index, mapTag ->
                        PlaylistTrack(aroundMeTracks.id, mapTag.trackId, index, track = mapTag.track)
                    }.toMutableList()
                    MusicPlayerManager.instance.playTrack(aroundMeTracks)
                }
            }
        }
    }

    // endregion

    // region Location Handling

    private fun initializeMap() {
        val lastLocation = LocationManager.instance.lastUserLocation.value
        // A drawable already on mapView means a bitmap was shown, so no work is done; with no
        // location yet, nothing happens until an update calls this again.
        if (lastLocation != null && mapView.drawable == null) {
            GlobalScope.launch(Dispatchers.Main) {
                // Created once per holder, so its camera keeps the first location seen; later
                // locations do not move the map.
                if (!::mapSnapshotter.isInitialized) {

                    // Find the proper dimensions for the map view
                    val maxDimension = 1024
                    // Sizes are in pixels, capped at 1024 dp. For example, with widthPixels 1080
                    // and density 2.75 the cap is 2816, giving a width of 1080 and a height of 300
                    // × 2.75 = 825.
                    val mapWidth = min(displayMetrics.widthPixels, (maxDimension * displayMetrics.density).toInt())
                    val mapHeight = min((300 * displayMetrics.density).toInt(), (maxDimension * displayMetrics.density).toInt())
                    val cameraOptions = MapSnapshotter.Options(mapWidth, mapHeight)
                    val boundsBuilder = CameraPosition.Builder()
                    boundsBuilder.target(LatLng(lastLocation.latitude, lastLocation.longitude))
                    boundsBuilder.zoom(17.0)
                    cameraOptions.withCameraPosition(boundsBuilder.build())
                    cameraOptions.withStyle(Globals.mapboxStyle)

                    mapSnapshotter = MapSnapshotter(context, cameraOptions)
                }

                if (!isSnapshotLoaded) {
                    isSnapshotLoaded = true

                    // On success the bitmap is shown and faded to full opacity, and the spinner is
                    // swapped for the user-location indicator.
                    mapSnapshotter.start(MapSnapshotter.SnapshotReadyCallback { result ->
                        mapView.setImageBitmap(result.bitmap)
                        mapView.animate().alpha(1.0f).setDuration(300).start()

                        loadingProgress.visibility = View.GONE
                        userLocationIndicator.visibility = View.VISIBLE
                    }, MapSnapshotter.ErrorHandler {
                        // Clearing the flag lets the next initializeMap call try again with the
                        // existing snapshotter.
                        isSnapshotLoaded = false
                    })
                }
            }
        }
    }

    /**
     * Null locations are dropped, so neither the text nor the map changes until a real location
     * arrives.
     */
    private fun refreshLocationState(location: Location?) {
        if (location != null) {
            // Update the UI
            GlobalScope.launch(block = FeedAroundMeViewHolderRefreshLocationStateClosure(this, location))

            // Update the map
            initializeMap()
        }
    }

    // endregion

    // region BaseFeedItemViewHolder Overrides

    override fun bind(item: FeedPost) {
        super.bind(item)

        // The spinner is shown only while no bitmap is present, so a holder that already shows a
        // map keeps it visible when bound again.
        if (mapView.drawable == null) {
            loadingProgress.visibility = View.VISIBLE
            userLocationIndicator.visibility = View.GONE
        }

        // This call depends on location permission, but the refreshLocationState call below also
        // reaches initializeMap whenever a location is cached.
        if (PermissionManager.instance.hasPermission(PermissionManager.PermissionType.LOCATION)) {
            initializeMap()
        }

        refreshLocationState(LocationManager.instance.lastUserLocation.value)

        // Without a current user, the avatar and badge keep whatever they showed before.
        AppManager.instance.currentUser?.let {
            GlideApp.with(context)
                .load(it.profile?.urlAvatarImage ?: "")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.avatar_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                .circleCrop()
                .into(avatarImage)

            // Official takes precedence over top user; a user with neither flag has the badge
            // hidden.
            if (it.isOfficial) {
                userBadge.setImageResource(R.drawable.user_badge_official_small)
            } else if (it.isTopUser) {
                userBadge.setImageResource(R.drawable.user_badge_top_small)
            } else {
                userBadge.visibility = View.GONE
            }
        }
    }

    override fun getTransitionSharedElements(position: Int): MutableMap<String, Pair<String, View>>? {
        val transitionPairs = super.getTransitionSharedElements(position)

        // Position 3, for example, gives "transition_3_mapContainer".
        mapContainer.transitionName = String.format(transitionFormatMapContainer, position)
        dataContainer.transitionName = String.format(transitionFormatDataContainer, position)

        // If the parent returns null, nothing is added and null is returned.
        transitionPairs?.put(
            "keyTransitionMapContainer",
            Pair(mapContainer.transitionName, mapContainer)
        )

        transitionPairs?.put(
            "keyTransitionDataContainer",
            Pair(dataContainer.transitionName, dataContainer)
        )

        return transitionPairs
    }

    // endregion

    // region Companion Object

    companion object {
        const val transitionFormatMapContainer = "transition_%d_mapContainer"
        const val transitionFormatDataContainer = "transition_%d_dataContainer"
    }

    // endregion
}
