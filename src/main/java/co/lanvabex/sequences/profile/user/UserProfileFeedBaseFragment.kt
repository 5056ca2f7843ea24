/*
 * Hosts a user profile feed. When the view is created, it reads the user id from the arguments and
 * registers itself with the routing manager. It then fetches the feed view model, attaches the
 * sub-view-models to it, and builds the adapter with a delegate that holds this fragment.
 * Subclasses call initializeFeed only after onViewCreated, because it relies on the lateinit view
 * model and adapter to bind LiveData updates to the list. The view model and loader dialog are
 * internal so that the delegate's callback classes can update them. onDestroyView detaches the
 * post observers, releases the adapter and disposes the Rx subscriptions.
 */
package co.lanvabex.sequences.profile.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import co.lanvabex.global.dialogs.loader.LoaderDialog
import co.lanvabex.global.utilities.ContextLifecycleViewModelFactory
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.sequences.feed.FeedAdapter
import co.lanvabex.sequences.feed.FeedViewModel
import co.lanvabex.sequences.feed.view_models.FeedAroundMeViewModel
import co.lanvabex.sequences.feed.view_models.FeedChartViewModel
import co.lanvabex.sequences.feed.view_models.FeedDiscoverUsersViewModel
import co.lanvabex.sequences.feed.view_models.FeedFeelLikeViewModel
import co.lanvabex.sequences.feed.view_models.FeedPanelMusicContentViewModel
import co.lanvabex.sequences.feed.view_models.FeedPlaylistViewModel
import io.reactivex.disposables.CompositeDisposable

/**
 * @property userId the user id passed in the arguments under [keyUserId]
 */
open class UserProfileFeedBaseFragment : Fragment() {
    /**
     * Set in onViewCreated; it is an empty string when the arguments lack keyUserId.
     */
    protected lateinit var userId: String
    /**
     * Created in onViewCreated, so any access before the view exists throws.
     */
    internal lateinit var feedViewModel: FeedViewModel
    protected lateinit var feedAdapter: FeedAdapter
    internal lateinit var loadingProgressDialog: LoaderDialog
    /**
     * Lives as long as the fragment instance and is disposed in onDestroyView.
     */
    internal val disposableSubscription = CompositeDisposable()

    companion object {
        const val keyUserId = "keyUserId"
    }

    /**
     * Built when the fragment is constructed and handed to the adapter; item callbacks reach this
     * fragment through it.
     */
    private val delegateHandler: FeedAdapter.FeedItemDelegate = UserProfileFeedBaseFragmentDelegateHandlerClosure(this)

    /**
     * Each lookup uses this fragment's ViewModel store, so later calls return the same instances.
     * It needs an attached context and an existing view, because viewLifecycleOwner throws before
     * the view is created.
     */
    private fun initializeViewModels() {
        feedViewModel = ViewModelProviders.of(
            this,
            ContextLifecycleViewModelFactory(context!!, viewLifecycleOwner)
        ).get(FeedViewModel::class.java)
        feedViewModel.apply {
            aroundMeViewModel = (
                ViewModelProviders.of(
                    this@UserProfileFeedBaseFragment,
                    ContextLifecycleViewModelFactory(context!!, viewLifecycleOwner)
                ).get(FeedAroundMeViewModel::class.java)
            )
            playlistViewModel = (
                ViewModelProviders.of(
                    this@UserProfileFeedBaseFragment,
                    ContextLifecycleViewModelFactory(context!!, viewLifecycleOwner)
                ).get(FeedPlaylistViewModel::class.java)
            )
            chartViewModel = (
                ViewModelProviders.of(
                    this@UserProfileFeedBaseFragment,
                    ContextLifecycleViewModelFactory(context!!, viewLifecycleOwner)
                ).get(FeedChartViewModel::class.java)
            )
            discoverUsersViewModel = (
                ViewModelProviders.of(
                    this@UserProfileFeedBaseFragment,
                    ContextLifecycleViewModelFactory(context!!, viewLifecycleOwner)
                ).get(FeedDiscoverUsersViewModel::class.java)
            )
            feelLikeViewModel = (
                ViewModelProviders.of(
                    this@UserProfileFeedBaseFragment,
                    ContextLifecycleViewModelFactory(context!!, viewLifecycleOwner)
                ).get(FeedFeelLikeViewModel::class.java)
            )
            panelMusicContentViewModel = (
                ViewModelProviders.of(
                    this@UserProfileFeedBaseFragment,
                    ContextLifecycleViewModelFactory(context!!, viewLifecycleOwner)
                ).get(FeedPanelMusicContentViewModel::class.java)
            )
            // Unlike the others, this factory gets the fragment itself as lifecycle owner instead
            // of the view's owner.
            userPlaylistsViewModel = (
                ViewModelProviders.of(
                    this@UserProfileFeedBaseFragment,
                    ContextLifecycleViewModelFactory(context!!, this@UserProfileFeedBaseFragment)
                ).get(UserPlaylistsViewModel::class.java)
            )
        }
    }


    /**
     * Requires onViewCreated to have run first; both feedViewModel and feedAdapter are lateinit.
     */
    protected open fun initializeFeed() {
        // prepare the paged feed
        feedViewModel.prepareFeedPaging()

        feedViewModel.updatedItemIndex.observe(
            viewLifecycleOwner,
            Observer {
                // A non-null index redraws one row (3 refreshes only position 3); null redraws the
                // whole list.
                if (it != null) {
                    feedAdapter.notifyItemChanged(it)
                } else {
                    feedAdapter.notifyDataSetChanged()
                }
            }
        )

        // Subscribe to the feed posts emitted by the ViewModel.
        feedViewModel.feedPostsLiveData.observe(
            viewLifecycleOwner,
            Observer { feedPosts ->
                // Update the list that the RecyclerView is displaying.
                feedAdapter.submitList(feedPosts)
            }
        )

        // LiveData delivers to an observer only once the owner is started, so this shows an
        // existing list right away.
        feedViewModel.feedPostsLiveData.value?.let {
            feedAdapter.submitList(it)
        }

        feedViewModel.networkLoadingState.observe(
            viewLifecycleOwner,
            Observer { state ->
                feedAdapter.setLoadingState(state)
            }
        )
    }

    override fun onDestroyView() {
        // The check skips removal when the view models were never created, or when the view
        // lifecycle is already destroyed and LiveData has dropped those observers itself.
        if (this::feedViewModel.isInitialized
            && viewLifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED
        ) {
            // Removes every observer this view owner registered on the posts LiveData; the other
            // observers are cleared through the lifecycle.
            feedViewModel.feedPostsLiveData.removeObservers(viewLifecycleOwner)
        }
        feedAdapter.onDestroy()
        disposableSubscription.dispose()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on each view creation, so a recreated view registers this fragment again.
        AppRoutingManager.instance
            .addSubFragmentToSubStack(UserProfileFragment.urlHost, this)
        loadingProgressDialog = LoaderDialog(view.context)
        userId = arguments?.getString(keyUserId) ?: ""
        // Must come before the adapter is built, because the adapter takes feedViewModel.
        initializeViewModels()
        feedAdapter = FeedAdapter(
            context!!,
            LayoutInflater.from(context!!),
            feedViewModel,
            delegateHandler
        ).apply {
            // Stable ids let RecyclerView keep each row's identity across submitted lists,
            // provided the adapter's item ids are unique.
            setHasStableIds(true)
        }
    }
}
