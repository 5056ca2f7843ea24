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
import androidx.recyclerview.widget.RecyclerView

import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.extensions.toBase64UrlEncoded
import co.lanvabex.global.extensions.toTimeString
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.global.views.bottom_option_sheet.BottomOptionSheet
import co.lanvabex.global.views.cancellable_nested_scroll.CancellableNestedScrollView
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.RoutingFragment
import co.lanvabex.managers.RoutingScreenFactory
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.Chart
import co.lanvabex.models.FeedPost
import co.lanvabex.sequences.feed.feed_item_views.helper_views.PullToDismissViewGroup

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

class FeedChartItemViewFragment : BaseFeedItemViewFragment() {

    /** An adapter to fill the feed chart layout with list items */
    internal lateinit var chartTracksAdapter: FeedChartItemViewAdapter

    /**
     * Initialize all interactive elements inside the fragment layout. The actions associated to
     * various views are initialized here.
     */
    private fun initializeListeners() {
        /** Play the entire playlist */
        requireView().findViewById<TextView>(R.id.playButton).setOnClickListener {
            (this.data.generatedData as Chart?)?.playlist?.let { playlist ->
                MusicPlayerManager.instance.playTrack(playlist = playlist)
            }
        }

        /** Play the playlist in a random order */
        requireView().findViewById<TextView>(R.id.shuffleAllButton).setOnClickListener {
            (this.data.generatedData as Chart?)?.playlist?.let { playlist ->
                MusicPlayerManager.instance.playTrack(playlist = playlist, shuffled = true)
            }
        }

        /** Share button opens the standard share dialog */
        getShareButton()?.setOnClickListener {
            BottomOptionSheet().apply {
                sheetTitle = this@FeedChartItemViewFragment.getString(R.string.feed_item_share_option_title)
                setDefaultBottomSheetShareActions(this)
            }.show(fragmentManager ?: childFragmentManager, "BOTTOM_OPTION_SHEET_TAG")
        }

        /** Follow and unfollow toggle */
        getActionButton()?.setOnClickListener(FeedChartItemViewFragmentInitializeListenersClosure4(this))
    }

