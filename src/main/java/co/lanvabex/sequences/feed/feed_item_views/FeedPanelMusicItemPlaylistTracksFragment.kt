/*
 * Shows the tracks of one playlist that arrives as JSON in the fragment arguments. createInstance
 * serializes the playlist into the arguments, and onCreateView reads it back into playlistContent.
 * onViewCreated then gets the activity-scoped view model and builds the adapter and list. It then
 * either shows the tracks the playlist already carries or loads the full playlist by id. Either
 * way the delegate hears about the playlist, and any pending load is cancelled in onDestroyView.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.lanvabex.R
import co.lanvabex.global.utilities.ContextLifecycleViewModelFactory
import co.lanvabex.global.views.bottom_fragment_sheet.BottomFragmentSheet
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.Playlist
import co.lanvabex.models.Track
import co.lanvabex.sequences.feed.FeedViewModel

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.rxkotlin.addTo

class FeedPanelMusicItemPlaylistTracksFragment : Fragment() {
    private lateinit var viewModel: FeedViewModel

    /**
     * Assigned only in onCreateView from the argument, so the fragment has to be built through
     * createInstance (or given the same argument) before its view is created.
     */
    private lateinit var playlistContent: Playlist

    private lateinit var playlistTracksAdapter: FeedPlaylistItemViewAdapter

    /**
     * Called once the tracks are ready: at once when the playlist already has tracks, otherwise
     * after the load succeeds with a non-null value.
     */
    var delegate: FeedPanelMusicPlaylistTracksDelegate? = null

    /**
     * Holds the playlist load subscription so it can be cancelled together with the view.
     */
    private val disposableSubscription = CompositeDisposable()

    private fun initializeViewsAndData() {
        // A null or empty track list counts as "not loaded" and triggers a fetch by the playlist
        // id.
        if (!playlistContent.playlistTracks.isNullOrEmpty()) {
            playlistTracksAdapter.setData(playlistContent)
            delegate?.playlistTracksPlaylistLoaded(playlistContent)
        } else {
            // Results are observed on the main thread because both callbacks touch the adapter. On
            // error the adapter gets null. On each emission the adapter gets the value even when
            // it is null, but only a non-null playlist replaces playlistContent and reaches the
            // delegate.
            viewModel.playlistViewModel
                    .loadFullPlaylist(playlistContent.id)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = { throwable ->
                                throwable.printStackTrace()
                                playlistTracksAdapter.setData(null)
                            },
                            onNext = { p ->
                                p.value?.let {
                                    playlistContent = it
                                    delegate?.playlistTracksPlaylistLoaded(it)
                                }
                                playlistTracksAdapter.setData(p.value)
                            }).addTo(disposableSubscription)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentArgument = arguments?.getString(argKeyPlaylistItem)
        contentArgument?.let {
            playlistContent = RESTManager.instance.generateGsonDeserializers().fromJson(it, Playlist::class.java)
        }
        return inflater.inflate(R.layout.fragment_feed_item_panel_music_option_playlist_tracks, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so fragments in the same activity share this FeedViewModel; it
        // needs an attached activity and context at this point.
        viewModel = ViewModelProviders.of(activity!!, ContextLifecycleViewModelFactory(context!!, viewLifecycleOwner))
                .get(FeedViewModel::class.java)
        playlistTracksAdapter = FeedPlaylistItemViewAdapter(view.context, viewLifecycleOwner)
        playlistTracksAdapter.delegate = object : FeedPlaylistItemViewAdapter.FeedPlaylistItemDelegate {
            override fun showAddToPlaylistDialog(track: Track) {
                // createWithType may return null, and then nothing is shown. The sheet goes to
                // fragmentManager, or to childFragmentManager when that is null.
                BottomFragmentSheet.createWithType(
                        view.context!!,
                        BottomFragmentSheet.BottomFragmentContentType.PLAYLIST_ADD,
                        track
                )?.show(fragmentManager ?: childFragmentManager, "BOTTOM_FRAGMENT_SHEET_TAG")
            }
        }

        // Setup recycler
        this.view!!.findViewById<RecyclerView>(R.id.tracksRecycler).layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
        this.view!!.findViewById<RecyclerView>(R.id.tracksRecycler).adapter = playlistTracksAdapter
        this.view!!.findViewById<RecyclerView>(R.id.tracksRecycler).isNestedScrollingEnabled = false

        // The adapter must already exist here, because both branches of initializeViewsAndData
        // call setData on it.
        initializeListeners()
        initializeViewsAndData()

        // Releases the enter transition only after the list and its data source are set up.
        startPostponedEnterTransition()
    }

    private fun initializeListeners() {
    }

    override fun onDestroyView() {
        // Clearing cancels a load still in flight, so its callbacks cannot reach the adapter after
        // the view is gone; the container stays usable if the view is created again.
        disposableSubscription.clear()
        super.onDestroyView()
    }

    interface FeedPanelMusicPlaylistTracksDelegate {
        fun playlistTracksPlaylistLoaded(playlist: Playlist)
    }

    companion object {
        const val argKeyPlaylistItem = "argKeyMusicContentItem"

        /**
         * Uses the REST manager's Gson serializers; onCreateView reads the string back with its
         * Gson deserializers.
         */
        fun createInstance(contentMusic: Playlist): FeedPanelMusicItemPlaylistTracksFragment {
            return FeedPanelMusicItemPlaylistTracksFragment().apply {
                arguments = Bundle().also {
                    it.putString(
                            argKeyPlaylistItem,
                            RESTManager.instance.generateGsonSerializers().toJson(contentMusic).toString()
                    )
                }
            }
        }
    }
}
