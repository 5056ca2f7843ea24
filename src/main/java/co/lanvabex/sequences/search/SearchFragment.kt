/*
 * Runs a search screen: each edit of the query goes into the view model's publish subject, and the
 * view model's LiveData results are observed and pushed into one adapter. The router builds the
 * fragment from a URL whose optional target playlist id is base64url-encoded in the query string.
 * initializeFromArguments decodes that id, and onViewCreated reads it to hide the music/users
 * filter and pass the id to the view model. So the id takes effect only if arguments were read
 * before the view is created.
 */
package co.lanvabex.sequences.search

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup

import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import co.lanvabex.R
import co.lanvabex.global.dialogs.loader.LoaderDialog
import co.lanvabex.global.extensions.fromBase64UrlEncoded
import co.lanvabex.global.extensions.toBase64UrlEncoded
import co.lanvabex.global.utilities.ContextLifecycleViewModelFactory
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.RoutingFragment
import co.lanvabex.managers.RoutingScreenFactory
import co.lanvabex.sequences.feed.view_models.FeedDiscoverUsersViewModel
import co.lanvabex.sequences.profile.user.UserPlaylistsViewModel

import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_search.*

class SearchFragment : RoutingFragment() {

    companion object : RoutingScreenFactory {
        override var urlHost: String = "search"
        override var queryFormat: String? = null
        override var fragmentContainerId: Int? = null
        override var screenClass: Class<*> = SearchFragment::class.java
        override var arguments: MutableList<Bundle>? = null

        private val keyTargetPlaylistId = "keyTargetPlaylistId"

        /**
         * With a null id this returns getUrlBase() alone; with an id it appends
         * "?keyTargetPlaylistId=" plus the base64url-encoded id, which stays URL-safe and is
         * decoded in initializeFromArguments.
         */
        fun getInitializationUrl(targetPlaylistId: String? = null): String {
            return getUrlBase() + (targetPlaylistId?.let { "?$keyTargetPlaylistId=${it.toBase64UrlEncoded()}" } ?: "")
        }

        /**
         * A null bundle yields a fragment without arguments, so targetPlaylistId stays null and
         * the filter remains visible.
         */
        override fun createInstance(argumentPath: Bundle?): RoutingFragment {
            val instance = SearchFragment()
            instance.arguments = argumentPath
            return instance
        }
    }

    // Assigned in onViewCreated; any use before that throws UninitializedPropertyAccessException.
    internal lateinit var viewModel: SearchViewModel
    internal lateinit var searchResultsAdapter: SearchAdapter
    internal lateinit var discoverUsersViewModel: FeedDiscoverUsersViewModel
    internal lateinit var userPlaylistsViewModel: UserPlaylistsViewModel
    internal lateinit var loadingProgressDialog: LoaderDialog
    internal var targetPlaylistId: String? = null

    internal val disposableSubscription = CompositeDisposable()
    // Built once per fragment and kept across view recreations; it holds this fragment and is
    // handed to each new adapter.
    private val searchAdapterDelegate: SearchAdapter.SearchResultActionDelegate = SearchFragmentSearchAdapterDelegateClosure(this)

