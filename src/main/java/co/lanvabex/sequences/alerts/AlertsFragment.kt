/*
 * Shows a scrollable list of alerts inside a swipe-to-refresh layout, fed by `AlertsViewModel`
 * LiveData. `onViewCreated` creates the view model and `alertsAdapter`, sets up the list and hides
 * the refresh layout, then calls `initializeNavbar`, `initializeListeners` and `initializeData` in
 * that order. `initializeData` uses the view model and adapter, so it must run after both exist.
 * Network loading state is handled by a separate observer object,
 * `AlertsFragmentInitializeDataClosure3`, which receives this fragment. The companion object acts
 * as the routing factory for the `alerts` host.
 */
package co.lanvabex.sequences.alerts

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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.lanvabex.R
import co.lanvabex.global.dialogs.loader.LoaderDialog
import co.lanvabex.global.utilities.ContextLifecycleViewModelFactory
import co.lanvabex.managers.RoutingFragment
import co.lanvabex.managers.RoutingScreenFactory

import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.launch
import kotlinx.coroutines.delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
class AlertsFragment : RoutingFragment() {
    companion object : RoutingScreenFactory {
        override var arguments: MutableList<Bundle>? = null
        override var screenClass: Class<*> = AlertsFragment::class.java
        override var queryFormat: String? = null
        override var fragmentContainerId: Int? = null
        override var urlHost: String = "alerts"

        /**
         * Attaches the given bundle as the new fragment's arguments; a null bundle leaves it with
         * none.
         */
        override fun createInstance(argumentPath: Bundle?): RoutingFragment {
            return AlertsFragment().apply { this.arguments = argumentPath }
        }

        /**
         * Computed again from `getUrlBase()` on every read, so it follows any change to the
         * factory fields.
         */
        val initializationUrl: String
            get() = getUrlBase()
    }

    /**
     * These three are assigned in `onViewCreated`, and reading them before that throws
     * `UninitializedPropertyAccessException`.
     */
    internal lateinit var alertsAdapter: AlertsAdapter
    internal lateinit var loadingProgressDialog: LoaderDialog
    internal lateinit var viewModel: AlertsViewModel

    /**
     * Disposed in both `onDestroyView` and `onDestroy`.
     */
    private val disposableSubscription = CompositeDisposable()

    override fun initializeFromArguments() {
    }

    private fun initializeData() {
        // Bound to the view lifecycle, so list updates stop once the view is destroyed.
        viewModel.alertsLiveData.observe(viewLifecycleOwner,
            Observer
            {
                this.alertsAdapter.submitList(it)
            }
        )

        // Pushes an already loaded list to the adapter at once, without waiting for the next
        // LiveData emission.
        val currentList = viewModel.alertsLiveData.value

        if (currentList != null) {
            alertsAdapter.submitList(currentList)
            val loadingData = viewModel.isLoadingData.value
            // A loading flag that was never set (null) skips this branch, just as `true` does;
            // only an explicit `false` with a non-empty list schedules the stop.
            if (loadingData == false) {
                if (!currentList.isEmpty()) {
                    // Stop the refresh indicator after a short delay
                    GlobalScope.launch(Dispatchers.Main) {
                        // This coroutine is not tied to the fragment lifecycle, so after the 2000
                        // ms wait `view?.` covers the case where the view has already been
                        // destroyed.
                        delay(2000)
                        view?.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.isRefreshing =
                            false
                    }
                }
            }
        }

        //Observe network loading state

        viewModel.networkLoadingState.observe(viewLifecycleOwner,
            AlertsFragmentInitializeDataClosure3(this))

        //Retry load data button

        val retryLoadButton = view!!.findViewById<TextView>(R.id.retryLoadButton)
        // Retry hides the error panel, asks for fresh data, and shows the spinner until the
        // loading observers clear it.
        retryLoadButton.setOnClickListener {
            val errorContainer =
                view!!.findViewById<ConstraintLayout>(R.id.networkErrorContainer)
            errorContainer.visibility = View.GONE

            viewModel.refreshData()

            val refreshLayout = view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            refreshLayout.isRefreshing = true
        }
    }

    private fun initializeNavbar() {
        val titleView = view!!.findViewById<TextView>(R.id.navTitle)
        titleView.text = getString(R.string.alerts_nav_title)

        val backButton = view!!.findViewById<ImageView>(R.id.navBack)
        // The back tap is handled by a separate shared listener object.
        backButton.setOnClickListener(AlertsFragmentInitializeNavbarClosure)
    }

    private fun initializeListeners() {
        val swipeToRefresh = view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        swipeToRefresh.setOnRefreshListener {
            // A null loading flag counts as idle, so a refresh is started unless a load is known
            // to be running.
            if (::viewModel.isInitialized && viewModel.isLoadingData.value != true) {
                viewModel.refreshData()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_alerts, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposableSubscription.dispose()
    }

    override fun onDestroyView() {
        // The guard skips cleanup when `onViewCreated` never got as far as creating the view
        // model.
        if (::viewModel.isInitialized && viewLifecycleOwner.lifecycle.currentState !=
            Lifecycle.State.DESTROYED) {
            viewModel.alertsLiveData.removeObservers(viewLifecycleOwner)
        }

        disposableSubscription.dispose()

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // `context!!` throws if the fragment is not attached.
        loadingProgressDialog = LoaderDialog(context!!)

        //Initialize recyclerView adapter

        viewModel = ViewModelProviders.of(this,
            ContextLifecycleViewModelFactory(context!!, this))
            .get(AlertsViewModel::class.java)

        alertsAdapter = AlertsAdapter(
            context!!, viewModel,
            AlertsFragmentOnViewCreatedClosure(this)
        )
        // Stable ids require the adapter's `getItemId` to return a consistent id for each alert.
        alertsAdapter.setHasStableIds(true)

        //Configure recycler view

        val recyclerView = this.view!!.findViewById<RecyclerView>(R.id.dataRecycler)
        recyclerView.layoutManager =
            LinearLayoutManager(context!!, RecyclerView.VERTICAL, false)
        recyclerView.adapter = alertsAdapter
        (recyclerView.itemAnimator as? androidx.recyclerview.widget.SimpleItemAnimator)?.let {
            it.supportsChangeAnimations = false
        }

        this.view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            .setColorSchemeResources(R.color.colorPrimary)

        val refreshLayout = this.view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        // The refresh layout starts hidden.
        refreshLayout.visibility = View.GONE

        initializeNavbar()
        initializeListeners()

        // Runs last because it reads `viewModel` and `alertsAdapter`, which are assigned above.
        initializeData()
    }
}
