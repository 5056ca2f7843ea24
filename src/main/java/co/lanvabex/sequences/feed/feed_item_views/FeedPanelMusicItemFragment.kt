/*
 * Shows a music post (a single track, a chart or a playlist) as a full panel that a router opens
 * by URL, with shared-element transitions from the screen that opened it. The companion builds
 * that URL by Base64-encoding the serialized post, the index, the flags and each transition name
 * into a fixed query string; the router turns it back into arguments, and initializeFromArguments
 * copies the transition names into sharedTransitions. onCreate postpones the enter transition, and
 * onViewCreated then names the shared views, fills the header and picks the content kind before
 * starting it. Each content kind swaps one child fragment into the itemData container.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.graphics.Bitmap
import android.os.Bundle
import android.transition.TransitionInflater
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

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
import co.lanvabex.models.Chart
import co.lanvabex.models.FeedPost
import co.lanvabex.models.PanelContentMusic
import co.lanvabex.models.Playlist
import co.lanvabex.models.Track
import co.lanvabex.sequences.feed.feed_item_views.helper_views.PullToDismissViewGroup

import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

/**
 * The base fragment reaches this layout only through the get...() overrides below, each a lookup
 * by id through requireView(), so they throw if called before onCreateView has produced a view or
 * after it is destroyed.
 */
class FeedPanelMusicItemFragment : BaseFeedItemViewFragment() {
    /**
     * Static routing description: the router reads these properties to create this screen and to
     * address it by urlHost and the query built from queryFormat.
     */
    companion object: RoutingScreenFactory {
        override var screenClass: Class<*> = FeedPanelMusicItemFragment::class.java
        override var arguments: MutableList<Bundle>? = null
        override var fragmentContainerId: Int? = null
        override var urlHost: String = "feedPanelMusicItemView"
        /**
         * Nine placeholders, filled positionally by getInitializationUrl in exactly this order, so
         * a key added or moved here must be matched there; for example selectedItemIndex 2 and
         * startWithComments false give "keySelectedItemIndex=2&keyStartWithComments=false".
         */
        override var queryFormat: String? = "keyPreloadPreviousScreen=%s&keyItemPost=%s&keySelectedItemIndex=%d&keyStartWithComments=%b&keyTransitionContentImage=%s&keyTransitionContentTitle=%s&" +
            "keyTransitionContentBody=%s&keyTransitionActionContainer=%s&keyTransitionContentDataBackground=%s"

        /**
         * These names are both query and argument keys and keys into the sharedElements map and
         * sharedTransitions; the action container key is instead spelled as a literal in three
         * places, which must stay identical.
         */
        const val keyTransitionContentImage = "keyTransitionContentImage"
        const val keyTransitionContentTitle = "keyTransitionContentTitle"
        const val keyTransitionContentBody = "keyTransitionContentBody"
        const val keyTransitionContentDataBackground = "keyTransitionContentDataBackground"

        /**
         * The bundle set here is what initializeFromArguments reads back.
         */
        override fun createInstance(argumentPath: Bundle?): RoutingFragment = FeedPanelMusicItemFragment().apply {
            this.arguments = argumentPath
        }

        /**
         * Only the first item of each sharedElements pair, the transition name, goes into the URL;
         * the View is ignored. A null map or a missing key yields an empty field rather than an
         * error.
         */
        fun getInitializationUrl(postItem: FeedPost, selectedItemIndex: Int, sharedElements: Map<String, Pair<String, View>>?, startWithComments: Boolean = false,
                                 preloadPrevious: String = ""): String {
            // The post is serialized with the REST manager's Gson setup, and every string field is
            // Base64 URL-encoded so characters in the JSON or names cannot break the query syntax.
            val jsonString = RESTManager.instance.generateGsonSerializers().toJson(postItem).toString()
            // queryFormat is a nullable var, so this throws if anything has set it to null.
            return getUrlBase() + "?" + String.format(queryFormat!!, preloadPrevious.toBase64UrlEncoded(), jsonString.toBase64UrlEncoded(), selectedItemIndex, startWithComments,
                sharedElements?.get(keyTransitionContentImage)?.first?.toBase64UrlEncoded() ?: "",
                sharedElements?.get(keyTransitionContentTitle)?.first?.toBase64UrlEncoded() ?: "",
                sharedElements?.get(keyTransitionContentBody)?.first?.toBase64UrlEncoded() ?: "",
                sharedElements?.get("keyTransitionActionContainer")?.first?.toBase64UrlEncoded() ?: "",
                sharedElements?.get(keyTransitionContentDataBackground)?.first?.toBase64UrlEncoded() ?: ""
            )
        }
    }