    /** Initialize views and their data */
    internal fun initializeViewsAndData() {
        /**
         * Apply shared view transition names to the views that will be animating between the feed
         * and fragment views.
         */
        requireView().findViewById<ConstraintLayout>(R.id.coverGrid).transitionName =
            sharedTransitions[keyTransitionCoverGrid]
        requireView().findViewById<ConstraintLayout>(R.id.dataContainer).transitionName =
            sharedTransitions[keyTransitionDataContainer]
        requireView().findViewById<ConstraintLayout>(R.id.postActionsContainer).transitionName =
            sharedTransitions["keyTransitionActionContainer"]

        /** Try to get the chart details from the current feed item */
        (data.generatedData as Chart?)?.let { dataChart ->
            /**
             * If there is a list of songs with the chart object fill the recycler view straight
             * away. Otherwise fetch the playlist using the associated id.
             */
            if (dataChart.playlist?.playlistTracks == null || dataChart.playlist!!.playlistTracks.isNullOrEmpty()) {
                val completedPlaylistObservable = viewModel.chartViewModel
                    .loadFullPlaylist(dataChart.playlistId)
                    .observeOn(AndroidSchedulers.mainThread())

                disposableSubscription.add(
                    completedPlaylistObservable
                        .subscribeBy(
                            onError = FeedChartItemViewFragmentInitializeViewsAndDataClosure1x1,
                            onNext = FeedChartItemViewFragmentInitializeViewsAndDataInlinedLetLambda1(
                                dataChart,
                                this
                            )
                        )
                )
            } else {
                chartTracksAdapter.setData(dataChart.playlist!!)
            }

            /**
             * Apply available playlist covers over the various chart images. If any images are not
             * available, apply the default gradient background.
             */
            requireView().findViewById<ConstraintLayout>(R.id.coverGrid).background =
                context?.getDrawable(R.drawable.gradient_gray)

            val containerCoverViewList = listOf(
                requireView().findViewById<ImageView>(R.id.coverImage1),
                requireView().findViewById(R.id.coverImage2),
                requireView().findViewById(R.id.coverImage3)
            )

            /** Load up available views with available covers */
            if (dataChart.coverUrl.isNotEmpty()) {
                GlideApp.with(context!!)
                    .load(dataChart.coverUrl)
                    .placeholder(R.drawable.gradient_gray)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                    .into(containerCoverViewList[0])

                containerCoverViewList[1].visibility = View.GONE
                containerCoverViewList[2].visibility = View.GONE
            } else {
                containerCoverViewList.forEachIndexed { index, imageView ->
                    dataChart.playlist?.trackCovers?.let { coverList ->
                        if (coverList.size > index) {
                            requireView().findViewById<ConstraintLayout>(R.id.coverGrid).background =
                                null
                            GlideApp.with(context!!)
                                .load(coverList[index])
                                .placeholder(R.drawable.gradient_gray)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                                .into(containerCoverViewList[index])
                        } else {
                            if (index == 0) {
                                containerCoverViewList[index].setImageResource(R.drawable.gradient_gray)
                            } else {
                                imageView.visibility = View.GONE
                            }
                        }
                    } ?: run {
                        if (index == 0) {
                            containerCoverViewList[index].setImageResource(R.drawable.gradient_gray)
                        } else {
                            imageView.visibility = View.GONE
                        }
                    }
                }
            }

            /**
             * Assign the chart name to the title and a formatted text involving various chart
             * details to the subtitle.
             */
            requireView().findViewById<TextView>(R.id.chartTitle).text = dataChart.name
            requireView().findViewById<TextView>(R.id.chartMeta).apply {
                text = when {
                    dataChart.playlist != null -> {
                        getActionButton()?.isSelected = dataChart.playlist!!.isFollowed

                        (getActionButton() as? android.widget.TextView)?.text =
                            getString(if (dataChart.playlist!!.isFollowed) R.string.unfollow else R.string.get)

                        String.format(
                            this@FeedChartItemViewFragment.context!!.getString(R.string.feed_chart_meta_full),
                            dataChart.playlist!!.countTracks, this@FeedChartItemViewFragment.resources.getQuantityString(
                                R.plurals.song, dataChart.playlist!!.countTracks.toInt()
                            ), dataChart.playlist!!.countFollowers, this@FeedChartItemViewFragment.resources.getQuantityString(
                                R.plurals.follower, dataChart.playlist!!.countFollowers.toInt()
                            ), dataChart.playlist!!.duration.toTimeString()
                        )
                    }
                    else -> ""
                }
            }
        }
    }

