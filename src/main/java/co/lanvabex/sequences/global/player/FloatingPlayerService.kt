/*
 * Shows a small floating music player in a system overlay window above other apps, mirroring the
 * shared music player state and hosting the YouTube player view when that provider is active. Each
 * start command stores the background flag from the intent, builds the overlay once, and then
 * subscribes to the player's LiveData. The service acts as its own LifecycleOwner, so those
 * subscriptions only deliver while the registry is at least STARTED and are dropped when it
 * reaches DESTROYED. The drag and click handlers live in separate closure classes that read the
 * internal fields shown here.
 */
package co.lanvabex.sequences.global.player

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.graphics.Point
import android.os.Build
import android.os.IBinder
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer

import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.managers.music.MusicProvidersManager
import co.lanvabex.models.Track

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import kotlin.math.ceil

class FloatingPlayerService : Service(), LifecycleOwner {
    companion object {
        /**
         * Key of the boolean extra read in onStartCommand; it stays readable from outside, but
         * only this class can reassign it.
         */
        var EXTRA_IN_BACKGROUND = "enteredBackground"
            private set
    }

    private val lifecycleRegistry = LifecycleRegistry(this)

    /**
     * The registry starts at INITIALIZED and advances in onCreate, onStartCommand and onDestroy,
     * which is what gates the LiveData observers.
     */
    init {
        lifecycleRegistry.currentState = Lifecycle.State.INITIALIZED
    }

    internal lateinit var buttonOpenApp: TextView
    private lateinit var buttonClose: ImageView
    internal lateinit var buttonMore: TextView

    internal lateinit var containingLayout: ConstraintLayout
    private lateinit var playerContainer: ConstraintLayout
    private lateinit var dragView: View

    private lateinit var playingTrackName: TextView
    private lateinit var trackArtist: TextView
    private lateinit var trackCover: ImageView

    internal lateinit var playerActionPlayPause: ImageView
    private lateinit var playerActionNext: ImageView
    private lateinit var playerActionPrev: ImageView

    /**
     * Free horizontal room for the overlay, set once after the first layout as screen width minus
     * the layout's measured width, e.g. 1080 − 400 = 680 px.
     */
    internal var serviceWindowWidth = 0

    /**
     * Set from EXTRA_IN_BACKGROUND on each start command, and false if the extra is missing.
     */
    internal var isInBackgroundActivity = false

    internal lateinit var overlayView: View
    internal lateinit var windowManager: WindowManager

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    private fun initializeDragging(windowParams: WindowManager.LayoutParams) {
        dragView.setOnTouchListener(FloatingPlayerServiceInitializeDraggingClosure(this, windowParams))
    }

    private fun initializeListeners() {
        buttonOpenApp.setOnClickListener(FloatingPlayerServiceInitializeListenersClosure(this))
        buttonClose.setOnClickListener { this@FloatingPlayerService.stopSelf() }
        playerActionPlayPause.setOnClickListener(FloatingPlayerServiceInitializeListenersClosure3)
        playerActionNext.setOnClickListener(FloatingPlayerServiceInitializeListenersClosure4)
        playerActionPrev.setOnClickListener(FloatingPlayerServiceInitializeListenersClosure5)

        // Toggles the extra actions between above and over the player area
        buttonMore.setOnClickListener {
            // The selected state is the only record of which placement is active, so each tap
            // flips it before the constraints are rebuilt from it.
            buttonMore.isSelected = !buttonMore.isSelected
            // Called before the ConstraintSet is applied, so the move from one anchor to the other
            // is animated.
            TransitionManager.beginDelayedTransition(containingLayout, AutoTransition())

            if (buttonMore.isSelected) {
                val set = ConstraintSet()
                set.clone(containingLayout)
                // The opposite vertical anchor is cleared first so the view is never held by both
                // a top and a bottom constraint to playerLayers.
                set.clear(R.id.extraActions, ConstraintSet.TOP)
                set.connect(R.id.extraActions, ConstraintSet.BOTTOM, R.id.playerLayers, ConstraintSet.TOP)
                set.applyTo(containingLayout)
            } else {
                val set = ConstraintSet()
                set.clone(containingLayout)
                set.clear(R.id.extraActions, ConstraintSet.BOTTOM)
                set.connect(R.id.extraActions, ConstraintSet.TOP, R.id.playerLayers, ConstraintSet.TOP)
                set.applyTo(containingLayout)
            }
        }
    }

    /**
     * This touches the lateinit views, so it must run after initializeViews, as the order in
     * onStartCommand ensures.
     */
    private fun initializeSubscriptions() {
        MusicPlayerManager.instance.nowPlayingTrack.observe(this, Observer {
            refreshPlayingTrack(it)
        })

        MusicPlayerManager.instance.currentPlayerState.observe(this, Observer {
            // The play/pause icon is shown selected only for PLAYING; every other state shows the
            // unselected icon.
            playerActionPlayPause.isSelected = it.playState == MusicPlayerManager.PlayState.PLAYING
        })

        MusicPlayerManager.instance.nowPlayingTrackProvider.observe(this, Observer {
            refreshPlayerDisplay()
        })

        // Draws whatever track is current straight away, including null, rather than waiting for
        // the first observer dispatch.
        refreshPlayingTrack(MusicPlayerManager.instance.nowPlayingTrack.value)
    }

