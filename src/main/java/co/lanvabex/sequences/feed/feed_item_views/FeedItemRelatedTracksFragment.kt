/*
 * Shows a list of tracks related either to a track's artist or to a user, with play and shuffle
 * buttons for the loaded list. The factory methods store a relation type and Gson JSON of the
 * source objects in the arguments Bundle. onCreateView decodes them into relationType, dataItem
 * and dataTrack before inflating. onViewCreated then gets the activity-scoped FeedViewModel,
 * attaches the adapter and runs initializeViews before initializeListeners. initializeViews
 * subscribes to the view model's related-tracks stream, keeps the latest playlist for the buttons
 * and passes it to the delegate; these subscriptions are cleared in onDestroyView.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R
import co.lanvabex.global.utilities.ContextLifecycleViewModelFactory
import co.lanvabex.global.views.bottom_fragment_sheet.BottomFragmentSheet
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.Playlist
import co.lanvabex.models.Track
import co.lanvabex.models.User
import co.lanvabex.sequences.feed.FeedViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class FeedItemRelatedTracksFragment : Fragment() {

    companion object {

        const val argKeyRelationType = "argKeyRelationType"
        const val argKeyDataItem = "argKeyDataItem"
        const val argKeyRelatedTrack = "argKeyRelatedTrack"

        /**
         * Writes only the relation type and the track, with no related-track key, so dataTrack
         * stays null for the ARTIST case.
         */
        fun createInstance (track: Track) : FeedItemRelatedTracksFragment {

            val fragment = FeedItemRelatedTracksFragment()

            val arguments = Bundle()
            val gson = RESTManager.instance.generateGsonSerializers()

            arguments.putString(argKeyRelationType, TrackRelationType.ARTIST.relationType)
            arguments.putString(argKeyDataItem, gson.toJson(track).toString())

            fragment.arguments = arguments

            return fragment
        }

        fun createInstance (user : User, relatedTrack : Track? = null) : FeedItemRelatedTracksFragment {
            val fragment = FeedItemRelatedTracksFragment()

            val arguments = Bundle()
            val gson = RESTManager.instance.generateGsonSerializers()

            arguments.putString(argKeyRelationType, TrackRelationType.USER.relationType)
            arguments.putString(argKeyDataItem, gson.toJson(user).toString())
            // The related track is written even when it is null; Gson writes that as a JSON null,
            // which reads back as null in onCreateView.
            arguments.putString(argKeyRelatedTrack, gson.toJson(relatedTrack).toString())

            fragment.arguments = arguments

            return fragment
        }
    }

    interface FeedPanelMusicRelatedTracksDelegate {

        fun relatedTracksPlaylistLoaded (playlist : Playlist)

    }

    /**
     * Called once for each playlist the load emits; it is not called when the load fails.
     */
    var delegate: FeedPanelMusicRelatedTracksDelegate? = null

    /**
     * Holds the related-tracks load subscription, whose callbacks use requireView and must not run
     * once the view is gone.
     */
    private val disposableSubscription = CompositeDisposable()

    private lateinit var viewModel : FeedViewModel

    private lateinit var relatedTracksAdapter : FeedPanelMusicItemRelatedTracksAdapter
    /**
     * Stays null until the first playlist arrives, and a failed load leaves the previous value in
     * place.
     */
    private var relatedTracksPlaylist: Playlist? = null

    private lateinit var relationType : TrackRelationType
    /**
     * Holds a Track for ARTIST and a User for USER; initializeViews casts it on that basis.
     */
    private lateinit var dataItem : Any
    private var dataTrack : Track? = null

    /**
     * If arguments is null, relationType and dataItem are never set, and initializeViews then
     * fails on the uninitialized lateinit properties.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        arguments?.let { _arguments ->

            this.relationType = TrackRelationType.fromRelationType(_arguments.getString(argKeyRelationType)!!)

            val gson = RESTManager.instance.generateGsonDeserializers()

            arguments!!.getString(argKeyDataItem)?.let { _dataItem ->

                when (this.relationType) {

                    TrackRelationType.ARTIST -> {
                        this.dataItem = gson.fromJson(_dataItem, Track::class.java)
                    }

                    TrackRelationType.USER -> {
                        this.dataItem = gson.fromJson(_dataItem, User::class.java)
                    }

                }

            }

            arguments!!.getString(argKeyRelatedTrack)?.let { _dataTrack ->

                this.dataTrack = gson.fromJson(_dataTrack, Track::class.java)

            }

        }

        return inflater.inflate(R.layout.fragment_feed_item_option_related_tracks, container, false)

    }

    override fun onDestroyView() {
        super.onDestroyView()

        // clear() disposes the current subscriptions but leaves the CompositeDisposable usable, so
        // a recreated view can add new ones.
        disposableSubscription.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so fragments in the same activity share one FeedViewModel.
        this.viewModel = ViewModelProviders.of(requireActivity(), ContextLifecycleViewModelFactory(requireContext(), viewLifecycleOwner)).get(FeedViewModel::class.java)

        this.relatedTracksAdapter = FeedPanelMusicItemRelatedTracksAdapter(view.context, viewLifecycleOwner)
        this.relatedTracksAdapter.delegate = (object: FeedPanelMusicItemRelatedTracksAdapter.MusicItemRelatedDelegate{

            override fun showAddToPlaylistDialog(track: Track) {

                view.context!!.let {_context ->

                    val bottomFragmentSheet = BottomFragmentSheet.createWithType(_context, BottomFragmentSheet.BottomFragmentContentType.PLAYLIST_ADD, track)
                    // Falls back to childFragmentManager when this fragment has no
                    // fragmentManager.
                    bottomFragmentSheet?.show(this@FeedItemRelatedTracksFragment.fragmentManager ?: childFragmentManager, "BOTTOM_FRAGMENT_SHEET_TAG")

                }

            }

        })

        val tracksRecyclerView = requireView().findViewById<RecyclerView>(R.id.tracksRecycler)
        val layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
        tracksRecyclerView.layoutManager = layoutManager
        tracksRecyclerView.adapter = relatedTracksAdapter
        tracksRecyclerView.isNestedScrollingEnabled = false

        // Runs after the adapter is attached, because the load callbacks call setData on it and
        // the listeners read the playlist it fills.
        initializeViews()
        initializeListeners()
    }

    private fun initializeViews() {

        when (this.relationType) {

            TrackRelationType.ARTIST -> {

                // The title string's format arguments receive the track's artistName, which forms
                // the list header.
                requireView().findViewById<TextView>(R.id.title).text = String.format(getString(R.string.feed_music_content_related_tracks_title), (dataItem as Track).artistName)

                // Each emitted playlist replaces the adapter data. An empty or null track list
                // blanks the title, but the playlist is still stored, shown and passed to the
                // delegate. On error, the title is blanked and the adapter is set to null.
                disposableSubscription.add(viewModel.panelMusicContentViewModel.loadRelatedTracks(dataItem as Track).observeOn(AndroidSchedulers.mainThread()).subscribeBy(

                    onNext = { _playlist: Playlist ->
                        if ((_playlist.playlistTracks?.size ?: 0) == 0) {
                            requireView().findViewById<TextView>(R.id.title).text = ""
                        }
                        this.relatedTracksPlaylist = _playlist
                        this.relatedTracksAdapter.setData(_playlist)

                        delegate?.relatedTracksPlaylistLoaded(_playlist)
                    },

                    onError = { loadErr ->
                        loadErr.printStackTrace()
                        requireView().findViewById<TextView>(R.id.title).text = ""
                        this.relatedTracksAdapter.setData(null)
                    }))
            }

            // The username is substituted into the title, with an empty string when it is null.
            TrackRelationType.USER -> {

                (this.dataItem as User).let { _artistUser ->

                    requireView().findViewById<TextView>(R.id.title).text = String.format(getString(R.string.feed_music_content_related_user_tracks_title), _artistUser.username ?: "")
                }

                // Passes the optional related track along with the user; dataTrack is null when no
                // related track was given.
                disposableSubscription.add(viewModel.panelMusicContentViewModel.loadRelatedTracks(dataItem as User, dataTrack).observeOn(AndroidSchedulers.mainThread()).subscribeBy(

                    onNext = { _playlist: Playlist ->
                        if ((_playlist.playlistTracks?.size ?: 0) == 0) {
                            requireView().findViewById<TextView>(R.id.title).text = ""
                        }
                        this.relatedTracksPlaylist = _playlist
                        this.relatedTracksAdapter.setData(_playlist)

                        delegate?.relatedTracksPlaylistLoaded(_playlist)
                    },

                    onError = { loadErr ->
                        loadErr.printStackTrace()
                        requireView().findViewById<TextView>(R.id.title).text = ""
                        this.relatedTracksAdapter.setData(null)
                    }))
            }

        }

    }

    private fun initializeListeners () {
        // Before any playlist has loaded, relatedTracksPlaylist is null and that null is passed to
        // playTrack.
        requireView().findViewById<TextView>(R.id.playButton).setOnClickListener { MusicPlayerManager.instance.playTrack(this@FeedItemRelatedTracksFragment.relatedTracksPlaylist) }
        requireView().findViewById<TextView>(R.id.shuffleAllButton).setOnClickListener { MusicPlayerManager.instance.playTrack(this@FeedItemRelatedTracksFragment.relatedTracksPlaylist, shuffled = true) }
    }

    enum class TrackRelationType (val relationType: String) {
        ARTIST("artist"),
        USER("user");

        companion object {
            /**
             * Matches the stored string against each entry, so "user" gives USER and any other
             * value, such as "artist" or "playlist", gives ARTIST.
             */
            fun fromRelationType(type: String) : TrackRelationType = TrackRelationType.values().firstOrNull { it.relationType == type } ?: ARTIST
        }

    }

}
