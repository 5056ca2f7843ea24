/*
 * Shows a personal playlist feed item as a fragment. onCreate sets the shared-element transitions
 * and holds the entry animation. onViewCreated builds the track list, wires the buttons and starts
 * loading the playlist, and only then releases the animation. Each loaded playlist goes to both
 * playlistLiveData, whose observer fills the cover grid, title, meta line and button states, and
 * the track adapter. The companion turns a feed post, an index and transition names into a routing
 * URL with Base64 URL-encoded query values, and creates instances from an argument bundle.
 */
package co.lanvabex.sequences.feed.feed_item_views

import androidx.transition.TransitionInflater
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_feed_item_just4me.*

class FeedJust4MeItemViewFragment : BaseFeedItemViewFragment() {

    // Set in onViewCreated before the playlist subscription starts, so the onNext callback that
    // calls setData never sees it uninitialised.
    private lateinit var playlistTracksAdapter: FeedJust4MeItemViewAdapter
    // Holds the latest loaded playlist. The play and shuffle click handlers read its value, so a
    // tap before any load does nothing.
    val playlistLiveData = MutableLiveData<Playlist>()


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        sharedElementEnterTransition =
            TransitionInflater.from(context).inflateTransition(R.transition.transition_shared_element_default)
        sharedElementReturnTransition =
            TransitionInflater.from(context).inflateTransition(R.transition.transition_shared_element_default)

        // The shared-element entry waits until startPostponedEnterTransition at the end of
        // onViewCreated, once views and transition names exist.
        postponeEnterTransition()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The root is not attached here because the fragment's container adds the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_feed_item_just4me, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        playlistTracksAdapter = FeedJust4MeItemViewAdapter(view.context, viewLifecycleOwner)
        playlistTracksAdapter.delegate = FeedJust4MeItemViewFragmentOnViewCreatedInlinedWithLambda1(view, this)

        playlistTracksRecycler.layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
        playlistTracksRecycler.adapter = playlistTracksAdapter
        // With nested scrolling off, the list does not pass scroll events up to its parents, so
        // the surrounding scroll container handles scrolling.
        playlistTracksRecycler.isNestedScrollingEnabled = false

        // Listeners come first so the buttons are disabled and the observer is registered before
        // the load below can post a playlist.
        initializeListeners()
        initializeViewsAndData()

