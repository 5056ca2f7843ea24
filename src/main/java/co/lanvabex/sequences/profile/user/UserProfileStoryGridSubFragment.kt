/*
 * Shows a user's daily stories as a mosaic grid inside a cancellable nested scroll view, as one
 * scrollable tab of the user profile. onViewCreated gets the profile view model (scoped to the top
 * routed screen) and this fragment's own stories view model, then wires the listeners. The first
 * non-null user builds the adapter and layout manager and starts the story load. Each posts
 * emission then fills the adapter, updates the scroll ratio, hides the spinner and toggles the
 * empty-state container.
 */
package co.lanvabex.sequences.profile.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import co.lanvabex.R
import co.lanvabex.global.utilities.ContextLifecycleViewModelFactory
import co.lanvabex.global.views.cancellable_nested_scroll.CancellableNestedScrollView
import co.lanvabex.global.views.recyclerview_mosaic_layout.MosaicGridLayoutManager
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.User
import co.lanvabex.sequences.feed.feed_item_views.FeedStoriesItemGridAdapter
import co.lanvabex.sequences.feed.view_models.FeedStoriesViewModel

class UserProfileStoryGridSubFragment : Fragment(), UserProfileFragment.ScrollableSubFragment {

    companion object {
        private const val keyUser = "keyUser"

        fun createInstance(user: User): UserProfileStoryGridSubFragment {
            val fragment = UserProfileStoryGridSubFragment()

            val bundle = Bundle()
            // The user travels as a JSON string built with RESTManager's Gson serializers, since a
            // Bundle cannot hold the model directly.
            bundle.putString(keyUser, RESTManager.instance.generateGsonSerializers().toJson(user).toString())

            fragment.arguments = bundle

            return fragment
        }
    }

    internal lateinit var storiesViewModel: FeedStoriesViewModel
    internal lateinit var userProfileViewModel: UserProfileViewModel

    internal lateinit var gridMosaicLayoutManager: MosaicGridLayoutManager
    internal lateinit var gridAdapter: FeedStoriesItemGridAdapter

    /**
     * Built once per fragment and handed to the adapter; it receives this fragment so its
     * callbacks can reach storiesViewModel.
     */
    private val delegateHandler: FeedStoriesItemGridAdapter.StoriesGridItemDelegate = UserProfileStoryGridSubFragmentDelegateHandlerClosure(this)

    private fun initializeListeners() {
        // Observes with the fragment itself as lifecycle owner, not viewLifecycleOwner, so
        // removeObservers(this) below detaches exactly this observer.
        userProfileViewModel.user.observe(this) { user ->
            if (user == null) return@observe

            // The grid is set up only once, for the first user received.
            userProfileViewModel.user.removeObservers(this)

            gridAdapter = FeedStoriesItemGridAdapter(requireContext(), viewLifecycleOwner, user, delegateHandler)
            gridAdapter.setHasStableIds(true)

            gridMosaicLayoutManager = MosaicGridLayoutManager(requireContext())
            // The layout manager reports layout events to the adapter, which therefore must exist
            // before it.
            gridMosaicLayoutManager.setListener(gridAdapter)

            requireView().findViewById<RecyclerView>(R.id.dailyStoriesGridRecycler).layoutManager = gridMosaicLayoutManager
            requireView().findViewById<RecyclerView>(R.id.dailyStoriesGridRecycler).adapter = gridAdapter
            requireView().findViewById<RecyclerView>(R.id.dailyStoriesGridRecycler).isNestedScrollingEnabled = true

            (requireView().findViewById<RecyclerView>(R.id.dailyStoriesGridRecycler).itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

            // The load starts only after gridAdapter is assigned, because the posts observer uses
            // it.
            storiesViewModel.loadDailyStoriesForUser(user.id)
        }

        // This observer expects gridAdapter to be set by the user observer first, since it is
        // lateinit.
        storiesViewModel.storyPosts.observe(this) { posts ->
            gridAdapter.setData(posts)

            // The ratio is scroll offset over content height, for example scrollY 300 with a 1200
            // px child gives 0.25; a zero height yields a non-finite float.
            storiesViewModel.storyScrollPercentage.value = requireView().findViewById<CancellableNestedScrollView>(R.id.itemScrollLayout).scrollY.toFloat() /
                    requireView().findViewById<CancellableNestedScrollView>(R.id.itemScrollLayout).getChildAt(0).height.toFloat()

            requireView().findViewById<ProgressBar>(R.id.loadingProgress).visibility = View.GONE

            // An empty list shows the error container as the empty state.
            if (posts.isEmpty()) {
                requireView().findViewById<ConstraintLayout>(R.id.activityErrorContainer).visibility = View.VISIBLE
            }
            else {
                requireView().findViewById<ConstraintLayout>(R.id.activityErrorContainer).visibility = View.GONE
            }
        }

        // Recomputes the same ratio on every scroll so storyScrollPercentage follows the user's
        // position.
        requireView().findViewById<CancellableNestedScrollView>(R.id.itemScrollLayout).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
            storiesViewModel.storyScrollPercentage.value = scrollY.toFloat() /
                    requireView().findViewById<CancellableNestedScrollView>(R.id.itemScrollLayout).getChildAt(0).height.toFloat()
        })
    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_feed_item_stories_grid, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Leaves the fragment unwired if it is no longer attached.
        if (!isAdded) return

        // The profile view model is shared with the profile screen on top of the routing stack.
        userProfileViewModel = ViewModelProviders.of(AppRoutingManager.instance.getTopScreen() as Fragment,
                ContextLifecycleViewModelFactory(requireContext(), viewLifecycleOwner)).get(UserProfileViewModel::class.java)

        // The stories view model belongs to this fragment alone, unlike the shared profile one.
        storiesViewModel = ViewModelProviders.of(this, ContextLifecycleViewModelFactory(requireContext(), viewLifecycleOwner)).get(FeedStoriesViewModel::class.java)

        initializeListeners()
    }

    override fun resetScroll() {
        // The smooth scroll also fires the scroll listener, bringing storyScrollPercentage back
        // toward zero.
        requireView().findViewById<CancellableNestedScrollView>(R.id.itemScrollLayout).smoothScrollTo(0, 0)
    }
}
