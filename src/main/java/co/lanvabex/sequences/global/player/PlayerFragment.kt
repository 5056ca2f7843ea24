/*
 * Shows the now-playing track, its playback controls, the queue list and a YouTube video view, and
 * rearranges them for each split-view expand level. onCreateView builds the list adapter.
 * onViewCreated wires the click, seek and orientation listeners, subscribes the views to LiveData
 * from the music, live-session, split-view and comments managers, and builds the layout for the
 * current level. refreshVisualConstraints rebuilds the ConstraintLayout for a level, and
 * refreshMessagingVisibility sets the comments panel from that level, the rotation and the live
 * listener count. onResume re-attaches the video view over the cover, and onDestroyView removes
 * the expand-level observers and disposes the Rx subscriptions.
 */
package co.lanvabex.sequences.global.player

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.dialogs.loader.LoaderDialog
import co.lanvabex.global.extensions.abbreviated
import co.lanvabex.global.utilities.ContextLifecycleViewModelFactory
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.global.views.bottom_fragment_sheet.BottomFragmentSheet
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.music.LiveSessionSocketManager
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.managers.music.MusicProviderInterface
import co.lanvabex.managers.music.MusicProvidersManager
import co.lanvabex.managers.music.providers.MusicProviderYouTube
import co.lanvabex.models.LiveSession
import co.lanvabex.models.Track
import co.lanvabex.models.TrackProvider
import co.lanvabex.sequences.feed.view_models.FeedFeelLikeViewModel
import co.lanvabex.sequences.global.messages.BottomMessagesViewManager
import co.lanvabex.sequences.global.splitview.SplitViewManager

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

import io.reactivex.disposables.CompositeDisposable

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Every view access goes through requireView, so any method that touches views must run between
 * onViewCreated and onDestroyView. Of the delayed callbacks, only the one in
 * refreshVisualConstraints checks for a missing view first.
 */
class PlayerFragment : Fragment() {

    /**
     * Created in onCreateView before onViewCreated attaches it to the recycler. The live-session
     * observer checks isInitialized, while the playlist, index, track and provider observers
     * assume it exists.
     */
    internal lateinit var playerItemsAdapter: PlayerItemsAdapter

    /* Helpers */
    internal lateinit var orientationEventListener: OrientationEventListener
    /**
     * Built in onViewCreated from the view's context.
     */
    internal lateinit var loadingProgressDialog : LoaderDialog
    /**
     * Collects Rx subscriptions, and onDestroyView disposes all of them at once.
     */
    val disposableSubscription = CompositeDisposable()

    /* State */
    var isSeeking               = false
    var isPendingTrackDialogShowing = false

    /**
     * Set to SEEKING when the user starts dragging the seek bar; releasing the bar does not change
     * it in this class.
     */
    var currentPlayState = MusicPlayerManager.PlayState.STOPPED
    /**
     * The fragment's own copy of the split level, starting at HIDDEN. refreshMessagingVisibility
     * reads it, not the SplitViewManager value, to decide whether leaving the expanded level
     * should also clear the comments panel.
     */
    internal var currentExpandLevel = SplitViewManager.ExpandLevel.HIDDEN

    /**
     * Maps four device-orientation bands to a player angle. orientationIndex is only a constructor
     * parameter, while rotationDegree is stored. The sideways entries use opposite signs
     * (ROTATION_90 is 90 and ROTATION_270 is -90), and ROTATION_180 keeps 0 degrees.
     */
    enum class PlayerRotation(orientationIndex: Int, val rotationDegree:Float) {
        ROTATION_0(1,0F),
        ROTATION_90(2,90F),
        ROTATION_180(3,0F),
        ROTATION_270(4,-90F),
    }

    /**
     * Last rotation chosen by the orientation listener. refreshMessagingVisibility hides the
     * comments and the emotion button while it is ROTATION_90 or ROTATION_270.
     */
    var currentRotation = PlayerRotation.ROTATION_0

    /**
     * Runs the rotation closure on the main thread through GlobalScope, so the work is not
     * cancelled with the fragment or its view. Callers set currentRotation first, because the
     * closure receives only this fragment.
     */
    fun fixPlayerRotation() {
        GlobalScope.launch(Dispatchers.Main, block = PlayerFragmentFixPlayerRotationClosure(this))
    }

