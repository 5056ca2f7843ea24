/*
 * Shows one feed card as a playlist generated for a chosen emotion, with a cover grid, a title and
 * meta line, a track list and a shuffle button. The companion builds a routing URL that carries
 * the post, the item index, the emotion id and the shared-element transition names, each string
 * Base64-URL encoded. The fragment reads these back in initializeFromArguments and postpones its
 * enter transition in onCreate. onViewCreated then builds the track adapter, wires the listeners
 * and starts the playlist load before starting the transition. Each non-null playlist the load
 * emits goes both to playlistLiveData, whose observer fills the header views, and to the adapter.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionInflater

import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.extensions.toBase64UrlEncoded
import co.lanvabex.global.extensions.toTimeString
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.global.views.cancellable_nested_scroll.CancellableNestedScrollView
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.RoutingFragment
import co.lanvabex.managers.RoutingScreenFactory
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.FeedPost
import co.lanvabex.models.Playlist
import co.lanvabex.sequences.feed.feed_item_views.helper_views.PullToDismissViewGroup

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

import kotlin.Pair

class FeedFeelLikeItemViewFragment : BaseFeedItemViewFragment() {
    internal lateinit var playlistTracksAdapter: FeedFeelLikeItemViewAdapter
    /**
     * Replaced by the bundle value in initializeFromArguments; Bundle.getInt gives 0 when the key
     * is absent, so the load then asks for id 0.
     */
    private var selectedEmotionId = 0
    /**
     * Holds the latest loaded playlist: the observer in initializeListeners renders it and the
     * shuffle handler reads its current value.
     */
    internal val playlistLiveData = MutableLiveData<Playlist>()

    override fun getActionButton(): View? =
        requireView().findViewById<TextView>(R.id.postAction)
    override fun getCardContainer(): CardView =
        requireView().findViewById(R.id.cardContainer)
    override fun getScrollContainer(): CancellableNestedScrollView =
        requireView().findViewById(R.id.itemScrollLayout)
    override fun getPullToDismiss(): PullToDismissViewGroup =
        requireView().findViewById(R.id.pullToDismiss)
    override fun getItemCloseButton(): View =
        requireView().findViewById<ImageView>(R.id.itemCloseButton)
    override fun getItemToTopButton(): View =
        requireView().findViewById<ImageView>(R.id.itemToTopButton)
    /**
     * This layout has no particle container, share button or share count text, so these three
     * getters return null.
     */
    override fun getParticleContainer(): ConstraintLayout? =
        null
    override fun getShareButton(): ImageView? =
        null
    override fun getShareCountText(): TextView? =
        null

    /**
     * Both buttons start disabled and are enabled only when the first playlist reaches the
     * observer, so neither can act before a playlist exists.
     */
    private fun initializeListeners() {
        //Initialize button to invalid state
        getActionButton()?.isEnabled = false
        requireView().findViewById<TextView>(R.id.shuffleAll).isEnabled = false

        playlistLiveData.observe(this, {playlistReceived ->
            getActionButton()?.isEnabled = true
            requireView().findViewById<TextView>(R.id.shuffleAll).isEnabled = true
            // The grid first gets the gray gradient, which is cleared below as soon as at least
            // one cover URL is present.
            requireView().findViewById<ConstraintLayout>(R.id.coverGrid).background =
                    context!!.getDrawable(R.drawable.gradient_gray)
            arrayOf<ImageView>(
                requireView().findViewById(R.id.coverImage1),
                requireView().findViewById(R.id.coverImage2),
                requireView().findViewById(R.id.coverImage3)
            ).asList().apply {
                // With trackCovers of size 2, images 1 and 2 load those URLs and image 3 is
                // hidden; with null or empty covers, image 1 shows the gradient, images 2 and 3
                // are hidden and the grid keeps its gray background.
                this.forEachIndexed { index, coverImage ->
                    if (playlistReceived.trackCovers != null && playlistReceived.trackCovers!!.size > index) {
                        requireView().findViewById<ConstraintLayout>(R.id.coverGrid).background = null
                        GlideApp
                            .with(context!!)
                            .load(playlistReceived.trackCovers!![index])
                            .placeholder(R.drawable.gradient_gray)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .transition(withCrossFade(Utilities.glideCrossfadeBuilder))
                            .into(coverImage)
                    } else {
                        if (index != 0)
                            coverImage.visibility = View.GONE
                        else
                            coverImage.setImageResource(R.drawable.gradient_gray)
                    }
                }
            }
            requireView().findViewById<TextView>(R.id.playlistTitle).text = playlistReceived.title

            // Fills the meta format with the track count, the plural form of "song" for that
            // count, and the duration as produced by toTimeString.
            requireView().findViewById<TextView>(R.id.playlistMeta).text = String
                .format(
                    context!!.getString(R.string.feed_playlist_meta_short),
                    playlistReceived.countTracks,
                    context?.resources?.getQuantityString(
                        R.plurals.song,
                        playlistReceived.countTracks.toInt()
                    ) ?: "0",
                    playlistReceived.duration.toTimeString()
                )
        })

        requireView().findViewById<TextView>(R.id.generatePlaylistButton)
            .setOnClickListener(FeedFeelLikeItemViewFragmentInitializeListenersClosure2(this))

        requireView().findViewById<TextView>(R.id.shuffleAll)
            .setOnClickListener {
                // Does nothing when no playlist has loaded yet; otherwise the whole playlist is
                // handed to the player in shuffled order.
                playlistLiveData.value?.let {
                    MusicPlayerManager.instance.playTrack(playlist = it, shuffled = true)
                }
            }
    }

    /**
     * The transition names come from sharedTransitions, so initializeFromArguments must have
     * filled it first or the shared-element transition has no names to match.
     */
    private fun initializeViewsAndData() {
        requireView().findViewById<ConstraintLayout>(R.id.coverGrid)
            .transitionName = sharedTransitions[keyTransitionCoverGrid]
        requireView().findViewById<ConstraintLayout>(R.id.dataContainer)
            .transitionName = sharedTransitions[keyTransitionDataContainer]
        requireView().findViewById<ConstraintLayout>(R.id.postActionsContainer)
            .transitionName = sharedTransitions[keyTransitionActionContainer]

        // The subscription is kept in disposableSubscription with the fragment's other
        // subscriptions.
        disposableSubscription.add(
            viewModel.feelLikeViewModel.loadEmotionPlaylist(selectedEmotionId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = {
                    if (it.value != null) {
                        playlistLiveData.value = it.value
                        playlistTracksAdapter.setData(it.value)
                    }
                }, onError = FeedFeelLikeItemViewFragmentInitializeViewsAndDataClosure)
        )
    }

    /**
     * Acts as the routing factory for this screen: the router builds URLs from urlHost and
     * queryFormat and gets instances from createInstance.
     */
    companion object : RoutingScreenFactory {
        const val keySelectedEmotionId = "keySelectedEmotionId"
        const val keyTransitionCoverGrid = "keyTransitionCoverGrid"
        const val keyTransitionDataContainer = "keyTransitionDataContainer"

        override var urlHost: String = "feedFeelLikeItemView"
        /**
         * Seven placeholders in a fixed order: five Base64 strings and two integers, the item
         * index and the emotion id; getInitializationUrl must pass arguments in this same order.
         */
        override var queryFormat: String? = "keyPreloadPreviousScreen=%s&keyItemPost=%s&keySelectedItemIndex=%d&keySelectedEmotionId=%d&keyTransitionCoverGrid=%s&keyTransitionDataContainer=%s&keyTransitionActionContainer=%s"
        override var screenClass: Class<*> = FeedFeelLikeItemViewFragment::class.java
        override var arguments: MutableList<Bundle>? = null
        override var fragmentContainerId: Int? = null

        override fun createInstance(argumentPath: Bundle?): RoutingFragment {
            val fragment = FeedFeelLikeItemViewFragment()
            // The bundle is stored unchanged; it is parsed later in initializeFromArguments.
            fragment.arguments = argumentPath
            return fragment
        }

        /**
         * Serializes the post to JSON with the REST Gson setup and Base64-URL encodes every string
         * field. For example, when sharedElements is null the three transition fields are empty
         * strings and only the post, the index, the emotion id and the encoded preloadPrevious
         * carry data.
         */
        fun getInitializationUrl(
            postItem: FeedPost,
            selectedItemIndex: Int,
            selectedEmotionId: Int,
            sharedElements: Map<String, Pair<String, View>>?,
            preloadPrevious: String = ""
        ): String {
            val postJson = RESTManager.instance
                .generateGsonSerializers()
                .toJson(postItem)
                .toString()
            return getUrlBase() + "?" + String.format(
                queryFormat!!,
                preloadPrevious.toBase64UrlEncoded(),
                postJson.toBase64UrlEncoded(),
                selectedItemIndex,
                selectedEmotionId,
                (sharedElements?.get(keyTransitionCoverGrid)
                    ?.first?.toBase64UrlEncoded() ?: ""),
                (sharedElements?.get(keyTransitionDataContainer)
                    ?.first?.toBase64UrlEncoded() ?: ""),
                (sharedElements?.get(keyTransitionActionContainer)
                    ?.first?.toBase64UrlEncoded() ?: "")
                )
        }
    }

    /**
     * A missing transition name is stored as an empty string rather than null, so later map
     * lookups always find a String for these keys.
     */
    override fun initializeFromArguments() {
        super.initializeFromArguments()
        arguments?.let { bundle ->
            selectedEmotionId = bundle.getInt(keySelectedEmotionId)

            sharedTransitions[keyTransitionCoverGrid] =
                bundle.getString(keyTransitionCoverGrid) ?: ""

            sharedTransitions[keyTransitionDataContainer] =
                bundle.getString(keyTransitionDataContainer) ?: ""

            sharedTransitions[keyTransitionActionContainer] =
                bundle.getString(keyTransitionActionContainer) ?: ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Entering and returning use the same shared-element transition resource.
        sharedElementEnterTransition =
            TransitionInflater.from(context).inflateTransition(R.transition.transition_shared_element_default)

        sharedElementReturnTransition =
            TransitionInflater.from(context).inflateTransition(R.transition.transition_shared_element_default)

        // Holds the enter transition until onViewCreated has named the shared views;
        // startPostponedEnterTransition at its end releases it.
        postponeEnterTransition()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feed_item_feel_like, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Initialize adapter
        playlistTracksAdapter = FeedFeelLikeItemViewAdapter(view.context, viewLifecycleOwner)
        // The delegate is set before the adapter is attached to the recycler.
        playlistTracksAdapter.delegate = (FeedFeelLikeItemViewFragmentOnViewCreatedInlinedWithLambda1(view, this))

        requireView().findViewById<RecyclerView>(R.id.playlistTracksRecycler).apply {
            layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
            adapter = playlistTracksAdapter
            // With nested scrolling off, the list moves together with the enclosing
            // CancellableNestedScrollView instead of scrolling on its own.
            isNestedScrollingEnabled = false
        }

        // The adapter has to exist before initializeViewsAndData, whose onNext calls setData on
        // it, and listeners run first so both buttons are disabled before any data can arrive.
        initializeListeners()
        initializeViewsAndData()

        startPostponedEnterTransition()
    }
}