    /** Inflate the chart item layout */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_feed_item_chart, container, false)

    /** Initialize the children views and their data */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /**
         * Prepare the feed chart list and its recycler view.
         * @see FeedChartItemViewAdapter
         * @see R.id.chartTracksRecycler
         */
        chartTracksAdapter = FeedChartItemViewAdapter(view.context, viewLifecycleOwner)
        chartTracksAdapter.delegate = FeedChartItemViewFragmentOnViewCreatedInlinedWithLambda1(view, this)

        requireView().findViewById<RecyclerView>(R.id.chartTracksRecycler)
            .apply {
                layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
                adapter = chartTracksAdapter
                isNestedScrollingEnabled = false
            }

        /** Initialize component listeners */
        initializeListeners()

        /** Fill in views with their content */
        initializeViewsAndData()

        /** Start the pending animation transitions from the feed screen */
        startPostponedEnterTransition()
    }

    /** Setup the fragment in its default state */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /** Setup and prepare the shared content view transitions */
        sharedElementEnterTransition =
            TransitionInflater.from(context)
                .inflateTransition(R.transition.transition_shared_element_default)

        sharedElementReturnTransition =
            TransitionInflater.from(context)
                .inflateTransition(R.transition.transition_shared_element_default)

        /** Let animation transitions wait until the views are initialized */
        postponeEnterTransition()
    }

    /** Tells the parent whether this layout is supporting comments or not */
    override fun getIsSupportingComments(): Boolean = true

    /** Routing factory of this screen */
    companion object : RoutingScreenFactory {

        /** Dictionary key for the shared cover transition */
        const val keyTransitionCoverGrid = "keyTransitionCoverGrid"

        /** Dictionary key for the shared metadata with the cover transition */
        const val keyTransitionDataContainer = "keyTransitionDataContainer"

        /** Routing arguments of this screen */
        override var arguments: MutableList<Bundle>? = null

        /** Container the fragment is placed in */
        override var fragmentContainerId: Int? = null

        /** Create a new instance of this fragment */
        override fun createInstance(argumentPath: Bundle?): RoutingFragment {
            return FeedChartItemViewFragment().apply {
                arguments = argumentPath
            }
        }

        /** Define the communication host using a base URL */
        override var urlHost = "feedChartItemView"

        /** Define a query format to parse the URL */
        override var queryFormat: String? = "keyPreloadPreviousScreen=%s&keyItemPost=%s&" +
                "keySelectedItemIndex=%d&keyStartWithComments=%b&" +
                "keyTransitionCoverGrid=%s&keyTransitionDataContainer=%s&" +
                "keyTransitionActionContainer=%s"

        /** The class of the screen opened by this factory */
        override var screenClass: Class<*> = FeedChartItemViewFragment::class.java

        /** Create the URL with unique values that typically trigger various screen actions */
        fun getInitializationUrl(
            postItem: FeedPost,
            selectedItemIndex: Int,
            sharedElements: Map<String, Pair<String, View>>?,
            startWithComments: Boolean = false,
            preloadPrevious: String = ""
        ): String {
            val postJsonEncoded = RESTManager.instance
                .generateGsonSerializers()
                .toJson(postItem)
                .toString()

            return "${getUrlBase()}?${String.format(
                queryFormat!!,
                preloadPrevious.toBase64UrlEncoded(),
                postJsonEncoded.toBase64UrlEncoded(),
                selectedItemIndex,
                startWithComments,
                sharedElements?.get(keyTransitionCoverGrid)?.first
                    ?.toBase64UrlEncoded() ?: "",
                sharedElements?.get(keyTransitionDataContainer)?.first
                    ?.toBase64UrlEncoded() ?: "",
                sharedElements?.get("keyTransitionActionContainer")?.first
                    ?.toBase64UrlEncoded() ?: ""
            )}"
        }
    }

    /** Initialize fragment optional arguments from other fragments or other outside sources */
    override fun initializeFromArguments() {
        super.initializeFromArguments()

        /** Fill in the animation transition ids */
        arguments?.let { screenArguments ->
            sharedTransitions[keyTransitionCoverGrid] =
                screenArguments.getString(keyTransitionCoverGrid) ?: ""
            sharedTransitions[keyTransitionDataContainer] =
                screenArguments.getString(keyTransitionDataContainer) ?: ""
            sharedTransitions["keyTransitionActionContainer"] =
                screenArguments.getString("keyTransitionActionContainer") ?: ""
        }
    }

    /** Get a reference to the follow action button */
    override fun getActionButton(): View? =
        requireView().findViewById<TextView>(R.id.postAction)

    /** Get a reference to the root card container view */
    override fun getCardContainer(): CardView =
        requireView().findViewById(R.id.cardContainer)

    /** Get a reference to the fragment layout's available comment button */
    override fun getCommentButton(): ImageView =
        requireView().findViewById(R.id.postActionComment)

    /** Get a reference to the comment count views */
    override fun getCommentCountText(): TextView =
        requireView().findViewById(R.id.postCommentCount)

    /** Get a reference to the close and to top buttons */
    override fun getItemCloseButton(): View =
        requireView().findViewById<ImageView>(R.id.itemCloseButton)
    override fun getItemToTopButton(): View =
        requireView().findViewById<ImageView>(R.id.itemToTopButton)

    /** Get a reference to the like and unlike count views */
    override fun getLikeCountText(): TextView =
        requireView().findViewById(R.id.postLikeCount)

    /** Get a reference to the fragment layout's like/unlike button */
    override fun getLikeUnlikeButton(): ImageView =
        requireView().findViewById(R.id.postActionLikeUnlike)

    /** Get a reference to the heart particle container view */
    override fun getParticleContainer(): ConstraintLayout =
        requireView().findViewById(R.id.particleContainer)

    /** Get a reference to the scroll container with the pull-to-dismiss gesture */
    override fun getPullToDismiss(): PullToDismissViewGroup =
        requireView().findViewById(R.id.pullToDismiss)

    /** Get a reference to the fragment layout's scroll container */
    override fun getScrollContainer(): CancellableNestedScrollView =
        requireView().findViewById(R.id.itemScrollLayout)

    /** Get a reference to the fragment layout's share button */
    override fun getShareButton(): ImageView? =
        requireView().findViewById(R.id.postActionShare)

    /** Get a reference to the share count views */
    override fun getShareCountText(): TextView =
        requireView().findViewById(R.id.postShareCount)
}