        startPostponedEnterTransition()
    }

    // region Class Methods and Functions

    override fun initializeFromArguments() {

        super.initializeFromArguments()

        arguments?.run {

            // A missing key becomes an empty string, so lookups in sharedTransitions later yield
            // "" rather than null for these three keys.
            sharedTransitions[keyTransitionCoverGrid] = getString(keyTransitionCoverGrid) ?: ""
            sharedTransitions[keyTransitionDataContainer] = getString(keyTransitionDataContainer) ?: ""
            // The action-container key is a literal with no constant, and it must match the name
            // used in queryFormat and getInitializationUrl.
            sharedTransitions["keyTransitionActionContainer"] = getString("keyTransitionActionContainer") ?: ""
        }
    }

    private fun initializeListeners() {

        getActionButton()?.apply {
            // Play and shuffle stay disabled until the observer receives a playlist.
            isEnabled = false
        }

        shuffleAll.isEnabled = false

        playlistLiveData.observe(this, Observer<Playlist> {

            getActionButton()?.apply {
                isEnabled = true
            }

            shuffleAll.isEnabled = true

            // The gray gradient shows under the covers and is removed as soon as any cover image
            // is loaded.
            coverGrid.background = context!!.getDrawable(R.drawable.gradient_gray)

            // The cover count is compared with each slot index, as (size ?: 0) <= index. With 2
            // covers, slots 0 and 1 load images and slot 2 is hidden. With none or null, slot 0
            // shows the placeholder and slots 1 and 2 are hidden.
            listOf(coverImage1, coverImage2, coverImage3).forEachIndexed { index, imageView ->

                if (it.trackCovers?.size?: 0 <= index) {

                    if (index == 0) {

                        imageView.setImageResource(R.drawable.placeholder_large)

                    } else {

                        imageView.visibility = View.GONE
                    }

                } else {

                    coverGrid.background = null

                    // Disk caching is off, so each cover is fetched again on every bind, and it
                    // cross-fades in over the placeholder.
                    GlideApp.with(context!!)
                        .load(it.trackCovers!!.get(index))
                        .placeholder(R.drawable.placeholder_large)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                        .into(imageView)
                }
            }

            playlistTitle.text = it.title

            // The format string receives the track count, the plural word chosen for that count
            // and the duration as a time string. If resources are unavailable, the word falls back
            // to "0".
            playlistMeta.text = String.format(
                context!!.getString(R.string.feed_playlist_meta_short),
                it.countTracks,
                context?.resources?.getQuantityString(R.plurals.song, it.countTracks.toInt()) ?: "0",
                it.duration.toTimeString()
            )
        })

        getActionButton()?.setOnClickListener {

            playlistLiveData.value?.let { playlist ->

                MusicPlayerManager.instance.playTrack(playlist)
            }
        }

        // getShareButton returns null in this class, so this listener is never attached.
        getShareButton()?.setOnClickListener {

            // Sharing does nothing on this item
        }

        // Generation is handled by a separate listener object that holds this fragment.
        generatePlaylistButton.setOnClickListener(FeedJust4MeItemViewFragmentInitializeListenersClosure4(this))

        shuffleAll.setOnClickListener {

            // Same as play, but asks the player to shuffle. Nothing happens while no playlist is
            // loaded.
            playlistLiveData.value?.let { playlist ->

                MusicPlayerManager.instance.playTrack(
                    playlist,
                    shuffled = true
                )
            }
        }
    }

    private fun initializeViewsAndData() {

        // Gives the views the transition names passed by the previous screen so the shared-element
        // animation can pair them. With no names passed, they get empty names.
        coverGrid.transitionName = sharedTransitions[keyTransitionCoverGrid]
        dataContainer.transitionName = sharedTransitions[keyTransitionDataContainer]
        postActionsContainer.transitionName = sharedTransitions["keyTransitionActionContainer"]

        // The subscription is kept in disposableSubscription. Results are moved to the main thread
        // before the adapter and LiveData are touched, and errors go to a separate handler object.
        disposableSubscription.add(
            viewModel.playlistViewModel
                .loadJust4MePlaylist()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = FeedJust4MeItemViewFragmentInitializeViewsAndDataClosure,
                    onNext = {

                        it.value?.let { playlist ->

                            playlistLiveData.postValue(playlist)
                            // postValue queues the LiveData update, while setData runs at once, so
                            // the track list may update slightly before the header.
                            playlistTracksAdapter.setData(playlist)
                        }
                    }
                )
        )
    }

    // endregion Class Methods and Functions

    // region Child Views and ViewGroups

    override fun getCardContainer(): CardView? =
        view!!.findViewById(R.id.cardContainer)

    // These view lookups use view!!, so calling them before the view exists or after it is
    // destroyed throws.
    override fun getPullToDismiss(): PullToDismissViewGroup? =
        view!!.findViewById(R.id.pullToDismiss)

    override fun getScrollContainer(): CancellableNestedScrollView? =
        view!!.findViewById(R.id.itemScrollLayout)

    override fun getItemCloseButton(): View? =
        view!!.findViewById(R.id.itemCloseButton)

    override fun getActionButton(): View? =
        view!!.findViewById(R.id.postAction)

    // This item has no share button, particle container or share count, so these hooks return
    // null.
    override fun getShareButton(): ImageView? =
        null

    override fun getItemToTopButton(): View? =
        view!!.findViewById(R.id.itemToTopButton)

    override fun getParticleContainer(): ConstraintLayout? =
        null

    override fun getShareCountText(): TextView? =
        null

    // endregion Child Views and ViewGroups

    companion object : RoutingScreenFactory {

        // region Variables

        override var arguments: MutableList<Bundle>? = null
        override var fragmentContainerId: Int? = null
        override var urlHost: String = "feedJust4MeItemView"
        /**
         * Holds six placeholders, in the order the arguments are passed in getInitializationUrl:
         * three strings, the %d index, then three transition names.
         */
        override var queryFormat: String? = "keyPreloadPreviousScreen=%s&keyItemPost=%s&keySelectedItemIndex=%d&$keyTransitionCoverGrid=%s&$keyTransitionDataContainer=%s&keyTransitionActionContainer=%s"
        override var screenClass: Class<*> = FeedJust4MeItemViewFragment::class.java

        /**
         * Serve as keys in the argument bundle, in sharedTransitions and in the URL query.
         */
        const val keyTransitionCoverGrid = "keyTransitionCoverGrid"
        const val keyTransitionDataContainer = "keyTransitionDataContainer"

        // endregion Variables

        // region Initializers and Class Methods and Functions

        override fun createInstance(argumentPath: Bundle?): RoutingFragment {

            // The bundle becomes the fragment's arguments, which initializeFromArguments later
            // reads.
            val fragment = FeedJust4MeItemViewFragment()
            fragment.arguments = argumentPath
            return fragment
        }

        fun getInitializationUrl(postItem: FeedPost,
                                 selectedItemIndex: Int,
                                 sharedElements: Map<String, Pair<String, View>>?,
                                 preloadPrevious: String = ""): String {

            // The post is serialised to JSON with the app's configured Gson serializers before
            // being encoded.
            val albumGson = RESTManager.instance.generateGsonSerializers().toJson(postItem).toString()

            // Each string value is Base64 URL-encoded, and the index stays a plain number. Only
            // the first item of each pair, the transition name, is used, and a missing entry gives
            // an empty value.
            return getUrlBase() + "?" + String.format(queryFormat!!,
                preloadPrevious.toBase64UrlEncoded(),
                albumGson.toBase64UrlEncoded(),
                selectedItemIndex,
                sharedElements?.get(keyTransitionCoverGrid)?.first?.toBase64UrlEncoded() ?: "",
                sharedElements?.get(keyTransitionDataContainer)?.first?.toBase64UrlEncoded() ?: "",
                sharedElements?.get("keyTransitionActionContainer")?.first?.toBase64UrlEncoded() ?: "")
        }

        // endregion Initializers and Class Methods and Functions
    }
}
