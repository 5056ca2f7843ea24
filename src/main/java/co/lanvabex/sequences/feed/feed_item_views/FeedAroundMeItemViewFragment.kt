/*
 * Shows a feed post detail screen with a map around the user and a list of nearby map tags that
 * can be played as a generated playlist. onViewCreated wires the list adapter, the listeners and
 * the map, then starts the postponed shared-element transition. The selectedCluster and
 * aroundMeTagsPreview LiveData of the shared aroundMeViewModel both feed refreshAdapterData, which
 * lists the selection when it is non-empty and the preview otherwise. Location updates hide or
 * show the progress bar, launch a background block and center the camera once. The companion
 * builds the routing URL whose transition names initializeFromArguments reads back into
 * sharedTransitions.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.transition.TransitionInflater
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.extensions.toBase64UrlEncoded
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.global.views.cancellable_nested_scroll.CancellableNestedScrollView
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.LocationManager
import co.lanvabex.managers.PermissionManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.RoutingFragment
import co.lanvabex.managers.RoutingScreenFactory
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.FeedPost
import co.lanvabex.models.MapTag
import co.lanvabex.models.Playlist
import co.lanvabex.models.PlaylistTrack
import co.lanvabex.sequences.feed.feed_item_views.helper_views.PullToDismissViewGroup

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap

import java.util.UUID

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FeedAroundMeItemViewFragment : BaseFeedItemViewFragment() {
    /**
     * Read only after an isInitialized check, because it has no value until assigned, and
     * initializeMap, which requests the map, runs only with location permission.
     */
    internal lateinit var mapboxMap: MapboxMap
    private lateinit var mapTagAdapter: FeedAroundMeItemViewAdapter
    /**
     * When this becomes empty the observer in initializeListeners clears the selection too; a
     * non-empty value only becomes the selection when the cluster container is tapped with nothing
     * selected.
     */
    val highlightedCluster = MutableLiveData<List<MapTag>>()

    private lateinit var mapView: MapView

    /**
     * Keeps later location updates from moving the camera, so only the first usable location
     * recenters the map.
     */
    private var initialLocationLoaded = false
    /**
     * True while a finger is down on the map, so dragging the map doesn't trigger pull-to-dismiss.
     */
    internal var isPreventingDismiss = false

    override fun getCardContainer(): CardView? = requireView().findViewById(R.id.cardContainer)
    override fun getActionButton(): View? = requireView().findViewById(R.id.postAction)
    override fun getShareButton(): ImageView? = requireView().findViewById(R.id.postActionShare)
    override fun getItemToTopButton(): View? = requireView().findViewById(R.id.itemToTopButton)
    override fun getItemCloseButton(): View? = requireView().findViewById(R.id.itemCloseButton)
    override fun getPullToDismiss(): PullToDismissViewGroup? = requireView().findViewById(R.id.pullToDismiss)
    override fun getScrollContainer(): CancellableNestedScrollView? = requireView().findViewById(R.id.itemScrollLayout)

    override fun shouldPreventPullToDismiss() = isPreventingDismiss

    /**
     * Missing keys become empty strings; the names are applied to the views later in
     * initializeViewsAndData.
     */
    override fun initializeFromArguments() {
        super.initializeFromArguments()

        if(arguments != null) {
            sharedTransitions[keyTransitionMapContainer] = arguments?.getString(keyTransitionMapContainer) ?: ""
            sharedTransitions[keyTransitionDataContainer] = arguments?.getString(keyTransitionDataContainer) ?: ""
            // This key is a literal string that must match the one used in initializeViewsAndData,
            // queryFormat and getInitializationUrl.
            sharedTransitions["keyTransitionActionContainer"] = arguments?.getString("keyTransitionActionContainer") ?: ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sharedElementEnterTransition = TransitionInflater.from(context)
            .inflateTransition(R.transition.transition_shared_element_default)
        sharedElementReturnTransition = TransitionInflater.from(context)
            .inflateTransition(R.transition.transition_shared_element_default)
        // Holds the shared-element entry until startPostponedEnterTransition at the end of
        // onViewCreated, after the transition names have been assigned to the views.
        postponeEnterTransition()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_feed_item_around_me, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // mapView is assigned in onViewCreated, so these forwarding callbacks depend on the view
        // having been created first.
        mapView.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onStop() {
        super.onStop()
        mapView.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mapView = view.findViewById(R.id.coverMap)

        val context = view.context

        // The adapter shares the fragment's aroundMeViewModel and follows the view's lifecycle
        // rather than the fragment's.
        mapTagAdapter = FeedAroundMeItemViewAdapter(context, viewLifecycleOwner, viewModel.aroundMeViewModel)
        mapTagAdapter.delegate = (FeedAroundMeItemViewFragmentOnViewCreatedInlinedWithLambda1(view, this))

        // Must run before initializeMap, which initializeViewsAndData calls and which asks this
        // MapView for its map.
        mapView.onCreate(savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.tagItemsRecycler).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.tagItemsRecycler).adapter = mapTagAdapter
        // With nested scrolling off, the list scrolls together with the outer scroll container
        // instead of on its own.
        requireView().findViewById<RecyclerView>(R.id.tagItemsRecycler).isNestedScrollingEnabled = false

        // Listeners come first so the observers are registered before loadTagsAroundMe runs and
        // before any location update arrives.
        initializeListeners()
        initializeViewsAndData()

        startPostponedEnterTransition()
    }

    private fun initializeListeners() {
        requireView().findViewById<ImageView>(R.id.mapCenterLocation).setOnClickListener {
            // Does nothing until the map is ready or while no last location is known; zoom 17 is
            // the same as in refreshLocationState.
            if(::mapboxMap.isInitialized) {
                LocationManager.instance.lastUserLocation.value?.let { lastUserLocation ->
                    val updatedLatLng = LatLng(lastUserLocation.latitude, lastUserLocation.longitude)
                    val position = CameraPosition.Builder()
                        .target(updatedLatLng)
                        .zoom(17.0)
                        .build()

                    mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position))
                }
            }
        }
        getActionButton()?.setOnClickListener {
            playCluster()
        }

        requireView().findViewById<TextView>(R.id.shuffleTags).setOnClickListener {
            playCluster(true)
        }

        getShareButton()?.setOnClickListener(FeedAroundMeItemViewFragmentInitializeListenersClosure4(this))

        // One tap cycles the cluster state: with no selection it copies highlightedCluster into
        // selectedCluster and switches to the primary style with the close label; with more than
        // one selected it clears the selection and restores the white style with the show label;
        // with exactly one it plays that tag. Example: a highlighted cluster of 3 gives a
        // selection of 3 on the first tap and an empty one on the second, while a highlighted
        // cluster of 1 plays its track on the second tap.
        requireView().findViewById<ConstraintLayout>(R.id.selectedClusterContainer).setOnClickListener {
            val selectedCluster = viewModel.aroundMeViewModel.selectedCluster.value?.size ?: 0

            if(selectedCluster == 1) {
                viewModel.aroundMeViewModel.selectedCluster.value?.firstOrNull()?.let { mapTag ->
                    mapTag.track?.let { track ->
                        MusicPlayerManager.instance.playTrack(track)
                    }
                }
            } else if(selectedCluster > 1) {
                viewModel.aroundMeViewModel.selectedCluster.value = arrayListOf()

                requireView().findViewById<ConstraintLayout>(R.id.selectedClusterContainer).background = resources.getDrawable(R.drawable.background_radius_10dp_white, null)
                requireView().findViewById<TextView>(R.id.selectedClusterLabel).setTextColor(ContextCompat.getColor(context!!, R.color.colorLightBlack))
                requireView().findViewById<TextView>(R.id.selectedClusterActionButton).setTextColor(ContextCompat.getColor(context!!, R.color.colorBlueFacebook))
                requireView().findViewById<TextView>(R.id.selectedClusterActionButton).text = getString(R.string.map_cluster_show)
            } else {
                viewModel.aroundMeViewModel.selectedCluster.value = highlightedCluster.value

                requireView().findViewById<ConstraintLayout>(R.id.selectedClusterContainer).background = resources.getDrawable(R.drawable.background_radius_10dp_primary, null)
                requireView().findViewById<TextView>(R.id.selectedClusterLabel).setTextColor(Color.WHITE)
                requireView().findViewById<TextView>(R.id.selectedClusterActionButton).setTextColor(Color.WHITE)
                requireView().findViewById<TextView>(R.id.selectedClusterActionButton).text = getString(R.string.map_cluster_close)
            }
        }

        // Only an empty highlight is passed on, clearing any selection left from an earlier
        // cluster.
        highlightedCluster.observe(this, Observer<List<MapTag>> {
            if(it.size == 0) {
                viewModel.aroundMeViewModel.selectedCluster.value = it
            }
        })

        // Both observers rebuild the list, so a change to either the selection or the preview is
        // shown.
        viewModel.aroundMeViewModel.selectedCluster.observe(this, Observer {
            refreshAdapterData()
        })

        viewModel.aroundMeViewModel.aroundMeTagsPreview.observe(this, Observer {
            refreshAdapterData()
        })

        viewModel.aroundMeViewModel.loadTagsAroundMe()
    }

    /**
     * A single selected tag plays alone, ignoring shouldShuffle; otherwise a new playlist is built
     * from the selection when it has more than one tag, and from the whole preview when it is
     * empty.
     */
    private fun playCluster(shouldShuffle: Boolean = false) {
        val selectedCluster = viewModel.aroundMeViewModel.selectedCluster.value?.size ?: 0

        if(selectedCluster == 1) {
            viewModel.aroundMeViewModel.selectedCluster.value?.firstOrNull()?.let { mapTag ->
                mapTag.track?.let { track ->
                    MusicPlayerManager.instance.playTrack(track)
                }
            }
        } else {
            val trackList = if(selectedCluster > 1) {
                viewModel.aroundMeViewModel.selectedCluster.value
            } else {
                viewModel.aroundMeViewModel.aroundMeTagsPreview.value
            }

            // A random id gives each generated playlist a distinct identity on every play.
            val playlistId = UUID.randomUUID().toString()
            val playlistName = context!!.getString(R.string.feed_around_me_playlist_name)

            val playlist = Playlist(playlistId, playlistName)

            // Positions follow list order, e.g. three tags become tracks at indices 0, 1 and 2; a
            // null preview leaves playlistTracks null.
            playlist.playlistTracks = trackList?.mapIndexed { index, mapTag ->
                PlaylistTrack(playlist.id, mapTag.trackId, index, track = mapTag.track)
            }?.toMutableList()

            MusicPlayerManager.instance.playTrack(playlist, shuffled = shouldShuffle)
        }
    }

    private fun initializeMap() {
        // While a finger is down the outer scroll and pull-to-dismiss are blocked so the map can
        // be panned; UP or CANCEL restores both.
        mapView.setOnTouchListener { _, motionEvent ->
            when(motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    isPreventingDismiss = true
                    getScrollContainer()?.setScrollingEnabled(false)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    isPreventingDismiss = false
                    getScrollContainer()?.setScrollingEnabled(true)
                }
            }

            // Returning false leaves the event unconsumed, so the map still gets it for its own
            // gestures.
            false
        }

        mapView.getMapAsync(FeedAroundMeItemViewFragmentInitializeMapClosure2(this))
    }

    private fun initializeViewsAndData() {
        // These must be set before startPostponedEnterTransition so the shared elements match
        // those of the previous screen.
        requireView().findViewById<ConstraintLayout>(R.id.coverGrid).transitionName = sharedTransitions[keyTransitionMapContainer]
        requireView().findViewById<ConstraintLayout>(R.id.dataContainer).transitionName = sharedTransitions[keyTransitionDataContainer]
        requireView().findViewById<ConstraintLayout>(R.id.postActionsContainer).transitionName = sharedTransitions["keyTransitionActionContainer"]

        // Clips the map to the container's outline so it doesn't draw past the container's shape.
        requireView().findViewById<LinearLayout>(R.id.coverMapContainer).clipToOutline = true

        // Without location permission the map gets no touch listener and no map request, so
        // mapboxMap stays unset.
        if(PermissionManager.instance.hasPermission(PermissionManager.PermissionType.LOCATION)) {
            initializeMap()
        }

        LocationManager.instance.lastUserLocation.observe(this, Observer {
            refreshLocationState(it)
        })

        // Runs the state update at once with the current value; a null value shows the progress
        // bar.
        refreshLocationState(LocationManager.instance.lastUserLocation.value)

        // Show current user details
        val currentUser = AppManager.instance.currentUser
        // Skipped when there is no current user; for the badge, official takes precedence over top
        // user, and a user who is neither gets the badge hidden.
        if(currentUser != null) {
            GlideApp.with(context!!)
                .load(currentUser.profile?.urlAvatarImage ?: "")
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.avatar_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                .circleCrop()
                .into(requireView().findViewById<ImageView>(R.id.avatarImage))

            if(currentUser.isOfficial) {
                requireView().findViewById<ImageView>(R.id.userBadge).setImageResource(R.drawable.user_badge_official_small)
            } else if(currentUser.isTopUser) {
                requireView().findViewById<ImageView>(R.id.userBadge).setImageResource(R.drawable.user_badge_top_small)
            } else {
                requireView().findViewById<ImageView>(R.id.userBadge).visibility = View.GONE
            }
        }
    }

    /**
     * The selection takes priority; if both the selection and the preview are empty or null, the
     * adapter keeps whatever data it had.
     */
    private fun refreshAdapterData() {
        val selectedCluster = viewModel.aroundMeViewModel.selectedCluster.value?.size ?: 0
        if(selectedCluster > 0) {
            mapTagAdapter.setData(viewModel.aroundMeViewModel.selectedCluster.value!!)
        } else {
            viewModel.aroundMeViewModel.aroundMeTagsPreview.value?.let {
                mapTagAdapter.setData(it)
            }
        }
    }

    /**
     * A non-null location hides the progress bar, hands the location to a background coroutine and
     * centers the map at most once; null shows the progress bar.
     */
    fun refreshLocationState(location: Location?) {
        if(location != null) {
            requireView().findViewById<ProgressBar>(R.id.loadingProgress)?.visibility = View.GONE

            GlobalScope.launch(block = FeedAroundMeItemViewFragmentRefreshLocationStateClosure(this, location))

            // If the map isn't ready when a location arrives, the flag stays false and a later
            // update does the centering.
            if(::mapboxMap.isInitialized && !initialLocationLoaded) {
                val updatedLatLng = LatLng(location.latitude, location.longitude)
                val position = CameraPosition.Builder()
                    .target(updatedLatLng)
                    .zoom(17.0)
                    .build()

                mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position))

                initialLocationLoaded = true
            }
        } else {
            requireView().findViewById<ProgressBar>(R.id.loadingProgress).visibility = View.VISIBLE
        }
    }

    companion object: RoutingScreenFactory {
        override var urlHost: String = "feedAroundMeItemView"
        /**
         * Placeholder order is preload screen, serialized post, selected index as an integer, then
         * the map, data and action transition names; getInitializationUrl passes values in exactly
         * this order.
         */
        override var queryFormat: String? = "keyPreloadPreviousScreen=%s&keyItemPost=%s&keySelectedItemIndex=%d&$keyTransitionMapContainer=%s&$keyTransitionDataContainer=%s&keyTransitionActionContainer=%s"
        override var screenClass: Class<*> = FeedAroundMeItemViewFragment::class.java
        override var arguments: MutableList<Bundle>? = null
        override var fragmentContainerId: Int? = null

        const val keyTransitionMapContainer = "keyTransitionMapContainer"
        const val keyTransitionDataContainer = "keyTransitionDataContainer"

        /**
         * The bundle becomes the fragment's arguments, which initializeFromArguments reads.
         */
        override fun createInstance(argumentPath: Bundle?): RoutingFragment {
            return FeedAroundMeItemViewFragment().apply {
                arguments = argumentPath
            }
        }

        /**
         * Only the transition name, the first of each pair, is used and the View is ignored; a
         * missing entry or null map yields an empty value.
         */
        fun getInitializationUrl(postItem: FeedPost,
                                 selectedItemIndex: Int,
                                 sharedElements: Map<String, Pair<String, View>>?,
                                 preloadPrevious: String = "",
        ): String {
            // The post is serialized with the same Gson setup RESTManager provides, then each
            // string value is Base64 URL-encoded so it survives as a query parameter.
            val serializedItem = RESTManager.instance.generateGsonSerializers().toJson(postItem).toString()

            return "${getUrlBase()}?${
                String.format(queryFormat!!,
                    preloadPrevious.toBase64UrlEncoded(),
                    serializedItem.toBase64UrlEncoded(),
                    selectedItemIndex,
                    sharedElements?.get(keyTransitionMapContainer)?.first?.toBase64UrlEncoded() ?: "",
                    sharedElements?.get(keyTransitionDataContainer)?.first?.toBase64UrlEncoded() ?: "",
                    sharedElements?.get("keyTransitionActionContainer")?.first?.toBase64UrlEncoded() ?: ""
                )
            }"
        }
    }
}
