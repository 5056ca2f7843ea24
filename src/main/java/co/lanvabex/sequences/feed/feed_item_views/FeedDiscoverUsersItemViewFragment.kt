/*
 * Shows a feed item that lists users to discover, inside the card, scroll, close and
 * pull-to-dismiss frame that BaseFeedItemViewFragment works through the overridden getters. The
 * router builds the screen with the companion's createInstance from a URL made by
 * getInitializationUrl. initializeFromArguments copies the shared-transition names into
 * sharedTransitions, and initializeViewsAndData later puts them on the title and list views.
 * onCreate postpones the enter transition, and onViewCreated starts it only after the adapter,
 * recycler and data load are set up. Follow taps and profile opens go through the adapter
 * delegate, which redraws the affected row in place.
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
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.extensions.toBase64UrlEncoded
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.global.views.cancellable_nested_scroll.CancellableNestedScrollView
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.RoutingFragment
import co.lanvabex.managers.RoutingScreenFactory
import co.lanvabex.models.FeedPost
import co.lanvabex.models.User
import co.lanvabex.sequences.feed.feed_item_views.helper_views.PullToDismissViewGroup
import co.lanvabex.sequences.profile.user.UserProfileFragment

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

class FeedDiscoverUsersItemViewFragment: BaseFeedItemViewFragment() {

    override fun getCardContainer(): CardView =
        requireView().findViewById(R.id.cardContainer)

    /**
     * This layout has no particle container, so null is returned.
     */
    override fun getParticleContainer(): ConstraintLayout? =
        null

    override fun getScrollContainer(): CancellableNestedScrollView =
        requireView().findViewById(R.id.itemScrollLayout)

    override fun getItemCloseButton(): View =
        requireView().findViewById<ImageView>(R.id.itemCloseButton)

    override fun getItemToTopButton(): View =
        requireView().findViewById<ImageView>(R.id.itemToTopButton)

    override fun getPullToDismiss(): PullToDismissViewGroup =
        requireView().findViewById(R.id.pullToDismiss)

    /**
     * Data-item refresh is turned off for this item type.
     */
    override fun shouldAllowDataItemRefresh(): Boolean {
        return false
    }

    override fun initializeFromArguments() {
        super.initializeFromArguments()

        // A missing argument is stored as an empty string, so these four keys are always present
        // in sharedTransitions after this call.
        if(arguments != null) {
            sharedTransitions[keyTransitionSectionTitle] = arguments?.getString(keyTransitionSectionTitle) ?: ""
            sharedTransitions[keyTransitionTitle] = arguments?.getString(keyTransitionTitle) ?: ""
            sharedTransitions[keyTransitionList] = arguments?.getString(keyTransitionList) ?: ""
            // The action-container key has no companion constant, so the literal string is used
            // both here and in getInitializationUrl, and the two must stay identical.
            sharedTransitions["keyTransitionActionContainer"] = arguments?.getString("keyTransitionActionContainer") ?: ""
        }
    }

    /**
     * Assigned in onViewCreated; the delegate callbacks and the load subscription use it only
     * after that.
     */
    private lateinit var userAdapter: FeedDiscoverUsersItemViewAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sharedElementEnterTransition = TransitionInflater.from(context).inflateTransition(R.transition.transition_shared_element_default)
        sharedElementReturnTransition = TransitionInflater.from(context).inflateTransition(R.transition.transition_shared_element_default)

        // Holds the shared-element animation until startPostponedEnterTransition at the end of
        // onViewCreated, so the transition names set in initializeViewsAndData exist before it
        // runs.
        postponeEnterTransition()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_feed_item_discover_users, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        userAdapter = FeedDiscoverUsersItemViewAdapter(view.context, viewLifecycleOwner)
        userAdapter.delegate = (object: FeedDiscoverUsersItemViewAdapter.DiscoverUserResultDelegate {
            override fun userFollowClicked(userIdx: Int, user: User) {
                // Once updateFollowing calls back, the row at userIdx is rebound with the same
                // user object.
                viewModel.discoverUsersViewModel.updateFollowing(user) {
                    userAdapter.updateUser(userIdx, user)
                }
            }

            override fun userSelected(userIdx: Int, user: User) {
                val slideAnimation = Pair(Pair(R.anim.slide_left, R.anim.slide_right), Pair(R.anim.slide_left, R.anim.slide_right))
                // After the profile screen is pushed, the profile is fetched again and the row at
                // userIdx is replaced with the fresh user. A null value leaves the row unchanged,
                // and errors are only printed. The subscription is added to
                // disposableSubscription.
                AppRoutingManager.instance.addFragmentToNavigationStack(UserProfileFragment.getInitializationUrl(user.id, user), R.id.rootSecondaryFragmentContainer, slideAnimation, null) {
                    RESTManager.instance.getUserProfile(user.id).observeOn(AndroidSchedulers.mainThread()).subscribeBy(onError = { error ->
                        error.printStackTrace()
                    }, onNext = { optional ->
                        val data = optional.value

                        if (data != null) {
                            userAdapter.updateUser(userIdx, data)
                        }
                    }).addTo(disposableSubscription)
                }
            }
        })

        requireView().findViewById<RecyclerView>(R.id.usersRecycler).layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.usersRecycler).adapter = userAdapter
        (requireView().findViewById<RecyclerView>(R.id.usersRecycler).itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        // Nested scrolling is off, so scrolling is left to the enclosing scroll container rather
        // than the recycler.
        requireView().findViewById<RecyclerView>(R.id.usersRecycler).isNestedScrollingEnabled = false

        initializeListeners()
        initializeViewsAndData()

        startPostponedEnterTransition()
    }

    private fun initializeListeners() {

    }

    private fun initializeViewsAndData() {
        // Each name comes from sharedTransitions and is an empty string when its argument was
        // absent.
        requireView().findViewById<TextView>(R.id.sectionTitle).transitionName = sharedTransitions[keyTransitionSectionTitle]
        requireView().findViewById<TextView>(R.id.title).transitionName = sharedTransitions[keyTransitionTitle]
        requireView().findViewById<RecyclerView>(R.id.usersRecycler).transitionName = sharedTransitions[keyTransitionList]

        // The corner radius is 20 dp converted to pixels; at density 2.0 this gives 40 px.
        val requestOptions = RequestOptions()
            .transform(CenterCrop(), RoundedCorners((20 * displayMetrics.density).toInt()))

        GlideApp
            .with(context!!)
            .load(R.drawable.discover_users_background)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .placeholder(R.drawable.gradient_gray_20dp)
            .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
            .apply(requestOptions)
            .into(requireView().findViewById<ImageView>(R.id.discoverImage))

        (data.generatedData as List<*>?)?.let {
            // The discover list is requested only when generatedData is non-null. The adapter
            // receives whatever loadDiscoverUsers emits, not the contents of generatedData.
            disposableSubscription.add(viewModel.discoverUsersViewModel.loadDiscoverUsers().observeOn(AndroidSchedulers.mainThread()).subscribeBy(onError = { loadErr ->
                loadErr.printStackTrace()
            }, onNext = { optional ->
                if(optional.value != null) {
                    // Null emissions are skipped, so the adapter keeps its previous data.
                    userAdapter.setData(optional.value)
                }
            }))
        }


    }

    /**
     * Registers this screen with the router under urlHost, with screenClass as the fragment type
     * it builds.
     */
    companion object : RoutingScreenFactory {
        override var fragmentContainerId: Int? = null
        override var screenClass: Class<*> = FeedDiscoverUsersItemViewFragment::class.java
        override var arguments: MutableList<Bundle>? = null
        override var urlHost: String = "feedDiscoverUsersItemView"
        /**
         * The placeholders run in the order of the arguments passed in getInitializationUrl:
         * preload screen, post JSON, index as an integer, then the four transition names.
         */
        override var queryFormat: String? = "keyPreloadPreviousScreen=%s&keyItemPost=%s&keySelectedItemIndex=%d&keyTransitionSectionTitle=%s&keyTransitionTitle=%s&keyTransitionList=%s&keyTransitionActionContainer=%s"

        const val keyTransitionSectionTitle = "keyTransitionSectionTitle"
        const val keyTransitionTitle = "keyTransitionTitle"
        const val keyTransitionList = "keyTransitionList"

        /**
         * Every string argument is Base64-URL-encoded, and the post is first serialized to JSON
         * with the Gson serializers from RESTManager. Only the name (first) of each shared-element
         * pair is used. A missing entry becomes an empty parameter, so with a null map and index 3
         * the URL ends in keySelectedItemIndex=3 followed by four empty transition values.
         */
        fun getInitializationUrl(postItem: FeedPost, selectedItemIndex: Int, sharedElements: Map<String, Pair<String, View>>?, preloadPrevious: String = ""): String {
            return getUrlBase() + "?" + String.format(queryFormat!!,
                preloadPrevious.toBase64UrlEncoded(),
                RESTManager.instance.generateGsonSerializers().toJson(postItem).toString().toBase64UrlEncoded(),
                selectedItemIndex,
                sharedElements?.get(keyTransitionSectionTitle)?.first?.toBase64UrlEncoded() ?: "",
                sharedElements?.get(keyTransitionTitle)?.first?.toBase64UrlEncoded() ?: "",
                sharedElements?.get(keyTransitionList)?.first?.toBase64UrlEncoded() ?: "",
                sharedElements?.get("keyTransitionActionContainer")?.first?.toBase64UrlEncoded() ?: ""
            )
        }

        /**
         * Only attaches the argument bundle; initializeFromArguments reads it later in the
         * fragment's lifecycle.
         */
        override fun createInstance(argumentPath: Bundle?): RoutingFragment {
            val instance = FeedDiscoverUsersItemViewFragment()
            instance.arguments = argumentPath
            return instance
        }
    }
}