    /* Extracted Initializers */
    private fun initializeGeneralListeners() {

        // Choosing an emotion closes the strip again; the emotion tag itself is not used here.
        requireView().findViewById<EmotionStripView>(R.id.emotionStripView).delegate = object : EmotionStripView.EmotionStripDelegate {
            override fun onEmotionSelected(emotionTag: String) {
                toggleEmotionStrip()
            }
        }

        // The tag button, the strip's selection and the overlay below all call the same toggle, so
        // any of them opens or closes the strip.
        requireView().findViewById<ImageView>(R.id.qcButtonTagEmotion).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                toggleEmotionStrip()
            }
        })

        // Tapping the dim overlay behind the open strip closes it, as the button does.
        requireView().findViewById<View>(R.id.emotionOverlay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                toggleEmotionStrip()
            }
        })

        // The resize button's handler is a separate listener object; the tap overlay over the
        // video forwards its clicks to this button.
        requireView().findViewById<ImageView>(R.id.playerResizeButton).setOnClickListener(PlayerFragmentInitializeGeneralListenersClosure4)
        // Selected only if SplitViewManager is EXPANDED when this setup runs; later level changes
        // do not update it in this method.
        requireView().findViewById<ImageView>(R.id.playerResizeButton).isSelected = (SplitViewManager.instance.currentExpandLevel == SplitViewManager.ExpandLevel.EXPANDED)
    }

    /**
     * Rotation follows the device only while the split view is EXPANDED, no floating player runs,
     * and the current provider is a video player that is PLAYING or PAUSED. Any other expanded,
     * non-floating case falls through to the ROTATION_0 reset at the end.
     */
    private fun initializeOrientationListener() {
        // Rotate the video player with the device orientation while the player is expanded
        orientationEventListener = object : OrientationEventListener(activity) {
            override fun onOrientationChanged(orientation: Int) {
                // When not expanded or when the floating player runs, the event is ignored and
                // currentRotation keeps its value.
                if (SplitViewManager.instance.currentExpandLevel != SplitViewManager.ExpandLevel.EXPANDED)
                    return
                if (SplitViewManager.instance.isFloatingPlayerRunning)
                    return

                val currentProvider: TrackProvider? = MusicPlayerManager.instance.nowPlayingTrackProvider.value
                // With no current provider the id 0 is looked up; if no provider comes back, the
                // event is dropped.
                val musicProvider: MusicProviderInterface? = MusicProvidersManager.instance.getProviderById(currentProvider?.providerId ?: 0)
                if (musicProvider == null)
                    return

                if (musicProvider.settings.isVideoPlayer) {
                    val currentState = MusicPlayerManager.instance.currentPlayerState.value

                    // isAny is true for either listed state. A null state or any other play state
                    // skips this block and reaches the reset below.
                    if (currentState?.playState?.isAny(MusicPlayerManager.PlayState.PLAYING, MusicPlayerManager.PlayState.PAUSED) == true) {
                        // A negative value is the platform's unknown-orientation signal, for
                        // example when the device lies flat, so the last rotation is kept.
                        val newRotation = if (orientation < 0) {
                            currentRotation
                        } else if (orientation > 45 && orientation < 315) {
                            if (orientation <= 135) {
                                PlayerRotation.ROTATION_270
                            } else if (orientation <= 225) {
                                PlayerRotation.ROTATION_180
                            } else if (orientation < 315) {
                                PlayerRotation.ROTATION_90
                            } else {
                                PlayerRotation.ROTATION_0
                            }
                        } else {
                            PlayerRotation.ROTATION_0
                        }

                        // The rotation closure is relaunched only when the band changes, so small
                        // movements inside one band start no work.
                        if (newRotation != currentRotation) {
                            currentRotation = newRotation
                            fixPlayerRotation()
                        }

                        // Returning here skips the reset below, which applies only to the
                        // non-video or not-playing case.
                        return
                    }
                }

                // Reset path. It runs on every orientation callback that gets this far,
                // relaunching the closure even when the rotation is already ROTATION_0.
                currentRotation = PlayerRotation.ROTATION_0
                fixPlayerRotation()
            }
        }
    }

    /**
     * Hooks up the playback controls. Play/pause, previous, share and extra use separate listener
     * objects, while next and the seek bar are handled inline.
     */
    private fun initializePlayerButtonListeners() {
        requireView().findViewById<View>(R.id.playerTapOverlay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Reuses the resize button's own listener, so a tap on the video acts like a tap
                // on the button.
                requireView().findViewById<ImageView>(R.id.playerResizeButton).callOnClick()
            }
        })

        requireView().findViewById<ImageView>(R.id.controlButtonPlayPause).setOnClickListener(PlayerFragmentInitializePlayerButtonListenersClosure2)

        requireView().findViewById<ImageView>(R.id.controlButtonNext).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // In a live session where this user is not the master, Next becomes
                // add-to-playlist for the current track. With no session, isMaster == false
                // evaluates false, so it skips forward just as the master does.
                val liveSession: LiveSession? = LiveSessionSocketManager.instance.currentSession
                if (liveSession?.isMaster == false) {
                    val nowPlaying: Track? = MusicPlayerManager.instance.nowPlayingTrack.value

                    if (nowPlaying != null) {
                        // context!! assumes the fragment is attached. With no now-playing track
                        // nothing is shown, and if createWithType returns null the show call is
                        // skipped.
                        val sheet = BottomFragmentSheet.createWithType(context!!, BottomFragmentSheet.BottomFragmentContentType.PLAYLIST_ADD, nowPlaying)
                        // Uses the fragment's own manager and falls back to the child manager when
                        // that is null.
                        sheet?.show(this@PlayerFragment.fragmentManager ?: childFragmentManager, "BOTTOM_FRAGMENT_SHEET_TAG")
                    }
                } else {
                    MusicPlayerManager.instance.next(true)
                }
            }
        })

        requireView().findViewById<ImageView>(R.id.controlButtonPrev).setOnClickListener(PlayerFragmentInitializePlayerButtonListenersClosure4(this@PlayerFragment))
        requireView().findViewById<TextView>(R.id.controlButtonShare).setOnClickListener(PlayerFragmentInitializePlayerButtonListenersClosure5(this@PlayerFragment))
        requireView().findViewById<ImageView>(R.id.controlButtonExtra).setOnClickListener(PlayerFragmentInitializePlayerButtonListenersClosure6(this@PlayerFragment))

        requireView().findViewById<SeekBar>(R.id.playerSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Dragging does not seek as it moves; the position is sent once, when the touch ends.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) { }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Both flags are raised at touch start, but only isSeeking is lowered again on
                // release.
                currentPlayState = MusicPlayerManager.PlayState.SEEKING
                isSeeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isSeeking = false
                if (seekBar != null) {
                    // The bar's progress is passed unchanged as a Double; for example, progress 42
                    // seeks to 42.0.
                    MusicPlayerManager.instance.seek(seekBar.progress.toDouble(), true)
                }
            }

        })
    }

    /**
     * Subscribes the views to the managers' LiveData. Every observer except the comments-sheet one
     * is bound to viewLifecycleOwner and stops with the view; that first one is bound to the
     * fragment and stays registered across view recreation. This must run after the adapter
     * exists, because several observers below call it without checking.
     */
    private fun initializeStateListeners() {

        // While the comments sheet is in any state but HIDDEN, the list gets bottom padding equal
        // to the sheet's peek height, so its last rows are not hidden behind the sheet.
        BottomMessagesViewManager.instance.sheetState.observe(this, Observer { state ->
            val displayMetrics : DisplayMetrics = context!!.getResources().getDisplayMetrics()
            when (state) {
                BottomMessagesViewManager.CommentsSheetState.HIDDEN -> {
                    requireView().findViewById<RecyclerView>(R.id.playerItemsRecycler).setPadding(0, 0, 0, 0)
                }
                else -> {
                    requireView().findViewById<RecyclerView>(R.id.playerItemsRecycler).setPadding(0, 0, 0, BottomMessagesViewManager.instance.getPeekHeight())
                }
            }
        })

        // The expand-level changes go to a separate listener object; onDestroyView removes every
        // observer this owner has on this LiveData.
        SplitViewManager.instance.currentExpandLevelLiveData.observe(viewLifecycleOwner, PlayerFragmentInitializeStateListenersClosure2(this@PlayerFragment))
        // Each session update redraws the list rows, re-evaluates comment visibility, and sets the
        // header colour, live label and Next/Prev icons for one of three roles: master, listener,
        // or no session.
        LiveSessionSocketManager.instance.currentSessionHook.observe(viewLifecycleOwner, Observer { state ->
            if (::playerItemsAdapter.isInitialized) {
                playerItemsAdapter.notifyDataSetChanged()
            }
            refreshMessagingVisibility()

            // Takes the larger of the reported count and the size of the live listener list. For
            // example, a reported 3 with 4 entries in the list gives 4, and a null session gives
            // 0.
            val listenerCount = maxOf(state?.listenerCount ?: 0L, (state?.liveListeners?.count() ?: 0).toLong())

            if (state?.isMaster == true) {
                // Green only when the reported listenerCount is above 0; this check uses the raw
                // field, not the combined count above.
                requireView().findViewById<LinearLayout>(R.id.playerTitleHeader).setBackgroundColor(if ((state?.listenerCount ?: 0) > 0) ContextCompat.getColor(context!!,
                    R.color.colorGreen
                ) else Color.TRANSPARENT)

                // The master label gets the count minus 2; for example, 5 listeners puts 3 into
                // the master title string.
                if (listenerCount > 2) {
                    requireView().findViewById<TextView>(R.id.playingMetaLiveState).text = java.lang.String.format(getString(R.string.player_live_title_master), (listenerCount - 2))
                    requireView().findViewById<TextView>(R.id.playingMetaLiveState).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.playingMetaPlaylistName).visibility = View.GONE
                } else if (listenerCount > 1) {
                    // let is called on a nullable result, so the null case is handled inside the
                    // block.
                    requireView().findViewById<TextView>(R.id.playingMetaLiveState).text = state?.liveListeners?.firstOrNull { it.user?.id != AppManager.instance.currentUserId }.let {
                        if (it != null) {
                            java.lang.String.format(getString(R.string.player_live_title_master_single), it?.user?.username ?: "")
                        } else {
                            java.lang.String.format(getString(R.string.player_live_title_master), listenerCount)
                        }
                    }
                    requireView().findViewById<TextView>(R.id.playingMetaLiveState).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.playingMetaPlaylistName).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.playingMetaLiveState).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.playingMetaPlaylistName).visibility = View.VISIBLE
                }

                requireView().findViewById<ImageView>(R.id.controlButtonNext).setImageResource(R.drawable.player_action_next)
                requireView().findViewById<ImageView>(R.id.controlButtonPrev).setImageResource(R.drawable.player_action_prev)
            }
            else if (state?.isMaster == false) {
                requireView().findViewById<LinearLayout>(R.id.playerTitleHeader).setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
                // The name of the first listener flagged as master, or the generic user string if
                // none is found.
                val masterUsername = state?.liveListeners?.firstOrNull { it.isMaster == true }?.user?.username ?: getString(R.string.user)

                // For example, 4 listeners puts 2 and the master's name into the listener title; 2
                // or fewer uses the single form with the name only.
                if (listenerCount > 2) {
                    requireView().findViewById<TextView>(R.id.playingMetaLiveState).text = java.lang.String.format(getString(R.string.player_live_title_slave), (listenerCount - 2), masterUsername)
                } else {
                   requireView().findViewById<TextView>(R.id.playingMetaLiveState).text = java.lang.String.format(getString(R.string.player_live_title_slave_single), masterUsername)
                }
                requireView().findViewById<TextView>(R.id.playingMetaLiveState).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.playingMetaPlaylistName).visibility = View.GONE

                // As a listener, Next shows the add-to-playlist icon to match its click handler,
                // and Prev shows the like state of the current track. With no track, the Prev icon
                // is left as it was.
                requireView().findViewById<ImageView>(R.id.controlButtonNext).setImageResource(R.drawable.player_live_action_add_to_playlist)

                MusicPlayerManager.instance.nowPlayingTrack.value?.let {
                    requireView().findViewById<ImageView>(R.id.controlButtonPrev).setImageResource(if (it.isLiked) R.drawable.player_live_action_liked else R.drawable.player_live_action_like)
                }
            } else {
                // No session: restores the default header, label and icons.
                requireView().findViewById<LinearLayout>(R.id.playerTitleHeader).setBackgroundColor(Color.TRANSPARENT)
                requireView().findViewById<TextView>(R.id.playingMetaLiveState).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.playingMetaPlaylistName).visibility = View.VISIBLE

                requireView().findViewById<ImageView>(R.id.controlButtonNext).setImageResource(R.drawable.player_action_next)
                requireView().findViewById<ImageView>(R.id.controlButtonPrev).setImageResource(R.drawable.player_action_prev)
            }
        })

        // A non-null playlist sets the title and the rows, dropping entries whose track is null;
        // for example, five sorted entries with one null give four rows. The shuffle flag comes
        // from the current player state, if there is one. A null playlist keeps the old rows but
        // still redraws them.
        MusicPlayerManager.instance.nowPlayingPlaylist.observe(viewLifecycleOwner, Observer { state ->
            if (state != null) {
                requireView().findViewById<TextView>(R.id.playingMetaPlaylistName).text = state.title
                playerItemsAdapter.setItems(state.sortedTracks.filter { it.track != null }.toMutableList())
                MusicPlayerManager.instance.currentPlayerState.value?.let {
                    playerItemsAdapter.setShuffled(it.isShuffled)
                }
            }
            playerItemsAdapter.notifyDataSetChanged()
        })

        // Any index change, null included, only redraws all rows.
        MusicPlayerManager.instance.nowPlayingTrackIndex.observe(viewLifecycleOwner, object : Observer<Int?> {
            override fun onChanged(integer: Int?) {
                playerItemsAdapter.notifyDataSetChanged()
            }
        })

        // Fills the title, artist, counts, artwork and emotion strip from the new track. A null
        // track only resets the strip's selection to "0"; the other views keep the last track's
        // values.
        MusicPlayerManager.instance.nowPlayingTrack.observe(viewLifecycleOwner, object : Observer<Track?> {
            override fun onChanged(state: Track?) {

                if (state == null) {
                    requireView().findViewById<EmotionStripView>(R.id.emotionStripView).setSelectedEmotion("0", false)
                }

                if (state != null) {

                    requireView().findViewById<EmotionStripView>(R.id.emotionStripView).rankedTrack = state
                    // The emotion id is passed through toInt and turned into whole-number text; a
                    // missing id falls back to "0".
                    requireView().findViewById<EmotionStripView>(R.id.emotionStripView).setSelectedEmotion(state.taggedEmotionId?.toInt()?.toString() ?: "0", false)

                    requireView().findViewById<TextView>(R.id.playingTrackName).text = state.name
                    requireView().findViewById<TextView>(R.id.playingTrackArtist).text = state.artistName

                    requireView().findViewById<TextView>(R.id.playingMetaLikes).text = state.countLikes.abbreviated()
                    requireView().findViewById<TextView>(R.id.playingMetaPlays).text = state.countPlays.abbreviated()

                    // Marquee scrolling needs single-line text, horizontal scrolling, the MARQUEE
                    // ellipsis and the view selected; a limit of -1 repeats it forever. The int
                    // setFocusable overload exists only from API 26, hence the version check.
                    // refreshVisualConstraints repeats these settings after a delay.
                    requireView().findViewById<TextView>(R.id.playingTrackName).setHorizontallyScrolling(true)
                    requireView().findViewById<TextView>(R.id.playingTrackName).setEllipsize(TextUtils.TruncateAt.MARQUEE)
                    requireView().findViewById<TextView>(R.id.playingTrackName).setSingleLine(true)
                    requireView().findViewById<TextView>(R.id.playingTrackName).setMarqueeRepeatLimit(-1)
                    if (Build.VERSION.SDK_INT >= 26) requireView().findViewById<TextView>(R.id.playingTrackName).setFocusable(1)
                    requireView().findViewById<TextView>(R.id.playingTrackName).setFocusableInTouchMode(true)
                    requireView().findViewById<TextView>(R.id.playingTrackName).setSelected(true)

                    val liveSession: LiveSession? = LiveSessionSocketManager.instance.currentSession
                    // In the listener role, the Prev icon shows the like state, as in the session
                    // observer.
                    if (liveSession?.isMaster == false) {
                        requireView().findViewById<ImageView>(R.id.controlButtonPrev).setImageResource(if (state.isLiked) R.drawable.player_live_action_liked else R.drawable.player_live_action_like)
                    }

                    // Artwork loads with no disk cache, a placeholder while loading and a
                    // crossfade; without a context, the placeholder is set directly.
                    if (context != null) {
                        GlideApp.with(context!!)
                            .load(state.artworkUrl)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(R.drawable.placeholder_large)
                            .transition(
                                DrawableTransitionOptions
                                    .withCrossFade(Utilities.glideCrossfadeBuilder)
                            )
                            .into(requireView().findViewById<ImageView>(R.id.playingTrackCover))
                    } else {
                        requireView().findViewById<ImageView>(R.id.playingTrackCover).setImageResource(R.drawable.placeholder_large)
                    }
                    playerItemsAdapter.notifyDataSetChanged()
                }
            }
        })

        // Sets the provider icon and shows the YouTube view only for the YOUTUBE type. A null
        // provider changes neither, but the rows are still redrawn.
        MusicPlayerManager.instance.nowPlayingTrackProvider.observe(viewLifecycleOwner, object : Observer<TrackProvider?> {
            override fun onChanged(state: TrackProvider?) {
                if (state != null) {
                    val type:MusicProvidersManager.MusicProviderType = MusicProvidersManager.MusicProviderType.from(state.providerId)
                    requireView().findViewById<ImageView>(R.id.playingMetaProvider).setImageResource(type.iconResourceId)
                    when (type) {
                        MusicProvidersManager.MusicProviderType.YOUTUBE -> {
                            requireView().findViewById<YouTubePlayerView>(R.id.playerVideoContainer).visibility = View.VISIBLE
                        }
                        else -> {
                            requireView().findViewById<YouTubePlayerView>(R.id.playerVideoContainer).visibility = View.GONE
                        }
                    }
                }
                playerItemsAdapter.notifyDataSetChanged()
            }
        })

        // Player state updates go to a separate listener object that receives this fragment.
        MusicPlayerManager.instance.currentPlayerState.observe(viewLifecycleOwner, PlayerFragmentInitializeStateListenersClosure8(this@PlayerFragment))
    }

    /* Ux Helpers */

    fun refreshMessagingVisibility() {
        if (SplitViewManager.instance.currentExpandLevel == SplitViewManager.ExpandLevel.EXPANDED) {
            val liveSession: LiveSession? = LiveSessionSocketManager.instance.currentSession
            // Uses only the session's reported listenerCount; no session counts as 0.
            val listenerCount = liveSession?.listenerCount ?: 0

            when (currentRotation) {
                PlayerRotation.ROTATION_90,
                PlayerRotation.ROTATION_270 -> {
                    BottomMessagesViewManager.instance.setCommentType(BottomMessagesViewManager.PostCommentType.NONE)
                    BottomMessagesViewManager.instance.setCommentsVisible(false)
                    requireView().findViewById<ImageView>(R.id.qcButtonTagEmotion).visibility = View.GONE
                }
                else -> {
                    if (listenerCount > 0) {
                        BottomMessagesViewManager.instance.setCommentType(BottomMessagesViewManager.PostCommentType.LIVE)
                        BottomMessagesViewManager.instance.setCommentsVisible(true)
                        requireView().findViewById<ImageView>(R.id.qcButtonTagEmotion).visibility = View.GONE
                    } else {
                        BottomMessagesViewManager.instance.setCommentType(BottomMessagesViewManager.PostCommentType.NONE)
                        BottomMessagesViewManager.instance.setCommentsVisible(false)
                        requireView().findViewById<ImageView>(R.id.qcButtonTagEmotion).visibility = View.VISIBLE
                    }
                }
            }
        } else {
            // When the fragment's own level is already HIDDEN, the comments manager is left
            // untouched.
            if (currentExpandLevel != SplitViewManager.ExpandLevel.HIDDEN) {
                BottomMessagesViewManager.instance.setCommentType(BottomMessagesViewManager.PostCommentType.NONE)
                BottomMessagesViewManager.instance.setCommentsVisible(false)
            }

            requireView().findViewById<ImageView>(R.id.qcButtonTagEmotion).visibility = View.GONE
        }
    }

    /**
     * Uses the given level, or the current SplitViewManager level when none is given. Each known
     * level clones the live constraints, clears the views it moves, sets their sizes and links,
     * switches visibility and applies the set. Without a context the layout step is skipped, but
     * the delayed marquee refresh below still runs.
     */
    fun refreshVisualConstraints(expandLevel: SplitViewManager.ExpandLevel? = null) {

        if (context != null) {

            // Density turns dp sizes into pixels; for example, 3 dp at density 2.0 becomes 6 px
            // after toInt.
            val displayMetrics : DisplayMetrics = context!!.getResources().getDisplayMetrics()
            val toExpandLevel:SplitViewManager.ExpandLevel = expandLevel ?: SplitViewManager.instance.currentExpandLevel

            when (toExpandLevel) {
                // Only the alpha changes here; the constraints stay as the previous level left
                // them.
                SplitViewManager.ExpandLevel.HIDDEN -> {
                    // Hide the content as we're hiding player
                    requireView().findViewById<ConstraintLayout>(R.id.playerLayout).setAlpha(0F)
                }
                SplitViewManager.ExpandLevel.MINIFIED -> {
                    // Ensure player and content is shown (may be hidden from hidden state)
                    requireView().findViewById<ConstraintLayout>(R.id.playerLayout).setAlpha(1F)

                    // Cloning keeps the constraints of every view that is not cleared below.
                    val playerConstraintSet = ConstraintSet()
                    playerConstraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.playerLayout))

                    playerConstraintSet.clear(requireView().findViewById<LinearLayout>(R.id.playerTrackInfo).getId())
                    playerConstraintSet.clear(requireView().findViewById<LinearLayout>(R.id.playerControls).getId())
                    playerConstraintSet.clear(requireView().findViewById<ProgressBar>(R.id.playerProgressBar).getId())
                    playerConstraintSet.clear(requireView().findViewById<SeekBar>(R.id.playerSeekBar).getId())

                    playerConstraintSet.clear(requireView().findViewById<ViewGroup>(R.id.playerCoverContainer).getId())
                    // The cover height is MINIFIED.height in dp converted to pixels; for example,
                    // a height of 60 at density 3.0 gives 180 px. Width 0 is MATCH_CONSTRAINT with
                    // only the left edge linked, and the empty ratio removes the 16:9 ratio that
                    // EXPANDED sets.
                    playerConstraintSet.constrainHeight(requireView().findViewById<ViewGroup>(R.id.playerCoverContainer).getId(), (SplitViewManager.ExpandLevel.MINIFIED.height * displayMetrics.density).toInt())
                    playerConstraintSet.constrainWidth(requireView().findViewById<ViewGroup>(R.id.playerCoverContainer).getId(), 0)
                    playerConstraintSet.connect(requireView().findViewById<ViewGroup>(R.id.playerCoverContainer).getId(), ConstraintSet.LEFT, requireView().findViewById<ViewGroup>(R.id.playerLayout).getId(), ConstraintSet.LEFT)
                    playerConstraintSet.connect(requireView().findViewById<ViewGroup>(R.id.playerCoverContainer).getId(), ConstraintSet.TOP, requireView().findViewById<LinearLayout>(R.id.playerTitleHeader).getId(), ConstraintSet.BOTTOM)
                    playerConstraintSet.setDimensionRatio(requireView().findViewById<ViewGroup>(R.id.playerCoverContainer).getId(), "");

                    playerConstraintSet.constrainHeight(requireView().findViewById<LinearLayout>(R.id.playerTrackInfo).getId(), ConstraintSet.WRAP_CONTENT)
                    playerConstraintSet.constrainWidth(requireView().findViewById<LinearLayout>(R.id.playerTrackInfo).getId(), ConstraintSet.MATCH_CONSTRAINT)
                    // Track info and controls link to each other's edges, which makes a horizontal
                    // chain, and their MATCH_CONSTRAINT widths share the space 3:2. For example,
                    // 500 px of free space gives 300 px and 200 px.
                    playerConstraintSet.setHorizontalWeight(requireView().findViewById<LinearLayout>(R.id.playerTrackInfo).getId(), 3.0F)
                    playerConstraintSet.connect(requireView().findViewById<LinearLayout>(R.id.playerTrackInfo).getId(), ConstraintSet.LEFT, requireView().findViewById<ViewGroup>(R.id.playerCoverContainer).getId(), ConstraintSet.RIGHT)
                    playerConstraintSet.connect(requireView().findViewById<LinearLayout>(R.id.playerTrackInfo).getId(), ConstraintSet.TOP, requireView().findViewById<LinearLayout>(R.id.playerTitleHeader).getId(), ConstraintSet.BOTTOM)
                    playerConstraintSet.connect(requireView().findViewById<LinearLayout>(R.id.playerTrackInfo).getId(), ConstraintSet.BOTTOM, requireView().findViewById<ViewGroup>(R.id.playerLayout).getId(), ConstraintSet.BOTTOM)
                    playerConstraintSet.connect(requireView().findViewById<LinearLayout>(R.id.playerTrackInfo).getId(), ConstraintSet.RIGHT, requireView().findViewById<LinearLayout>(R.id.playerControls).getId(), ConstraintSet.LEFT)

                    playerConstraintSet.constrainHeight(requireView().findViewById<LinearLayout>(R.id.playerControls).getId(), ConstraintSet.WRAP_CONTENT)
                    playerConstraintSet.constrainWidth(requireView().findViewById<LinearLayout>(R.id.playerControls).getId(), ConstraintSet.MATCH_CONSTRAINT)
                    playerConstraintSet.connect(requireView().findViewById<LinearLayout>(R.id.playerControls).getId(), ConstraintSet.RIGHT, requireView().findViewById<ViewGroup>(R.id.playerLayout).getId(), ConstraintSet.RIGHT)
                    playerConstraintSet.connect(requireView().findViewById<LinearLayout>(R.id.playerControls).getId(), ConstraintSet.BOTTOM, requireView().findViewById<ViewGroup>(R.id.playerLayout).getId(), ConstraintSet.BOTTOM)
                    playerConstraintSet.connect(requireView().findViewById<LinearLayout>(R.id.playerControls).getId(), ConstraintSet.TOP, requireView().findViewById<LinearLayout>(R.id.playerTitleHeader).getId(), ConstraintSet.BOTTOM)
                    playerConstraintSet.connect(requireView().findViewById<LinearLayout>(R.id.playerControls).getId(), ConstraintSet.LEFT, requireView().findViewById<LinearLayout>(R.id.playerTrackInfo).getId(), ConstraintSet.RIGHT)
                    playerConstraintSet.setHorizontalWeight(requireView().findViewById<LinearLayout>(R.id.playerControls).getId(), 2.0F)

                    playerConstraintSet.constrainWidth(requireView().findViewById<ProgressBar>(R.id.playerProgressBar).getId(), ConstraintSet.MATCH_CONSTRAINT);
                    // A 3 dp bar pinned to the bottom and both sides of the parent.
                    playerConstraintSet.constrainHeight(requireView().findViewById<ProgressBar>(R.id.playerProgressBar).getId(), (3 * displayMetrics.density).toInt());
                    playerConstraintSet.connect(requireView().findViewById<ProgressBar>(R.id.playerProgressBar).getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                    playerConstraintSet.connect(requireView().findViewById<ProgressBar>(R.id.playerProgressBar).getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                    playerConstraintSet.connect(requireView().findViewById<ProgressBar>(R.id.playerProgressBar).getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);

                    // Alpha is set to 0 as well as GONE, and EXPANDED restores both; the share and
                    // extra buttons are hidden at every level except EXPANDED.
                    requireView().findViewById<TextView>(R.id.controlButtonShare).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.controlButtonExtra).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.playerMetadata).alpha = 0F
                    requireView().findViewById<SeekBar>(R.id.playerSeekBar).alpha = 0F
                    requireView().findViewById<RecyclerView>(R.id.playerItemsRecycler).alpha = 0F

                    requireView().findViewById<LinearLayout>(R.id.playerMetadata).visibility = View.GONE
                    requireView().findViewById<SeekBar>(R.id.playerSeekBar).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.playerItemsRecycler).visibility = View.GONE
                    requireView().findViewById<View>(R.id.playerItemsSeparator).visibility = View.GONE

                    // Text is left-aligned beside the small cover; the larger levels center it.
                    requireView().findViewById<TextView>(R.id.playingTrackName).setGravity(Gravity.LEFT)
                    requireView().findViewById<TextView>(R.id.playingTrackArtist).setGravity(Gravity.LEFT)

                    // Nothing changes on screen until this call; the clears and connects above
                    // only edit the copy.
                    playerConstraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.playerLayout))
                }
                SplitViewManager.ExpandLevel.LARGE -> {
                    // Ensure player and content is shown (may be hidden from hidden state)
                    requireView().findViewById<ConstraintLayout>(R.id.playerLayout).setAlpha(1F)

                    val playerConstraintSet = ConstraintSet()
                    playerConstraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.playerLayout))

                    playerConstraintSet.clear(requireView().findViewById<LinearLayout>(R.id.playerTrackInfo).getId())
                    playerConstraintSet.clear(requireView().findViewById<LinearLayout>(R.id.playerControls).getId())
                    playerConstraintSet.clear(requireView().findViewById<ProgressBar>(R.id.playerProgressBar).getId())
                    playerConstraintSet.clear(requireView().findViewById<SeekBar>(R.id.playerSeekBar).getId())

                    playerConstraintSet.clear(requireView().findViewById<ViewGroup>(R.id.playerCoverContainer).getId())
                    // The cover is 3 dp shorter than LARGE.height, the same 3 dp as the progress
                    // bar's height, and 16:9 wide. For example, a height of 93 gives 90 dp tall
                    // and 160 dp wide, which is 270 by 480 px at density 3.0.
                    playerConstraintSet.constrainHeight(requireView().findViewById<ViewGroup>(R.id.playerCoverContainer).getId(), ((SplitViewManager.ExpandLevel.LARGE.height - 3) * displayMetrics.density).toInt())
                    playerConstraintSet.constrainWidth(requireView().findViewById<ViewGroup>(R.id.playerCoverContainer).getId(), ((SplitViewManager.ExpandLevel.LARGE.height - 3) * (16.0 / 9.0) * displayMetrics.density).toInt())

                    playerConstraintSet.connect(requireView().findViewById<ViewGroup>(R.id.playerCoverContainer).getId(), ConstraintSet.LEFT, requireView().findViewById<ViewGroup>(R.id.playerLayout).getId(), ConstraintSet.LEFT)
                    playerConstraintSet.connect(requireView().findViewById<ViewGroup>(R.id.playerCoverContainer).getId(), ConstraintSet.TOP, requireView().findViewById<LinearLayout>(R.id.playerTitleHeader).getId(), ConstraintSet.BOTTOM)
                    playerConstraintSet.setDimensionRatio(requireView().findViewById<ViewGroup>(R.id.playerCoverContainer).getId(), "");

                    playerConstraintSet.constrainHeight(requireView().findViewById<LinearLayout>(R.id.playerTrackInfo).getId(), ConstraintSet.WRAP_CONTENT)
                    playerConstraintSet.constrainWidth(requireView().findViewById<LinearLayout>(R.id.playerTrackInfo).getId(), ConstraintSet.MATCH_CONSTRAINT)
                    playerConstraintSet.connect(requireView().findViewById<LinearLayout>(R.id.playerTrackInfo).getId(), ConstraintSet.LEFT, requireView().findViewById<ViewGroup>(R.id.playerCoverContainer).getId(), ConstraintSet.RIGHT)
                    playerConstraintSet.connect(requireView().findViewById<LinearLayout>(R.id.playerTrackInfo).getId(), ConstraintSet.RIGHT, requireView().findViewById<ViewGroup>(R.id.playerLayout).getId(), ConstraintSet.RIGHT)
                    playerConstraintSet.connect(requireView().findViewById<LinearLayout>(R.id.playerTrackInfo).getId(), ConstraintSet.TOP, requireView().findViewById<LinearLayout>(R.id.playerTitleHeader).getId(), ConstraintSet.BOTTOM)

                    // The controls sit beside the cover, filling from under the track info down to
                    // the cover's bottom edge.
                    playerConstraintSet.constrainHeight(requireView().findViewById<LinearLayout>(R.id.playerControls).getId(), ConstraintSet.MATCH_CONSTRAINT)
                    playerConstraintSet.constrainWidth(requireView().findViewById<LinearLayout>(R.id.playerControls).getId(), ConstraintSet.MATCH_CONSTRAINT)
                    playerConstraintSet.connect(requireView().findViewById<LinearLayout>(R.id.playerControls).getId(), ConstraintSet.LEFT, requireView().findViewById<ViewGroup>(R.id.playerCoverContainer).getId(), ConstraintSet.RIGHT)
                    playerConstraintSet.connect(requireView().findViewById<LinearLayout>(R.id.playerControls).getId(), ConstraintSet.RIGHT, requireView().findViewById<ViewGroup>(R.id.playerLayout).getId(), ConstraintSet.RIGHT)
                    playerConstraintSet.connect(requireView().findViewById<LinearLayout>(R.id.playerControls).getId(), ConstraintSet.TOP, requireView().findViewById<LinearLayout>(R.id.playerTrackInfo).getId(), ConstraintSet.BOTTOM)
                    playerConstraintSet.connect(requireView().findViewById<LinearLayout>(R.id.playerControls).getId(), ConstraintSet.BOTTOM, requireView().findViewById<ViewGroup>(R.id.playerCoverContainer).getId(), ConstraintSet.BOTTOM)
                    // 0 is View.VISIBLE, so the applied set forces the controls visible.
                    playerConstraintSet.setVisibility(requireView().findViewById<LinearLayout>(R.id.playerControls).getId(), 0)

                    playerConstraintSet.constrainWidth(requireView().findViewById<ProgressBar>(R.id.playerProgressBar).getId(), ConstraintSet.MATCH_CONSTRAINT);
                    playerConstraintSet.constrainHeight(requireView().findViewById<ProgressBar>(R.id.playerProgressBar).getId(), (3 * displayMetrics.density).toInt());
                    playerConstraintSet.connect(requireView().findViewById<ProgressBar>(R.id.playerProgressBar).getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                    playerConstraintSet.connect(requireView().findViewById<ProgressBar>(R.id.playerProgressBar).getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                    playerConstraintSet.connect(requireView().findViewById<ProgressBar>(R.id.playerProgressBar).getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);

                    requireView().findViewById<TextView>(R.id.controlButtonShare).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.controlButtonExtra).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.playerMetadata).alpha = 0F
                    requireView().findViewById<SeekBar>(R.id.playerSeekBar).alpha = 0F
                    requireView().findViewById<RecyclerView>(R.id.playerItemsRecycler).alpha = 0F

                    requireView().findViewById<LinearLayout>(R.id.playerMetadata).visibility = View.GONE
                    requireView().findViewById<SeekBar>(R.id.playerSeekBar).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.playerItemsRecycler).visibility = View.GONE
                    requireView().findViewById<View>(R.id.playerItemsSeparator).visibility = View.GONE

                    requireView().findViewById<TextView>(R.id.playingTrackName).setGravity(Gravity.CENTER)
                    requireView().findViewById<TextView>(R.id.playingTrackArtist).setGravity(Gravity.CENTER)

                    playerConstraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.playerLayout))
                }
                // Full layout from top to bottom: the cover at 16:9 under the header, then track
                // info, controls, seek bar, a 30 dp metadata row, the separator, and the item list
                // reaching the bottom.
                SplitViewManager.ExpandLevel.EXPANDED -> {
                    // Ensure player and content is shown (may be hidden from hidden state)
                    requireView().findViewById<ConstraintLayout>(R.id.playerLayout).setAlpha(1F)

                    val playerConstraintSet = ConstraintSet()
                    playerConstraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.playerLayout))

                    playerConstraintSet.clear(requireView().findViewById<LinearLayout>(R.id.playerTrackInfo).getId())
                    playerConstraintSet.clear(requireView().findViewById<LinearLayout>(R.id.playerControls).getId())
                    playerConstraintSet.clear(requireView().findViewById<ProgressBar>(R.id.playerProgressBar).getId())
                    // Metadata, seek bar, list and separator are also cleared, because only this
                    // level positions them.
                    playerConstraintSet.clear(requireView().findViewById<LinearLayout>(R.id.playerMetadata).getId())
                    playerConstraintSet.clear(requireView().findViewById<SeekBar>(R.id.playerSeekBar).getId())
                    playerConstraintSet.clear(requireView().findViewById<RecyclerView>(R.id.playerItemsRecycler).getId())
                    playerConstraintSet.clear(requireView().findViewById<View>(R.id.playerItemsSeparator).getId())

                    playerConstraintSet.clear(requireView().findViewById<ViewGroup>(R.id.playerCoverContainer).getId())
                    playerConstraintSet.constrainHeight(requireView().findViewById<ViewGroup>(R.id.playerCoverContainer).getId(), ConstraintSet.MATCH_CONSTRAINT)
                    playerConstraintSet.constrainWidth(requireView().findViewById<ViewGroup>(R.id.playerCoverContainer).getId(), ConstraintSet.MATCH_CONSTRAINT)
                    playerConstraintSet.connect(requireView().findViewById<ViewGroup>(R.id.playerCoverContainer).getId(), ConstraintSet.RIGHT, requireView().findViewById<ViewGroup>(R.id.playerLayout).getId(), ConstraintSet.RIGHT)
                    playerConstraintSet.connect(requireView().findViewById<ViewGroup>(R.id.playerCoverContainer).getId(), ConstraintSet.LEFT, requireView().findViewById<ViewGroup>(R.id.playerLayout).getId(), ConstraintSet.LEFT)
                    playerConstraintSet.connect(requireView().findViewById<ViewGroup>(R.id.playerCoverContainer).getId(), ConstraintSet.TOP, requireView().findViewById<LinearLayout>(R.id.playerTitleHeader).getId(), ConstraintSet.BOTTOM)
                    // Both dimensions are MATCH_CONSTRAINT across the full width, so the 16:9
                    // ratio sets the height; for example, 360 px wide gives about 202 px tall.
                    playerConstraintSet.setDimensionRatio(requireView().findViewById<ViewGroup>(R.id.playerCoverContainer).getId(), "16:9");

                    playerConstraintSet.constrainHeight(requireView().findViewById<LinearLayout>(R.id.playerMetadata).getId(), (30 * displayMetrics.density).toInt())
                    playerConstraintSet.constrainWidth(requireView().findViewById<LinearLayout>(R.id.playerMetadata).getId(), ConstraintSet.MATCH_CONSTRAINT)
                    playerConstraintSet.connect(requireView().findViewById<LinearLayout>(R.id.playerMetadata).getId(), ConstraintSet.LEFT, requireView().findViewById<ViewGroup>(R.id.playerLayout).getId(), ConstraintSet.LEFT)
                    playerConstraintSet.connect(requireView().findViewById<LinearLayout>(R.id.playerMetadata).getId(), ConstraintSet.RIGHT, requireView().findViewById<ViewGroup>(R.id.playerLayout).getId(), ConstraintSet.RIGHT)
                    // Metadata hangs under the seek bar, and the seek bar hangs under the
                    // controls, so the vertical order comes from these links and not from the
                    // order of the statements.
                    playerConstraintSet.connect(requireView().findViewById<LinearLayout>(R.id.playerMetadata).getId(), ConstraintSet.TOP, requireView().findViewById<SeekBar>(R.id.playerSeekBar).getId(), ConstraintSet.BOTTOM)

                    playerConstraintSet.constrainHeight(requireView().findViewById<SeekBar>(R.id.playerSeekBar).getId(), ConstraintSet.WRAP_CONTENT)
                    playerConstraintSet.constrainWidth(requireView().findViewById<SeekBar>(R.id.playerSeekBar).getId(), ConstraintSet.MATCH_CONSTRAINT)
                    playerConstraintSet.connect(requireView().findViewById<SeekBar>(R.id.playerSeekBar).getId(), ConstraintSet.LEFT, requireView().findViewById<ViewGroup>(R.id.playerLayout).getId(), ConstraintSet.LEFT)
                    playerConstraintSet.connect(requireView().findViewById<SeekBar>(R.id.playerSeekBar).getId(), ConstraintSet.RIGHT, requireView().findViewById<ViewGroup>(R.id.playerLayout).getId(), ConstraintSet.RIGHT)
                    playerConstraintSet.connect(requireView().findViewById<SeekBar>(R.id.playerSeekBar).getId(), ConstraintSet.TOP, requireView().findViewById<LinearLayout>(R.id.playerControls).getId(), ConstraintSet.BOTTOM)

                    playerConstraintSet.constrainHeight(requireView().findViewById<LinearLayout>(R.id.playerTrackInfo).getId(), ConstraintSet.WRAP_CONTENT)
                    playerConstraintSet.constrainWidth(requireView().findViewById<LinearLayout>(R.id.playerTrackInfo).getId(), ConstraintSet.MATCH_CONSTRAINT)
                    playerConstraintSet.connect(requireView().findViewById<LinearLayout>(R.id.playerTrackInfo).getId(), ConstraintSet.LEFT, requireView().findViewById<ViewGroup>(R.id.playerLayout).getId(), ConstraintSet.LEFT)
                    playerConstraintSet.connect(requireView().findViewById<LinearLayout>(R.id.playerTrackInfo).getId(), ConstraintSet.RIGHT, requireView().findViewById<ViewGroup>(R.id.playerLayout).getId(), ConstraintSet.RIGHT)
                    playerConstraintSet.connect(requireView().findViewById<LinearLayout>(R.id.playerTrackInfo).getId(), ConstraintSet.TOP, requireView().findViewById<ViewGroup>(R.id.playerCoverContainer).getId(), ConstraintSet.BOTTOM)
                    playerConstraintSet.connect(requireView().findViewById<LinearLayout>(R.id.playerTrackInfo).getId(), ConstraintSet.BOTTOM, requireView().findViewById<LinearLayout>(R.id.playerControls).getId(), ConstraintSet.TOP)

                    playerConstraintSet.constrainHeight(requireView().findViewById<LinearLayout>(R.id.playerControls).getId(), ConstraintSet.WRAP_CONTENT)
                    playerConstraintSet.constrainWidth(requireView().findViewById<LinearLayout>(R.id.playerControls).getId(), ConstraintSet.MATCH_CONSTRAINT)
                    playerConstraintSet.connect(requireView().findViewById<LinearLayout>(R.id.playerControls).getId(), ConstraintSet.LEFT, requireView().findViewById<ViewGroup>(R.id.playerLayout).getId(), ConstraintSet.LEFT)
                    playerConstraintSet.connect(requireView().findViewById<LinearLayout>(R.id.playerControls).getId(), ConstraintSet.RIGHT, requireView().findViewById<ViewGroup>(R.id.playerLayout).getId(), ConstraintSet.RIGHT)
                    playerConstraintSet.connect(requireView().findViewById<LinearLayout>(R.id.playerControls).getId(), ConstraintSet.TOP, requireView().findViewById<LinearLayout>(R.id.playerTrackInfo).getId(), ConstraintSet.BOTTOM)

                    playerConstraintSet.constrainHeight(requireView().findViewById<View>(R.id.playerItemsSeparator).getId(), (1 * displayMetrics.density).toInt())
                    playerConstraintSet.constrainWidth(requireView().findViewById<View>(R.id.playerItemsSeparator).getId(), ConstraintSet.MATCH_CONSTRAINT)
                    playerConstraintSet.connect(requireView().findViewById<View>(R.id.playerItemsSeparator).getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                    playerConstraintSet.connect(requireView().findViewById<View>(R.id.playerItemsSeparator).getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                    playerConstraintSet.connect(requireView().findViewById<View>(R.id.playerItemsSeparator).getId(), ConstraintSet.TOP, requireView().findViewById<LinearLayout>(R.id.playerMetadata).getId(), ConstraintSet.BOTTOM)
                    // Side codes 1, 2 and 3 are LEFT, RIGHT and TOP. These margins are plain pixel
                    // values and are not multiplied by density.
                    playerConstraintSet.setMargin(requireView().findViewById<View>(R.id.playerItemsSeparator).getId(), 1, 16)
                    playerConstraintSet.setMargin(requireView().findViewById<View>(R.id.playerItemsSeparator).getId(), 2, 16)
                    playerConstraintSet.setMargin(requireView().findViewById<View>(R.id.playerItemsSeparator).getId(), 3, 8)

                    playerConstraintSet.constrainHeight(requireView().findViewById<RecyclerView>(R.id.playerItemsRecycler).getId(), ConstraintSet.MATCH_CONSTRAINT)
                    playerConstraintSet.constrainWidth(requireView().findViewById<RecyclerView>(R.id.playerItemsRecycler).getId(), ConstraintSet.MATCH_CONSTRAINT)
                    playerConstraintSet.connect(requireView().findViewById<RecyclerView>(R.id.playerItemsRecycler).getId(), ConstraintSet.LEFT, requireView().findViewById<ViewGroup>(R.id.playerLayout).getId(), ConstraintSet.LEFT)
                    playerConstraintSet.connect(requireView().findViewById<RecyclerView>(R.id.playerItemsRecycler).getId(), ConstraintSet.RIGHT, requireView().findViewById<ViewGroup>(R.id.playerLayout).getId(), ConstraintSet.RIGHT)
                    playerConstraintSet.connect(requireView().findViewById<RecyclerView>(R.id.playerItemsRecycler).getId(), ConstraintSet.BOTTOM, requireView().findViewById<ViewGroup>(R.id.playerLayout).getId(), ConstraintSet.BOTTOM)
                    playerConstraintSet.connect(requireView().findViewById<RecyclerView>(R.id.playerItemsRecycler).getId(), ConstraintSet.TOP, requireView().findViewById<View>(R.id.playerItemsSeparator).getId(), ConstraintSet.BOTTOM)
                    // A top margin of 8 under the separator; the MATCH_CONSTRAINT height lets the
                    // list take all the space left down to the bottom.
                    playerConstraintSet.setMargin(requireView().findViewById<RecyclerView>(R.id.playerItemsRecycler).getId(), 3, 8)

                    playerConstraintSet.constrainWidth(requireView().findViewById<ProgressBar>(R.id.playerProgressBar).getId(), ConstraintSet.MATCH_CONSTRAINT);
                    playerConstraintSet.constrainHeight(requireView().findViewById<ProgressBar>(R.id.playerProgressBar).getId(), (3 * displayMetrics.density).toInt());
                    // The bar's top is linked to the parent's bottom edge, and the lines below
                    // then hide it with alpha 0 and GONE.
                    playerConstraintSet.connect(requireView().findViewById<ProgressBar>(R.id.playerProgressBar).getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                    playerConstraintSet.connect(requireView().findViewById<ProgressBar>(R.id.playerProgressBar).getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                    playerConstraintSet.connect(requireView().findViewById<ProgressBar>(R.id.playerProgressBar).getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);

                    requireView().findViewById<ProgressBar>(R.id.playerProgressBar).setAlpha(0F)
                    requireView().findViewById<ProgressBar>(R.id.playerProgressBar).visibility = View.GONE

                    // Restores what MINIFIED and LARGE hid, resetting both visibility and alpha,
                    // because those levels set alpha to 0.
                    requireView().findViewById<TextView>(R.id.controlButtonShare).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.controlButtonExtra).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.playerItemsSeparator).visibility = View.VISIBLE

                    requireView().findViewById<LinearLayout>(R.id.playerMetadata).alpha = 1F
                    requireView().findViewById<SeekBar>(R.id.playerSeekBar).alpha = 1F
                    requireView().findViewById<RecyclerView>(R.id.playerItemsRecycler).alpha = 1F

                    requireView().findViewById<LinearLayout>(R.id.playerMetadata).visibility = View.VISIBLE
                    requireView().findViewById<SeekBar>(R.id.playerSeekBar).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.playerItemsRecycler).visibility = View.VISIBLE

                    requireView().findViewById<TextView>(R.id.playingTrackName).setGravity(Gravity.CENTER)
                    requireView().findViewById<TextView>(R.id.playingTrackArtist).setGravity(Gravity.CENTER)

                    playerConstraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.playerLayout))
                }
                else -> {
                    // Any other level hides the whole player layout with GONE.
                    requireView().findViewById<ConstraintLayout>(R.id.playerLayout).visibility = View.GONE
                }
            }

            // Once the level is laid out, a closure that receives this fragment and the chosen
            // level runs on the main thread through GlobalScope.
            GlobalScope.launch(Dispatchers.Main, block = PlayerFragmentRefreshVisualConstraintsInlinedLetLambda1(this@PlayerFragment, toExpandLevel))
        }

        // Scroll the title of the current item on screen
        GlobalScope.launch(Dispatchers.Main) {

            // Waits 700 ms, then stops if the view is gone, so a call made just before the view is
            // destroyed does nothing.
            delay(700)
            if (view == null) return@launch

            // The same marquee setup as the track observer, repeated once the new layout has
            // settled.
            requireView()?.findViewById<TextView>(R.id.playingTrackName)?.setHorizontallyScrolling(true)
            requireView()?.findViewById<TextView>(R.id.playingTrackName)?.setEllipsize(TextUtils.TruncateAt.MARQUEE)
            requireView()?.findViewById<TextView>(R.id.playingTrackName)?.setSingleLine(true)
            requireView()?.findViewById<TextView>(R.id.playingTrackName)?.setMarqueeRepeatLimit(-1)
            if (Build.VERSION.SDK_INT >= 26) requireView().findViewById<TextView>(R.id.playingTrackName)?.setFocusable(1)
            requireView()?.findViewById<TextView>(R.id.playingTrackName)?.setFocusableInTouchMode(true)
            requireView()?.findViewById<TextView>(R.id.playingTrackName)?.setSelected(true)

        }

    }

    /**
     * Flips the strip and fades the overlay with it. Showing makes the overlay VISIBLE before
     * fading it to 1, so the fade can be seen. Hiding fades it to 0 first and sets GONE only in
     * the end action, so the fade finishes and the overlay then stops taking taps.
     */
    private fun toggleEmotionStrip() {
        val isShowing = !requireView().findViewById<EmotionStripView>(R.id.emotionStripView).isShowing
        requireView().findViewById<EmotionStripView>(R.id.emotionStripView).setStripVisible(isShowing)

        if (isShowing) requireView().findViewById<View>(R.id.emotionOverlay).visibility = View.VISIBLE

        requireView().findViewById<View>(R.id.emotionOverlay).animate().alpha(if (isShowing) 1F else 0F).withEndAction(Runnable {
            if (!isShowing) {
                requireView().findViewById<View>(R.id.emotionOverlay).visibility = View.GONE
            }
        }).start()
    }

    /* Life Cycle */

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        val rootView: View = inflater.inflate(R.layout.fragment_player, container, false)

        val itemListener = PlayerFragmentOnCreateViewClosure1x1()

        // The adapter is built from the inflated view's context and a separate item listener,
        // before the view is handed back, so onViewCreated can set it on the recycler.
        playerItemsAdapter = PlayerItemsAdapter(rootView.context, itemListener)

        return rootView
    }

    /**
     * Removes the expand-level observers only while the view lifecycle is not yet DESTROYED;
     * LiveData drops observers bound to a destroyed owner by itself. Then all Rx subscriptions are
     * disposed before the base class runs.
     */
    override fun onDestroyView() {
        if (viewLifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
            SplitViewManager.instance.currentExpandLevelLiveData.removeObservers(viewLifecycleOwner)
        }

        disposableSubscription.dispose()

        super.onDestroyView()
    }

    /**
     * Runs on every resume: it moves the YouTube view back into playerLayout, re-links it and the
     * tap overlay to the cover, and sets its visibility from the current provider.
     */
    override fun onResume() {
        super.onResume()

        val playerVideoContainer = requireView().findViewById<YouTubePlayerView>(R.id.playerVideoContainer) // found once: detached below
        // A view can have only one parent, so it is removed before being added again; otherwise
        // addView would throw.
        if (requireView().findViewById<YouTubePlayerView>(R.id.playerVideoContainer).getParent() != null) {
            (requireView().findViewById<YouTubePlayerView>(R.id.playerVideoContainer).getParent() as ViewGroup).removeView(requireView().findViewById<YouTubePlayerView>(R.id.playerVideoContainer))
        }

        // The insert index is the child count after removal minus 5, but never below 1; for
        // example, 12 children gives 7 and 4 gives 1. The 0 by 0 params mean MATCH_CONSTRAINT, so
        // the links below set its size.
        requireView().findViewById<ConstraintLayout>(R.id.playerLayout).addView(playerVideoContainer,
            maxOf(1, requireView().findViewById<ConstraintLayout>(R.id.playerLayout).getChildCount() - 5),
            ConstraintLayout.LayoutParams(0, 0))

        // A new set rather than a clone, so it holds only the video and overlay constraints.
        val playerVideoConstraintSet = ConstraintSet()
        playerVideoConstraintSet.constrainWidth(requireView().findViewById<FrameLayout>(R.id.playerVideoContainer).getId(), ConstraintSet.MATCH_CONSTRAINT);
        playerVideoConstraintSet.constrainHeight(requireView().findViewById<FrameLayout>(R.id.playerVideoContainer).getId(), ConstraintSet.MATCH_CONSTRAINT)

        // All four edges of the video match the cover container, so the video lies exactly over
        // the artwork.
        playerVideoConstraintSet.connect(requireView().findViewById<FrameLayout>(R.id.playerVideoContainer).getId(),
            ConstraintSet.TOP,
            R.id.playerCoverContainer,
            ConstraintSet.TOP)

        playerVideoConstraintSet.connect(requireView().findViewById<FrameLayout>(R.id.playerVideoContainer).getId(),
            ConstraintSet.LEFT,
            R.id.playerCoverContainer,
            ConstraintSet.LEFT)

        playerVideoConstraintSet.connect(requireView().findViewById<FrameLayout>(R.id.playerVideoContainer).getId(),
            ConstraintSet.BOTTOM,
            R.id.playerCoverContainer,
            ConstraintSet.BOTTOM)

        playerVideoConstraintSet.connect(requireView().findViewById<FrameLayout>(R.id.playerVideoContainer).getId(),
            ConstraintSet.RIGHT,
            R.id.playerCoverContainer,
            ConstraintSet.RIGHT)

        // The tap overlay matches the video's bounds, so a tap anywhere on the video reaches the
        // resize button through the overlay's click listener.
        playerVideoConstraintSet.constrainWidth(requireView().findViewById<View>(R.id.playerTapOverlay).getId(), ConstraintSet.MATCH_CONSTRAINT);
        playerVideoConstraintSet.constrainHeight(requireView().findViewById<View>(R.id.playerTapOverlay).getId(), ConstraintSet.MATCH_CONSTRAINT)

        playerVideoConstraintSet.connect(requireView().findViewById<View>(R.id.playerTapOverlay).getId(),
            ConstraintSet.TOP,
            requireView().findViewById<FrameLayout>(R.id.playerVideoContainer).getId(),
            ConstraintSet.TOP)

        playerVideoConstraintSet.connect(requireView().findViewById<View>(R.id.playerTapOverlay).getId(),
            ConstraintSet.BOTTOM,
            requireView().findViewById<FrameLayout>(R.id.playerVideoContainer).getId(),
            ConstraintSet.BOTTOM)

        playerVideoConstraintSet.connect(requireView().findViewById<View>(R.id.playerTapOverlay).getId(),
            ConstraintSet.LEFT,
            requireView().findViewById<FrameLayout>(R.id.playerVideoContainer).getId(),
            ConstraintSet.LEFT)

        playerVideoConstraintSet.connect(requireView().findViewById<View>(R.id.playerTapOverlay).getId(),
            ConstraintSet.RIGHT,
            requireView().findViewById<FrameLayout>(R.id.playerVideoContainer).getId(),
            ConstraintSet.RIGHT)

        playerVideoConstraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.playerLayout))

        // The same provider-to-visibility rule as the provider observer; with no provider, the
        // visibility is left as it is.
        val currentProvider: TrackProvider? = MusicPlayerManager.instance.nowPlayingTrackProvider.value

        if (currentProvider != null) {
            val type:MusicProvidersManager.MusicProviderType = MusicProvidersManager.MusicProviderType.from(currentProvider.providerId)
            when (type) {
                MusicProvidersManager.MusicProviderType.YOUTUBE -> {
                    requireView().findViewById<FrameLayout>(R.id.playerVideoContainer).visibility = View.VISIBLE
                }
                else -> {
                    requireView().findViewById<FrameLayout>(R.id.playerVideoContainer).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Order: the YouTube view is handed to the YouTube provider and bound to the fragment
     * lifecycle. The emotion strip gets its view model and the list gets its layout manager and
     * adapter. Then the listeners and observers are set, and the layout is built for the current
     * level.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built from the view's context on each view creation.
        this.loadingProgressDialog = LoaderDialog(view.context)

        // Provide the youtube player view to the video player provider
        (MusicProvidersManager.instance.getProviderByType(MusicProvidersManager.MusicProviderType.YOUTUBE) as MusicProviderYouTube).setPlayerView(requireView().findViewById<YouTubePlayerView>(R.id.playerVideoContainer))
        // The cast on the line above throws if the provider for the YOUTUBE type is not a
        // MusicProviderYouTube. The view observes the fragment's lifecycle, not the view
        // lifecycle.
        lifecycle.addObserver(requireView().findViewById<YouTubePlayerView>(R.id.playerVideoContainer))

        // The view model is scoped to the activity, so every user of the same activity store
        // shares one instance; activity and context must be non-null here.
        requireView().findViewById<EmotionStripView>(R.id.emotionStripView).setViewModel(ViewModelProviders.of(activity!!, ContextLifecycleViewModelFactory(context!!, viewLifecycleOwner)).get(FeedFeelLikeViewModel::class.java))
        requireView().findViewById<RecyclerView>(R.id.playerItemsRecycler).setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
        requireView().findViewById<RecyclerView>(R.id.playerItemsRecycler).setAdapter(playerItemsAdapter)

        // These run after the recycler has its adapter, because initializeStateListeners registers
        // observers that call the adapter without checking it.
        initializeOrientationListener()
        initializePlayerButtonListeners()
        initializeGeneralListeners()
        initializeStateListeners()

        // No argument is passed, so the current SplitViewManager level is used.
        refreshVisualConstraints()
    }


}