    override fun initializeFromArguments() {
        if (arguments != null) {
            val encodedTargetPlaylistId = arguments?.getString(keyTargetPlaylistId)
            val decodedTargetPlaylistId = if (arguments == null) {
                null
            } else {
                encodedTargetPlaylistId?.fromBase64UrlEncoded()
            }

            // Arguments lacking the key give "" rather than null; both count as no target because
            // callers test isNullOrEmpty.
            targetPlaylistId = decodedTargetPlaylistId?.let { it } ?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_search, container, false)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        // clear() disposes current subscriptions but leaves the composite usable, so a recreated
        // view can add to it again.
        disposableSubscription.clear()
        // Observers from initializeBindings are tied to viewLifecycleOwner; they are removed
        // explicitly only while that lifecycle is not yet DESTROYED.
        if (viewLifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
            viewModel.searchingProviders.removeObservers(viewLifecycleOwner)
        }

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When adding to a specific playlist, the search type cannot be switched.
        if (!targetPlaylistId.isNullOrEmpty()) {
            this.searchFilterSegment.visibility = View.GONE
        }

        val appContext = context!!
        val bebasUi = Typeface.createFromAsset(appContext.assets, "fonts/helveticaneue_condensed_bold.otf")
        // Styles the SearchView's inner text field and icons by looking them up by id, because
        // SearchView does not expose them directly.
        val searchEditTxt = this.searchField.findViewById<EditText>(R.id.search_src_text)
        searchEditTxt.typeface = bebasUi
        // Tint the search field's text and icons with the primary colour
        searchEditTxt.setHintTextColor(androidx.core.content.ContextCompat.getColor(context!!, R.color.colorPrimary))
        searchEditTxt.setTextColor(androidx.core.content.ContextCompat.getColor(context!!, R.color.colorPrimary))
        this.searchField.findViewById<ImageView>(R.id.search_mag_icon).setColorFilter(androidx.core.content.ContextCompat.getColor(context!!, R.color.colorPrimary))
        this.searchField.findViewById<ImageView>(R.id.search_close_btn).setColorFilter(androidx.core.content.ContextCompat.getColor(context!!, R.color.colorPrimary))

        searchResultsAdapter = SearchAdapter(this.context!!, searchAdapterDelegate)
        this.searchResultsRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        this.searchResultsRecycler.adapter = searchResultsAdapter

        // Scoped to the fragment, not its view, so the view model survives view recreation; the
        // target id is copied in again on every view creation.
        viewModel = ViewModelProviders.of(this, ContextLifecycleViewModelFactory(this.context!!, this)).get(SearchViewModel::class.java)
        viewModel.targetPlaylistId = targetPlaylistId

        discoverUsersViewModel = ViewModelProviders.of(this, ContextLifecycleViewModelFactory(this.context!!, this)).get(FeedDiscoverUsersViewModel::class.java)
        loadingProgressDialog = LoaderDialog(this.context!!)
        userPlaylistsViewModel = ViewModelProviders.of(this, ContextLifecycleViewModelFactory(this.context!!, this)).get(UserPlaylistsViewModel::class.java)

        // Must follow creation of the adapter and view models, since the observers and listeners
        // use those lateinit fields.
        initializeBindings()
        initializeListeners()
    }

    private fun initializeBindings() {
        viewModel.searchResults.observe(this.viewLifecycleOwner, Observer { result ->
            searchResultsAdapter.setResultData(result)
        })

        viewModel.playlistResults.observe(this.viewLifecycleOwner, Observer { result ->
            searchResultsAdapter.setPlaylistData(result.toMutableList())
        })

        viewModel.userResults.observe(this.viewLifecycleOwner, Observer { result ->
            searchResultsAdapter.setUserData(result)
        })

        // The emitted status is ignored; the adapter gets the combined flag from isSearchingAny.
        viewModel.searchStatus.observe(this.viewLifecycleOwner, Observer { results ->
            searchResultsAdapter.setIsSearching(viewModel.isSearchingAny())
        })

        // A type change only redraws; the adapter's own type is set directly by the filter
        // listener.
        viewModel.searchType.observe(this.viewLifecycleOwner, Observer { searchType ->
            searchResultsAdapter.notifyDataSetChanged()
        })
    }

    private fun initializeListeners() {
        this.navBack.setOnClickListener {
            AppRoutingManager.instance.backPressed()
        }

        // Any id other than the two filters falls back to MUSIC.
        this.searchFilterSegment.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { radioGroup, id ->
            val searchType = when(id) {
                R.id.searchFilterMusic -> SearchViewModel.SearchType.MUSIC
                R.id.searchFilterUsers -> SearchViewModel.SearchType.USERS
                else -> SearchViewModel.SearchType.MUSIC
            }

            // postValue delivers later on the main thread, while setSearchType runs at once, so
            // the adapter already has the new type when the observer triggers the redraw.
            viewModel.searchType.postValue(searchType)
            searchResultsAdapter.setSearchType(searchType)
        })

        this.cancelSearch.setOnClickListener {
            context?.let { Utilities.hideKeyboard(it) }
            searchResultsAdapter.resetData()
            this.searchField.clearFocus()
            // Clearing the query also passes an empty string to onQueryTextChange, which resets
            // the adapter again and pushes "" to the subject.
            this.searchField.setQuery("", false)
            this.cancelSearch.visibility = View.GONE
        }

        // The cancel button is shown only while the query field has focus.
        this.searchField.setOnQueryTextFocusChangeListener(View.OnFocusChangeListener { view, isTextFocused ->
            this.cancelSearch.visibility = if (isTextFocused) View.VISIBLE else View.GONE
        })

        this.searchField.setOnQueryTextListener(object: SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                if (newText.isNullOrEmpty()) {
                    searchResultsAdapter.resetData()
                }
                // Every change, including an empty one, is published; a null text is sent as "".
                viewModel.searchPublishSubject.onNext(newText ?: "")
                return true
            }

            // Searching follows text changes, so submit only hides the keyboard; returning true
            // marks the event handled and stops SearchView's default submit handling.
            override fun onQueryTextSubmit(query: String?): Boolean {
                Utilities.hideKeyboard(context!!)
                return true
            }
        })

    }
}
