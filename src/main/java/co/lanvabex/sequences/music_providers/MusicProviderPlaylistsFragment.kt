/*
 * Shows one music provider's playlists in a vertical list and lets the user sync the ones picked
 * in the adapter. The provider id arrives as an int bundle argument, which initializeFromArguments
 * maps through MusicProviderType.from. onViewCreated creates the view model, loader dialog and
 * adapter before it attaches the click listeners that use them. A sync click fetches tracks for
 * the selected playlists, posts each result to the REST sync, marks the returned playlists as
 * syncing, stores them, refreshes the shared view model and navigates back. Every Rx subscription
 * goes into one CompositeDisposable, which is cleared when the view is destroyed.
 */
package co.lanvabex.sequences.music_providers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R
import co.lanvabex.global.dialogs.loader.LoaderDialog
import co.lanvabex.global.utilities.AnalyticsLogger
import co.lanvabex.global.utilities.AnalyticsLogger.AnalyticsEvent
import co.lanvabex.global.utilities.ContextLifecycleViewModelFactory
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.DBManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.RoutingFragment
import co.lanvabex.managers.RoutingScreenFactory
import co.lanvabex.managers.music.MusicProvidersManager
import co.lanvabex.managers.music.MusicProvidersManager.MusicProviderType
import co.lanvabex.sequences.profile.user.UserPlaylistsViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MusicProviderPlaylistsFragment: RoutingFragment() {
    internal lateinit var viewModel: UserPlaylistsViewModel
    internal lateinit var playlistsAdapter: MusicProviderPlaylistsAdapter
    internal lateinit var loadingProgressDialog: LoaderDialog
    /**
     * Stays NONE until initializeFromArguments runs with a non-null bundle.
     */
    internal var selectedProvider = MusicProviderType.NONE
    /**
     * Holds both the provider subscription and each nested REST subscription. It is cleared, not
     * disposed, so it can take new subscriptions if the view is created again.
     */
    private val disposableSubscription = CompositeDisposable()

    /**
     * Relies on view, playlistsAdapter and loadingProgressDialog already being set, which is why
     * onViewCreated calls it only after creating them.
     */
    private fun initializeActionListeners() {
        view!!.findViewById<TextView>(R.id.syncPlaylists).setOnClickListener {
            AnalyticsLogger.instance.logEvent(AnalyticsEvent.SYNC_PROVIDER.addParam("type", selectedProvider.providerName))
            // If no provider matches selectedProvider, the safe calls yield null, so neither the
            // dialog nor any request starts.
            MusicProvidersManager.instance.run {
                getProviderByType(
                    selectedProvider)?.getPlaylistTracks(*playlistsAdapter.getSelectedPlaylists().toTypedArray())
            }?.run {
                loadingProgressDialog.show()
                // Each emission from the provider stream starts its own REST sync subscription.
                // Every error path and the successful path dismiss the dialog.
                observeOn(AndroidSchedulers.mainThread())?.subscribeBy(
                    onError = {
                        it.printStackTrace()
                        loadingProgressDialog.dismiss()
                    },
                    onNext = { playlistResult ->
                        RESTManager.instance.syncProviderPlaylists(playlistResult)
                            .observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                                onError = { e ->
                                    e.printStackTrace()
                                    loadingProgressDialog.dismiss()
                                },
                                onNext = { syncedPlaylists ->
                                    syncedPlaylists.map { playlist ->
                                        playlist.isSyncing = true
                                    }
                                    DBManager.instance
                                        .insertOrUpdateDocument(*syncedPlaylists.toTypedArray())

                                    viewModel.loadUserPlaylistsFromCache()
                                    viewModel.pollForSyncedPlaylists()
                                    loadingProgressDialog.dismiss()
                                    AppRoutingManager.instance.backPressed()
                                }).addTo(disposableSubscription)
                    }
                )?.addTo(disposableSubscription)
            }
        }
    }

    /**
     * Sets the title from resources and wires the back arrow to the same router back action used
     * after a successful sync.
     */
    private fun initializeNavbar() {
        view!!.findViewById<TextView>(R.id.navTitle).apply {
            text = getString(R.string.music_provider_playlists_nav_title)
        }
        view!!.findViewById<ImageView>(R.id.navBack).setOnClickListener {
            AppRoutingManager.instance.backPressed()
        }
    }

    /**
     * getInt returns 0 when the key is absent, so a bundle without the id gives
     * MusicProviderType.from(0).
     */
    override fun initializeFromArguments() {
        arguments?.run {
            getInt(keySelectedMusicProviderId).apply {
                selectedProvider = MusicProviderType.from(this)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_music_provider_playlists, container, false)

    /**
     * Clearing before super stops pending callbacks from touching the dialog or the router after
     * the view is gone.
     */
    override fun onDestroyView() {
        disposableSubscription.clear()
        super.onDestroyView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so any fragment of the same activity asking for
        // UserPlaylistsViewModel gets this instance and sees the refresh done after a sync.
        viewModel = ViewModelProviders.of(activity!!,
            ContextLifecycleViewModelFactory(this.context!!, this))[UserPlaylistsViewModel::class.java]
        loadingProgressDialog = LoaderDialog(view.context)
        playlistsAdapter = MusicProviderPlaylistsAdapter(this.context!!, this.viewLifecycleOwner)
        view.findViewById<RecyclerView>(R.id.providerPlaylistsRecycler).apply {
            layoutManager = LinearLayoutManager(this@MusicProviderPlaylistsFragment.context, LinearLayoutManager.VERTICAL, false)
            adapter = playlistsAdapter
        }
        initializeActionListeners()
        // Runs the closure on the main thread through GlobalScope, which does not tie it to this
        // fragment's lifecycle.
        GlobalScope.launch(Dispatchers.Main, block = MusicProviderPlaylistsFragmentOnViewCreatedClosure(this))
        initializeNavbar()
    }

    companion object: RoutingScreenFactory {
        const val keySelectedMusicProviderId = "keySelectedMusicProviderId"

        override var fragmentContainerId: Int? = null
        override var screenClass: Class<*> = MusicProviderPlaylistsFragment::class.java
        override var urlHost = "musicProviderPlaylists"
        /**
         * Has one %d slot; for provider id 3 it yields "keySelectedMusicProviderId=3".
         */
        override var queryFormat: String? = "$keySelectedMusicProviderId=%d"
        override var arguments: MutableList<Bundle>? = null

        /**
         * The bundle becomes the fragment's arguments unchanged, to be read later by
         * initializeFromArguments.
         */
        override fun createInstance(argumentPath: Bundle?): RoutingFragment {
            return MusicProviderPlaylistsFragment().apply {
                this.arguments = argumentPath
            }
        }

        /**
         * Joins getUrlBase() and the formatted query with "?", e.g. base plus
         * "?keySelectedMusicProviderId=3". It throws if queryFormat has been set to null.
         */
        fun getInitializationUrl(selectedMusicProviderId: Int): String =
            "${getUrlBase()}?${queryFormat!!.format(selectedMusicProviderId)}"
    }
}