    /**
     * Stays null until the related tracks child reports its playlist; a tap on the track meta area
     * before that passes null to playTrack.
     */
    internal var relatedTracksPlaylist: Playlist? = null

    /**
     * Chooses what the meta area shows from the post's generated data. Null data leaves the layout
     * untouched, while data of another type makes the cast throw.
     */
    private fun initializeContentData() {
        val contentData = data.generatedData as PanelContentMusic?
        contentData?.let {
            // Any type value that maps to none of the three music kinds falls to else and hides
            // the meta container.
            when (PanelContentMusic.ContentMusicType.from(contentData.type)) {
                PanelContentMusic.ContentMusicType.TRACK -> {
                    requireView().findViewById<ConstraintLayout>(R.id.contentItemMetaContainer).visibility = View.VISIBLE

                    initializeMusicTrackContent(contentData)
                }
                PanelContentMusic.ContentMusicType.CHART -> {
                    requireView().findViewById<ConstraintLayout>(R.id.contentItemMetaContainer).visibility = View.VISIBLE

                    initializeMusicChartContent(contentData)
                }
                PanelContentMusic.ContentMusicType.PLAYLIST -> {
                    requireView().findViewById<ConstraintLayout>(R.id.contentItemMetaContainer).visibility = View.VISIBLE

                    initializeMusicPlaylistContent(contentData)
                }
                else -> {
                    requireView().findViewById<ConstraintLayout>(R.id.contentItemMetaContainer).visibility = View.GONE
                }
            }
        }
    }

    private fun initializeListeners() {
        getShareButton()?.setOnClickListener(FeedPanelMusicItemFragmentInitializeListenersClosure(this))
    }

    /**
     * With initializeTracks false only the title and subtitle are rewritten; the action buttons
     * and the tracks child are left as they are.
     */
    internal fun initializeMusicChartContent(panelTrack: PanelContentMusic, initializeTracks: Boolean = true) {
        val pageChart = panelTrack.generatedData as Chart?

        pageChart?.let {
            requireView().findViewById<TextView>(R.id.contentItemTitle).text = pageChart.name

            // The format takes five values in order: track count, its plural word, follower count,
            // its plural word, and the total duration as a time string. For countTracks 12,
            // getQuantityString picks the plural form for 12. A chart without a playlist gets an
            // empty subtitle.
            requireView().findViewById<TextView>(R.id.contentItemSubtitle).text = pageChart.playlist?.let {
                context!!.getString(R.string.feed_playlist_meta).format(
                    it.countTracks,
                    context?.resources?.getQuantityString(R.plurals.song, it.countTracks.toInt()) ?: "0",
                    it.countFollowers,
                    context?.resources?.getQuantityString(R.plurals.follower, it.countFollowers.toInt()) ?: "0",
                    it.duration.toTimeString()
                )
            } ?: ""

            // The item and shuffle actions are made visible but disabled, as is the post action
            // button; this method never enables them again.
            if (initializeTracks) {
                requireView().findViewById<TextView>(R.id.contentItemExtra).text = ""

                requireView().findViewById<TextView>(R.id.itemAction).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.shuffleAction).visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.itemAction).isEnabled = false
                requireView().findViewById<TextView>(R.id.shuffleAction).isEnabled = false

                getActionButton()?.isEnabled = false
            }

