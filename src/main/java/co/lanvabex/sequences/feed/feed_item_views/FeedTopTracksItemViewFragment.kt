/*
 * Shows a feed post's top tracks as a full screen that is opened by a routing URL and animated in
 * with shared element transitions. The companion builds that URL: it serializes the post to JSON
 * with the REST manager's Gson, Base64-url-encodes it, and fills queryFormat with it, the preload
 * screen and the transition names. initializeFromArguments reads the transition names back into
 * sharedTransitions. onCreate postpones the enter transition, and onViewCreated resumes it only
 * after it has built the adapter, wired the listeners, set the transition names and loaded the
 * covers. The post's generatedData is cast to a list of tracks, which feeds the track list, the
 * cover grid and the play and shuffle buttons.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.os.Bundle
import android.transition.TransitionInflater
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.extensions.toBase64UrlEncoded
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.global.views.cancellable_nested_scroll.CancellableNestedScrollView
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.RoutingFragment
import co.lanvabex.managers.RoutingScreenFactory
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.FeedPost
import co.lanvabex.models.Track
import co.lanvabex.sequences.feed.feed_item_views.helper_views.PullToDismissViewGroup

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import kotlinx.android.synthetic.main.fragment_feed_item_top_tracks.view.*

class FeedTopTracksItemViewFragment : BaseFeedItemViewFragment() {
    // The companion is the routing factory, and createInstance hands the parsed argument bundle
    // straight to a new fragment.
    companion object : RoutingScreenFactory {
        override fun createInstance(argumentPath: Bundle?): RoutingFragment {
            val fragment = FeedTopTracksItemViewFragment()
            fragment.arguments = argumentPath
            return fragment
        }

        override var fragmentContainerId: Int? = null
        override var urlHost = "feedTopTracksItemView"
        /**
         * The six slots, in order, are the preload screen, the post JSON, the selected index (%d),
         * and then the recycler, data container and action container transition names. Every
         * string is Base64-url-encoded so that the JSON and the names can sit inside query values.
         */
        override var queryFormat: String? =
            "keyPreloadPreviousScreen=%s&keyItemPost=%s&keySelectedItemIndex=%d&keyTransitionRecycler=%s&" +
                    "keyTransitionDataContainer=%s&keyTransitionActionContainer=%s"
        override var screenClass: Class<*> = FeedTopTracksItemViewFragment::class.java
        override var arguments: MutableList<Bundle>? = null

        const val keyTransitionRecycler = "keyTransitionRecycler"
        const val keyTransitionDataContainer = "keyTransitionDataContainer"

        /**
         * Only the transition name, the first value of each pair, goes into the URL, and the View
         * is never read here. A null map or a missing key leaves that slot empty.
         */
        fun getInitializationUrl(
            postItem: FeedPost,
            selectedItemIndex: Int,
            sharedElements: Map<String, Pair<String, View>>?,
            preloadPrevious: String = ""
        ): String {
            val gson = RESTManager.instance.generateGsonSerializers()
            val dataItemJson = gson.toJson(postItem).toString()
            val keyUrl = "${getUrlBase()}?"
            val queryString = String.format(
                queryFormat!!,
                preloadPrevious.toBase64UrlEncoded(), dataItemJson.toBase64UrlEncoded(), selectedItemIndex,
                sharedElements?.get(keyTransitionRecycler)?.first.let { it?.toBase64UrlEncoded() } ?: "",
                sharedElements?.get(keyTransitionDataContainer)?.first.let { it?.toBase64UrlEncoded() } ?: "",
                sharedElements?.get(keyTransitionActionContainer)?.first.let { it?.toBase64UrlEncoded() } ?: ""
            )
            return "$keyUrl$queryString"
        }
    }

    private lateinit var tracksAdapter: FeedTopTracksItemViewAdapter

    override fun getItemCloseButton(): View? = requireView().itemCloseButton
    override fun getItemToTopButton(): View? = requireView().itemToTopButton
    override fun getShareCountText(): TextView? = null
    override fun getShareButton(): ImageView? = null
    override fun getActionButton(): View? = requireView().postAction
    override fun getParticleContainer(): ConstraintLayout? = null
    override fun getPullToDismiss(): PullToDismissViewGroup? = requireView().pullToDismiss
    override fun getCardContainer(): CardView? = requireView().cardContainer
    override fun getScrollContainer(): CancellableNestedScrollView? = requireView().itemScrollLayout
    override fun initializeFromArguments() {
        super.initializeFromArguments()
        arguments?.let {
            // A missing key is stored as an empty string rather than left out of the map.
            sharedTransitions[keyTransitionRecycler] = it.getString(keyTransitionRecycler) ?: ""
            sharedTransitions[keyTransitionDataContainer] = it.getString(keyTransitionDataContainer) ?: ""
            sharedTransitions[keyTransitionActionContainer] = it.getString(keyTransitionActionContainer) ?: ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedElementEnterTransition =
            TransitionInflater.from(context).inflateTransition(R.transition.transition_shared_element_default)
        sharedElementReturnTransition =
            TransitionInflater.from(context).inflateTransition(R.transition.transition_shared_element_default)
        // The transition is held until onViewCreated calls startPostponedEnterTransition, so the
        // shared elements animate toward views that already hold their data.
        postponeEnterTransition()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_feed_item_top_tracks, container, false)
    }

    private fun initializeListeners() {
        // Plays the post's tracks in order as a temporary playlist named by the feed top tracks
        // string. A tap does nothing while generatedData is null.
        getActionButton()?.setOnClickListener { view ->
            data.generatedData?.let {
                @Suppress("UNCHECKED_CAST")
                val tracks = (it as List<Track>)
                val tempPlaylist = viewModel.playlistViewModel.generateTempPlaylist(
                    context!!.getString(R.string.feed_top_tracks_playlist_name),
                    tracks
                )
                MusicPlayerManager.instance.playTrack(tempPlaylist)
            }
        }
        getShareButton()?.setOnClickListener {
        }
        // Saving the tracks as a playlist is handled by a separate listener object that is given
        // this fragment.
        requireView().generatePlaylistButton.setOnClickListener(FeedTopTracksItemViewFragmentInitializeListenersClosure3(this))
        // Does the same as the action button, but the temporary playlist is played shuffled.
        requireView().shuffleAll.setOnClickListener { view ->
            data.generatedData?.let {
                @Suppress("UNCHECKED_CAST")
                val tracks = it as List<Track>
                val tempPlaylist = viewModel.playlistViewModel.generateTempPlaylist(
                    context!!.getString(R.string.feed_top_tracks_playlist_name),
                    tracks
                )
                MusicPlayerManager.instance.playTrack(tempPlaylist, shuffled = true)
            }
        }
    }

    private fun initializeViewsAndData() {

        // These names have to match the ones set on the source screen's views, or the shared
        // element transition cannot pair the views.
        requireView().topTracksRecycler.transitionName = sharedTransitions[keyTransitionRecycler]
        requireView().dataContainer.transitionName = sharedTransitions[keyTransitionDataContainer]
        requireView().postActionsContainer.transitionName = sharedTransitions[keyTransitionActionContainer]

        data.generatedData?.let {
            @Suppress("UNCHECKED_CAST")
            tracksAdapter.setData(it as List<Track>)

            // The gray gradient stays only when no cover is loaded, because each loaded artwork
            // clears it.
            requireView().coverGrid.background =
                context!!.getDrawable(R.drawable.gradient_gray)
            val views = listOf(
                requireView().coverImage1,
                requireView().coverImage2,
                requireView().coverImage3
            )
            // With two tracks, covers 1 and 2 load artwork and cover 3 is hidden. With no tracks,
            // cover 1 shows the large placeholder, the other two are hidden and the gradient
            // stays.
            views.forEachIndexed { index, imageView ->
                if (it.size > index) {
                    requireView().coverGrid.background = null
                    GlideApp.with(context!!)
                        .load(it[index].artworkUrl)
                        .placeholder(R.drawable.placeholder_large)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .transition(
                            DrawableTransitionOptions.withCrossFade(
                                Utilities.glideCrossfadeBuilder
                            )
                        )
                        .into(imageView)
                } else {
                    if (index == 0) {
                        imageView.setImageResource(R.drawable.placeholder_large)
                    } else {
                        imageView.visibility = View.GONE
                    }
                }
            }

            requireView().playlistTitle.text = context!!.getString(R.string.feed_top_tracks_playlist_name)
            requireView().playlistMeta.text = context!!.getString(R.string.feed_top_tracks_title)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter must be created before initializeViewsAndData calls setData on it, or
        // reading the lateinit field would throw.
        tracksAdapter = FeedTopTracksItemViewAdapter(view.context, viewModel, viewLifecycleOwner)
        tracksAdapter.delegate = (FeedTopTracksItemViewFragmentOnViewCreatedInlinedWithLambda1(view, this))
        requireView().topTracksRecycler.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
        requireView().topTracksRecycler.adapter = tracksAdapter
        // Turning nested scrolling off lets the enclosing scroll container drive scrolling instead
        // of the list scrolling on its own.
        requireView().topTracksRecycler.isNestedScrollingEnabled = false

        initializeListeners()
        initializeViewsAndData()
        // This runs after the listeners and the data are in place, which resumes the transition
        // that onCreate postponed.
        startPostponedEnterTransition()
    }
}