    private fun initializeViews() {
        // Guards against repeated start commands so the overlay is inflated and added to the
        // WindowManager only once.
        if (this::overlayView.isInitialized) {
            return
        } else {
            val inflater = LayoutInflater.from(this)
            val view = inflater.inflate(R.layout.fragment_player_floating_service, null)
            overlayView = view

            // Look up view references
            buttonClose = view.findViewById(R.id.buttonClose)
            buttonOpenApp = view.findViewById(R.id.buttonOpenApp)
            buttonMore = view.findViewById(R.id.buttonMore)
            playerContainer = view.findViewById(R.id.playerContainer)
            dragView = view.findViewById(R.id.overlayDragView)
            playingTrackName = view.findViewById(R.id.playingTrackName)
            trackArtist = view.findViewById(R.id.playingTrackArtist)
            trackCover = view.findViewById(R.id.trackCover)
            playerActionNext = view.findViewById(R.id.playNextButton)
            playerActionPrev = view.findViewById(R.id.playPrevButton)
            playerActionPlayPause = view.findViewById(R.id.playPauseButton)

            // Runs while the view is still detached, so the YouTube view is already in the
            // container when the window is added.
            repositionPlayer()

            GlobalScope.launch(block = FloatingPlayerServiceInitializeViewsClosure2(this))

            val dp: Float = this.resources.displayMetrics.density
            val width = (200 * dp).toInt()
            // The height fits a 16:9 video at the window width plus an 80 dp strip; at density 2,
            // width = 400 and height = ceil(225 + 160) = 385 px.
            val height = (ceil(width / 16.0 * 9.0 + 80 * dp)).toInt()

            // Android O and later require TYPE_APPLICATION_OVERLAY for app overlays, and older
            // versions use TYPE_SYSTEM_ALERT. FLAG_NOT_FOCUSABLE keeps key input going to the
            // window underneath.
            val windowParams =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    WindowManager.LayoutParams(
                        width,
                        height,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT
                    )
                } else {
                    WindowManager.LayoutParams(
                        width,
                        height,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT
                    )
                }

            // With BOTTOM|END gravity, x and y are offsets from the bottom-right corner, so y =
            // 100 lifts the window 100 px, not dp, above the bottom edge.
            windowParams.gravity = Gravity.BOTTOM or Gravity.END
            windowParams.x = 0
            windowParams.y = 100

            windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.addView(view, windowParams)

            val screenSize = Point()
            // The screen size is captured once here; the listener below uses this value rather
            // than re-reading it.
            windowManager.defaultDisplay.getSize(screenSize)

            containingLayout = view.findViewById(R.id.containingLayout)
            containingLayout.viewTreeObserver
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The listener removes itself so the width is computed only once, after
                        // the first layout pass has produced a measured width.
                        containingLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        val width = containingLayout.measuredWidth
                        serviceWindowWidth = screenSize.x - width
                    }

                })

            initializeListeners()
            // Dragging gets the same params object that was passed to addView, so the closure can
            // move the window it describes.
            initializeDragging(windowParams)
        }
    }

    private fun refreshPlayerDisplay() {
        val npProvider = MusicPlayerManager.instance.nowPlayingTrackProvider.value
        // The video area is shown only when the current provider's id matches YouTube, and hidden
        // for a null provider. INVISIBLE keeps its layout space, so the window size does not
        // change.
        if (npProvider != null && npProvider.providerId == MusicProvidersManager.MusicProviderType.YOUTUBE.id) {
            playerContainer.visibility = View.VISIBLE
            playerContainer.alpha = 1.0f
        } else {
            playerContainer.visibility = View.INVISIBLE
            playerContainer.alpha = 0.0f
        }
    }

    private fun refreshPlayingTrack(track: Track?) {
        // A null track clears both labels to empty text instead of leaving the previous track's
        // details.
        playingTrackName.text = track?.name ?: ""
        trackArtist.text = track?.artistName ?: ""

        // A missing, null or empty artwork URL shows the gradient drawable directly, with no Glide
        // request.
        if (track == null || track.artworkUrl == null || track.artworkUrl!!.isEmpty()) {
            trackCover.setImageResource(R.drawable.gradient_primary)
            return
        }

        // The load uses the application context, so the request is not bound to an activity. The
        // gradient placeholder shows until the cross-fade to the loaded image.
        GlideApp.with(applicationContext)
            .load(track.artworkUrl)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.gradient_primary)
            .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
            .into(trackCover)
    }

    private fun repositionPlayer() {
        val youtubeProvider = MusicProvidersManager.instance.getProviderByType(
            MusicProvidersManager.MusicProviderType.YOUTUBE
        )

        val playerView: View? = youtubeProvider?.getPlayerView()
        // Only a YouTubePlayerView is moved; any other view, or a null provider, leaves the
        // container and its visibility unchanged.
        if (playerView is YouTubePlayerView) {
            playerView.enableAutomaticInitialization = true

            (playerView.parent as ViewGroup?)?.removeView(playerView)
            playerContainer.addView(playerView)

            // A fresh set pins all four edges of the player view to playerContainer so it fills
            // the container.
            val set = ConstraintSet()
            set.connect(playerView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            set.connect(playerView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            set.connect(playerView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            set.connect(playerView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)

            set.applyTo(playerContainer)

            refreshPlayerDisplay()
        }
    }

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    override fun onCreate() {
        super.onCreate()
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
        setTheme(R.style.AppTheme)
    }

    override fun onDestroy() {
        // DESTROYED is set first so the LiveData observers are removed before the window is torn
        // down.
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED

        // onDestroy can run without any start command having built the overlay, so removal is
        // attempted only when both fields exist.
        if (this::overlayView.isInitialized && this::windowManager.isInitialized) {
            windowManager.removeViewImmediate(overlayView)
        }

        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
        if (intent != null) {
            isInBackgroundActivity = intent.getBooleanExtra(EXTRA_IN_BACKGROUND, false)
        }
        initializeViews()
        initializeSubscriptions()

        // The return value, the default Service restart mode, decides how the system restarts the
        // service after a kill.
        return super.onStartCommand(intent, flags, startId)
    }
}