            // A tracks child is added only when the chart has a playlist and initializeTracks is
            // true; replace drops whatever child was in itemData before.
            pageChart.playlist?.let {
                if (initializeTracks) {
                    val transaction = childFragmentManager.beginTransaction()
                    val playListTracks = FeedPanelMusicItemPlaylistTracksFragment.createInstance(it).apply {
                        delegate = FeedPanelMusicItemFragmentInitializeMusicChartContentInlinedLetLambda1(pageChart, this@FeedPanelMusicItemFragment, initializeTracks, panelTrack)
                    }
                    transaction.replace(R.id.itemData, playListTracks)
                    // commit() is asynchronous, so the child is attached after this method
                    // returns.
                    transaction.commit()
                }
            }
        }
    }

    /**
     * Here generatedData is the Playlist itself, so unlike the chart path the subtitle is always
     * formatted and the tracks child needs no extra null check.
     */
    internal fun initializeMusicPlaylistContent(panelTrack: PanelContentMusic, initializeTracks: Boolean = true) {
        val pageChart = panelTrack.generatedData as Playlist?
        pageChart?.let {
            requireView().findViewById<TextView>(R.id.contentItemTitle).text = it.title

            requireView().findViewById<TextView>(R.id.contentItemSubtitle).text = context!!.getString(R.string.feed_playlist_meta).format(
                it.countTracks,
                context?.resources?.getQuantityString(R.plurals.song, it.countTracks.toInt()) ?: "0",
                it.countFollowers,
                context?.resources?.getQuantityString(R.plurals.follower, it.countFollowers.toInt()) ?: "0",
                it.duration.toTimeString()
            )

            if (initializeTracks) {
                requireView().findViewById<TextView>(R.id.contentItemExtra).text = ""

                requireView().findViewById<TextView>(R.id.itemAction).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.shuffleAction).visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.itemAction).isEnabled = false
                requireView().findViewById<TextView>(R.id.shuffleAction).isEnabled = false

                getActionButton()?.isEnabled = false

                val transaction = childFragmentManager.beginTransaction()

                val playListTracks = FeedPanelMusicItemPlaylistTracksFragment.createInstance(pageChart).apply {
                    delegate = FeedPanelMusicItemFragmentInitializeMusicPlaylistContentInlinedLetLambda1(this@FeedPanelMusicItemFragment, initializeTracks, panelTrack)
                }

                transaction.replace(R.id.itemData, playListTracks)
                transaction.commit()
            }
        }
    }

    /**
     * The track path sets a play action on the meta area, fills title, artist and duration, then
     * shows either the post's article or a list of related tracks.
     */
    private fun initializeMusicTrackContent(panelTrack: PanelContentMusic) {
        val pageTrack = panelTrack.generatedData as Track?
        pageTrack?.let {
            requireView().findViewById<ConstraintLayout>(R.id.contentItemMetaContainer).setOnClickListener {
                // Reads the field at tap time, so it uses whatever playlist the related tracks
                // child has delivered by then.
                MusicPlayerManager.instance.playTrack(relatedTracksPlaylist)
            }

            requireView().findViewById<TextView>(R.id.contentItemTitle).text = it.name
            requireView().findViewById<TextView>(R.id.contentItemSubtitle).text = it.artistName
            val duration = it.averageDuration

            // A duration of zero or less shows as blank instead of a zero time.
            requireView().findViewById<TextView>(R.id.contentItemExtra).text = if (duration > 0) duration.toTimeString() else ""

            var requestOptions = RequestOptions()

            val transformations: MutableList<Transformation<Bitmap>> = mutableListOf()
            transformations.add(CenterCrop())
            transformations.add(RoundedCorners((10 * displayMetrics.density).toInt()))
            requestOptions = requestOptions.transform(*transformations.toTypedArray())

            getActionButton()?.setOnClickListener(FeedPanelMusicItemFragmentInitializeMusicTrackContentInlinedLetLambda2(it, this, panelTrack))

            // A non-empty article takes the place of related tracks; only in the else branch is
            // relatedTracksPlaylist ever filled.
            if (panelTrack.article.isNotEmpty()) {
                val transaction = childFragmentManager.beginTransaction()
                transaction.replace(R.id.itemData, FeedPanelMusicItemArticleFragment.createInstance(panelTrack))
                transaction.commit()
            } else {
                val transaction = childFragmentManager.beginTransaction()
                val trackDetails = FeedItemRelatedTracksFragment.createInstance(it)
                trackDetails.delegate = object : FeedItemRelatedTracksFragment.FeedPanelMusicRelatedTracksDelegate {
                    // Keeps the loaded playlist for the meta area's tap handler.
                    override fun relatedTracksPlaylistLoaded(pagePlaylist: Playlist) {
                        relatedTracksPlaylist = pagePlaylist
                    }
                }

                transaction.replace(R.id.itemData, trackDetails)
                transaction.commit()
            }
        }
    }

    /**
     * Transition names are set first because the shared-element transition matches views by name
     * once onViewCreated starts the postponed transition; a name missing from the arguments was
     * stored as "".
     */
    private fun initializeViewsAndData() {
        requireView().findViewById<ImageView>(R.id.contentImage).transitionName = sharedTransitions[keyTransitionContentImage]
        requireView().findViewById<TextView>(R.id.contentTitle).transitionName = sharedTransitions[keyTransitionContentTitle]
        requireView().findViewById<TextView>(R.id.contentBody).transitionName = sharedTransitions[keyTransitionContentBody]
        requireView().findViewById<View>(R.id.contentDataBackground).transitionName = sharedTransitions[keyTransitionContentDataBackground]
        requireView().findViewById<ConstraintLayout>(R.id.postActionsContainer).transitionName = sharedTransitions["keyTransitionActionContainer"]

        val contentData = data.generatedData as PanelContentMusic?

        contentData?.let {
            // DiskCacheStrategy.DATA caches the downloaded source image, the placeholder shows
            // until loading ends, and the result crossfades in; context!! throws if the fragment
            // is detached.
            GlideApp.with(context!!).load(it.imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.drawable.gradient_gray_20dp)
                .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                .into(requireView().findViewById<ImageView>(R.id.contentImage))

            requireView().findViewById<TextView>(R.id.contentTitle).text = it.title
            requireView().findViewById<TextView>(R.id.contentBody).text = it.body
        }
        // Runs after the header is filled; it may replace the child in itemData and sets the meta
        // area's visibility.
        initializeContentData()
        initializeListeners()
    }

    /**
     * These overrides hand the base fragment the views it drives: particle area, post actions,
     * counters, card, scroll area, close and to-top buttons and the pull-to-dismiss wrapper.
     */
    override fun getParticleContainer(): ConstraintLayout {
        return requireView().findViewById(R.id.particleContainer)
    }

    override fun getShareButton(): ImageView {
        return requireView().findViewById(R.id.postActionShare)
    }

    override fun getCommentButton(): ImageView {
        return requireView().findViewById(R.id.postActionComment)
    }

    override fun getLikeUnlikeButton(): ImageView {
        return requireView().findViewById(R.id.postActionLikeUnlike)
    }

    /**
     * Declared nullable, so callers here use ?. on it; findViewById returns null if the layout
     * lacks the id.
     */
    override fun getActionButton(): View? {
        return requireView().findViewById<TextView>(R.id.postAction)
    }

    override fun getLikeCountText(): TextView {
        return requireView().findViewById(R.id.postLikeCount)
    }

    override fun getShareCountText(): TextView {
        return requireView().findViewById(R.id.postShareCount)
    }

    override fun getCommentCountText(): TextView {
        return requireView().findViewById(R.id.postCommentCount)
    }

    /**
     * This panel always reports comment support to the base fragment.
     */
    override fun getIsSupportingComments(): Boolean {
        return true
    }

    override fun getCardContainer(): CardView {
        return requireView().findViewById(R.id.cardContainer)
    }

    override fun getScrollContainer(): CancellableNestedScrollView {
        return requireView().findViewById(R.id.itemScrollLayout)
    }

    override fun getItemCloseButton(): View? {
        return requireView().findViewById<ImageView>(R.id.itemCloseButton)
    }

    override fun getItemToTopButton(): View? {
        return requireView().findViewById<ImageView>(R.id.itemToTopButton)
    }

    override fun getPullToDismiss(): PullToDismissViewGroup {
        return requireView().findViewById(R.id.pullToDismiss)
    }

    /**
     * The base arguments are read first; each transition name then defaults to "" when absent, so
     * sharedTransitions holds all five keys afterwards.
     */
    override fun initializeFromArguments() {
        super.initializeFromArguments()

        arguments?.let {
            sharedTransitions[keyTransitionContentImage] = it.getString(keyTransitionContentImage) ?: ""
            sharedTransitions[keyTransitionContentTitle] = it.getString(keyTransitionContentTitle) ?: ""
            sharedTransitions[keyTransitionContentBody] = it.getString(keyTransitionContentBody) ?: ""
            sharedTransitions[keyTransitionContentDataBackground] = it.getString(keyTransitionContentDataBackground) ?: ""
            sharedTransitions["keyTransitionActionContainer"] = it.getString("keyTransitionActionContainer") ?: ""
        }
    }

    /**
     * Enter and return use the same shared-element transition; postponing keeps the enter
     * animation from running before onViewCreated has named and filled the views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedElementEnterTransition = TransitionInflater.from(context).inflateTransition(R.transition.transition_shared_element_default)
        sharedElementReturnTransition = TransitionInflater.from(context).inflateTransition(R.transition.transition_shared_element_default)
        postponeEnterTransition()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_feed_item_panel_music, container, false)
    }

    /**
     * The postponed transition is started only after initializeViewsAndData, so the shared views
     * already carry their names and text.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeViewsAndData()
        startPostponedEnterTransition()
    }
}
