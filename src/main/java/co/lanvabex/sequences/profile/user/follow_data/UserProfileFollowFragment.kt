/*
 * Shows one user's fans or followed users in a swipe-to-refresh list, fed by
 * UserProfileFollowViewModel through UserFollowAdapter. The companion builds the routing URL whose
 * user id and data type come back as fragment arguments; initializeFromArguments turns them into
 * selectedUserId and selectedDataType. onViewCreated needs those two fields set first, since it
 * reads both lateinit fields. It then creates the view model and adapter before initializeNavbar,
 * initializeListeners and initializeData, which all use them.
 */
package co.lanvabex.sequences.profile.user.follow_data

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.lanvabex.R
import co.lanvabex.global.extensions.toBase64UrlEncoded
import co.lanvabex.global.utilities.ContextLifecycleViewModelFactory
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.RoutingFragment
import co.lanvabex.managers.RoutingScreenFactory

import io.reactivex.disposables.CompositeDisposable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class UserProfileFollowFragment : RoutingFragment() {
    internal lateinit var usersAdapter: UserFollowAdapter
    internal lateinit var viewModel: UserProfileFollowViewModel
    private lateinit var selectedUserId: String
    private lateinit var selectedDataType: UserProfileFollowViewModel.FollowDataType
    internal val disposableSubscription = CompositeDisposable()

    // region Factory instance
    companion object : RoutingScreenFactory {
        const val keyUserId = "keyUserId"
        const val keyDataType = "keyDataType"

        // Yields getUrlBase(), "?", then queryFormat filled with both values passed through
        // toBase64UrlEncoded. A null userId becomes "" before encoding. For FANS with user "u1"
        // the query reads keyUserId=<encoded u1>&keyDataType=<encoded FANS typeName>.
        fun getInitializationUrl(
            userId: String? = AppManager.instance.currentUserId,
            dataType: UserProfileFollowViewModel.FollowDataType
        ) = "${getUrlBase()}?${String.format(
            queryFormat!!,
            (userId ?: "").toBase64UrlEncoded(),
            dataType.typeName.toBase64UrlEncoded()
        )}"

        override var screenClass: Class<*> = UserProfileFollowFragment::class.java
        override var urlHost: String = "userProfileFollow"
        override var fragmentContainerId: Int? = null
        override var arguments: MutableList<Bundle>? = null
        // The placeholders are filled in order, user id first and data type second, matching the
        // format arguments in getInitializationUrl.
        override var queryFormat: String? = "$keyUserId=%s&$keyDataType=%s"

        // The bundle becomes the fragment's arguments, which initializeFromArguments later reads
        // by keyUserId and keyDataType.
        override fun createInstance(argumentPath: Bundle?): RoutingFragment {
            return UserProfileFollowFragment().also { it.arguments = argumentPath }
        }

    }
    // endregion

    private fun initializeListeners() {
        requireView()
            .findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                // A pull is ignored until onViewCreated has created the view model, and while a
                // load runs. A null loading state counts as not loading.
                if (::viewModel.isInitialized && viewModel.isLoadingData.value != true)
                    viewModel.refreshData()
            }
    }

    private fun initializeData() {
        viewModel.usersLiveData.observe(viewLifecycleOwner, Observer { pagedList ->
            usersAdapter.submitList(pagedList)
        })

        // When the live data already holds a list, such as from a view model kept by
        // ViewModelProviders across view recreation, the list is shown at once.
        viewModel.usersLiveData.value?.also { data ->
            usersAdapter.submitList(data)

            // The spinner is cleared only when loading is known to be false, not null, and the
            // list has rows.
            if (viewModel.isLoadingData.value == false && !data.isEmpty())
                GlobalScope.launch(Dispatchers.Main) {
                    // hide the refresh spinner after two seconds
                    delay(2000)

                    view?.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
                        ?.isRefreshing = false
                }

        }

        // The network loading state is handled by a separate observer object that holds this
        // fragment.
        viewModel.networkLoadingState.observe(viewLifecycleOwner, UserProfileFollowFragmentInitializeDataClosure3(this))

        // Configure error message retry mechanism
        requireView()
            .findViewById<TextView>(R.id.retryLoadButton)
            .setOnClickListener {
                // Retry hides the error panel, restarts the load and shows the spinner until
                // loading-state handling clears it.
                requireView()
                    .findViewById<ConstraintLayout>(R.id.networkErrorContainer)
                    .visibility = View.GONE

                viewModel?.refreshData()
                requireView()
                    .findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
                    .isRefreshing = true

            }
    }

    private fun initializeNavbar(){
        // Setup the navigation bar
        requireView().findViewById<TextView>(R.id.navTitle).text = getString(R.string.profile)

        // The title depends on the data type; any other type leaves it blank.
        when (selectedDataType) {
            UserProfileFollowViewModel.FollowDataType.FANS ->
                requireView().findViewById<TextView>(R.id.navTitle).text =
                    getString(R.string.user_profile_nav_title_fans)

            UserProfileFollowViewModel.FollowDataType.FOLLOWING ->
                requireView().findViewById<TextView>(R.id.navTitle).text =
                    getString(R.string.user_profile_nav_title_followed)

            else -> requireView().findViewById<TextView>(R.id.navTitle).text = ""
        }

        requireView().findViewById<ImageView>(R.id.navBack).setOnClickListener(UserProfileFollowFragmentInitializeNavbarClosure)
    }

    override fun initializeFromArguments() {
        // The user id falls back from the argument, to the signed-in user id, to an empty string.
        selectedUserId = arguments?.getString(keyUserId) ?: AppManager.instance.currentUserId ?: ""
        selectedDataType = UserProfileFollowViewModel.FollowDataType.fromType(
            arguments?.getString(keyDataType) ?: ""
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user_follow, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing is final, so it happens only when the fragment itself is destroyed.
        disposableSubscription.dispose()
    }

    override fun onDestroyView() {
        if (::viewModel.isInitialized) {
            // Observers are removed only while the view lifecycle is not yet DESTROYED.
            if (viewLifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED){
                viewModel.usersLiveData.removeObservers(viewLifecycleOwner)
            }
        }

        // clear keeps the composite usable for the next view, unlike dispose in onDestroy.
        disposableSubscription.clear()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        // region setup view model
        viewModel = ViewModelProviders
            .of(this, ContextLifecycleViewModelFactory(context, this))
            .get(UserProfileFollowViewModel::class.java)

        // The view model gets the data type bound to the user id before the adapter is built over
        // it.
        viewModel.dataType = selectedDataType.withUserId(selectedUserId)

        usersAdapter = UserFollowAdapter(
            context,
            viewModel,
            UserProfileFollowFragmentOnViewCreatedClosure(this)
        )
        // Stable ids require the adapter to give each row a unique, lasting id.
        usersAdapter.setHasStableIds(true)
        // endregion

        // region Configure recycler view
        requireView().findViewById<RecyclerView>(R.id.dataRecycler).layoutManager =
            LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL,
                false
            )

        requireView().findViewById<RecyclerView>(R.id.dataRecycler).adapter = usersAdapter
        (requireView().findViewById<RecyclerView>(R.id.dataRecycler).itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations =
            false
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            .setColorSchemeResources(R.color.colorPrimary)

        // The refresh layout starts hidden.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).visibility = View.GONE
        // endregion

        initializeNavbar()
        // initializeData must run last, because it uses the view model and adapter set up above.
        initializeListeners()
        initializeData()
    }
}
