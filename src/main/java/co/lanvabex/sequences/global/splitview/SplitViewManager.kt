/*
 * Keeps one app-wide manager that shows, sizes and hides a player pane above a toolbar and content
 * view inside a host ConstraintLayout, and starts or stops a floating player service. Callers must
 * run initialize(context) before initializeSplitContainer(container, activity), because the second
 * one registers a receiver on the stored context and moves the private lifecycle to STARTED, which
 * is when LiveData begins delivering. A non-null now-playing track enables the pane and a null one
 * hides it. setExpandLevel lays out the new level at once, then updates currentExpandLevel in a
 * coroutine and posts it, and the LiveData observer lays it out again.
 */
package co.lanvabex.sequences.global.splitview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.transition.AutoTransition
import androidx.transition.Transition
import androidx.transition.TransitionManager
import co.lanvabex.R
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.RoutingFragment
import co.lanvabex.managers.SharedPreferencesManager
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.sequences.global.player.FloatingPlayerService
import co.lanvabex.sequences.main.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The singleton holds a Context and an Activity in lateinit fields, which is what this lint
 * suppression covers.
 */
@SuppressLint("StaticFieldLeak")
class SplitViewManager  : LifecycleOwner {

    companion object {

        val instance: SplitViewManager by lazy {
            SplitViewManager()
        }
    }

    /**
     * The manager is its own LifecycleOwner so its LiveData observers can outlive any single host
     * screen; the state moves INITIALIZED, CREATED, STARTED across init, initialize and
     * initializeSplitContainer.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)
    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    /**
     * Moving to DESTROYED makes LiveData drop every observer registered with this owner.
     */
    protected fun finalize() {
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
    }

    init {
        lifecycleRegistry.currentState = Lifecycle.State.INITIALIZED
    }

    /**
     * The host screen exposes the three views this manager rearranges and the toolbar id that sits
     * between them.
     */
    interface SplitViewInterface {
        fun getContainingLayout(): ConstraintLayout
        fun getTopView(): View
        fun getContentView(): View
        fun getToolbarId(): Int

        fun refreshExpandedLayout(expanded: Boolean)
    }


    /**
     * Heights are in dp. resizeSplitView handles each level in its own branch and reads the height
     * field only for MINIFIED and LARGE.
     */
    enum class ExpandLevel(val height: Int) {
        HIDDEN(0),
        MINIFIED(68),
        LARGE(130),
        EXPANDED(-1)
    }

    private lateinit var context: Context
    private lateinit var splitViewContainer: SplitViewInterface
    private lateinit var splitViewContainerActivity: Activity

    var currentExpandLevel = ExpandLevel.HIDDEN
    val currentExpandLevelLiveData = MutableLiveData<ExpandLevel>()

    var isSplitViewEnabledLiveData = MutableLiveData<Boolean>()

    private lateinit var backgroundPlayerIntent: Intent
    /**
     * Reflects only the last start or stop call made here, not whether the service is actually
     * alive.
     */
    var isFloatingPlayerRunning = false
        private set

    var isSplitViewEnabled = false
    var isSplitViewSupported = false

    var isMusicServiceDisabled = false

    fun initialize(context: Context) {
        this.context = context
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    /**
     * Can be called again for a new host; the intent is built only once, while the container, the
     * activity and the observers are replaced each time.
     */
    fun initializeSplitContainer(container: SplitViewInterface, activity: Activity) {
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
        splitViewContainer = container
        splitViewContainerActivity = activity

        if (!::backgroundPlayerIntent.isInitialized) {
            backgroundPlayerIntent = Intent(activity, FloatingPlayerService::class.java)
            backgroundPlayerIntent.putExtra(FloatingPlayerService.EXTRA_IN_BACKGROUND, true)
        }

        // Uses the context stored by initialize, so calling this before initialize throws on the
        // lateinit field.
        registerScreenStateBroadcastReceiver()

        // Drop observers bound to a previous container before observing again
        MusicPlayerManager.instance.nowPlayingTrack.removeObservers(this)
        // Both LiveData sources are observed by this same owner, so without these removals a
        // second call would leave duplicate observers tied to the old container.
        currentExpandLevelLiveData.removeObservers(this)

        // Observe the now playing track
        MusicPlayerManager.instance.nowPlayingTrack.observe(this, Observer { track ->
            if (activity.isFinishing)
                return@Observer
            // A track enables the pane and null disables it, both animated; a finishing activity
            // is skipped so its views are left alone.
            setSplitViewEnabled(track != null, false, AutoTransition())
        })

        currentExpandLevelLiveData.observe(this, Observer {
            // Called with no target, so resizeSplitView re-applies whatever currentExpandLevel
            // holds after setExpandLevel has stored it.
            resizeSplitView()
        })

        // Forcing runs the hide path even though isSplitViewEnabled already starts false, so every
        // new container begins in the hidden layout.
        setSplitViewEnabled(false, false, force = true)
    }

    private var screenOnOffReceiver: BroadcastReceiver? = null

    fun registerScreenStateBroadcastReceiver() {
        // The null check keeps the receiver registered at most once, even when
        // initializeSplitContainer runs again.
        if (screenOnOffReceiver != null) return
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_SCREEN_ON)
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
        intentFilter.addAction(Intent.ACTION_USER_PRESENT)

        screenOnOffReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Only screen-off does anything; screen-on and user-present are received and
                // ignored.
                if (intent.action == Intent.ACTION_SCREEN_OFF) {
                    instance.stopFloatingPlayer()
                }
            }
        }
        context.registerReceiver(screenOnOffReceiver, intentFilter)
    }

    /**
     * With an explicit target equal to the current level this returns without changes. A null
     * target never matches the non-null current level, so the observer path always re-applies
     * currentExpandLevel.
     */
    private fun resizeSplitView(targetExpandLevel: ExpandLevel? = null) {

        if (targetExpandLevel == currentExpandLevel)
            return

        val expandLevel = targetExpandLevel ?: currentExpandLevel
        val metrics = context.resources.displayMetrics
        val screenWidth = metrics.widthPixels

        val playerTopContainerConstraintSet = ConstraintSet()
        playerTopContainerConstraintSet.clone(splitViewContainer.getContainingLayout())
        // Clearing the old constraints of all three views first keeps anchors from a previous
        // level from mixing with the new ones.
        playerTopContainerConstraintSet.clear(splitViewContainer.getTopView().id)
        playerTopContainerConstraintSet.clear(splitViewContainer.getContentView().id)
        playerTopContainerConstraintSet.clear(splitViewContainer.getToolbarId(), ConstraintSet.TOP)

        // 30dp offset added to the minified and large heights
        val topBorder = 30 * metrics.density
        // Example at density 3.0: MINIFIED is (68 + 30) dp = 294 px and LARGE is (130 + 30) dp =
        // 480 px. EXPANDED uses 0, which ConstraintSet treats as match-constraint, so with top and
        // bottom tied to the parent the pane fills the layout.
        val height = when (expandLevel) {
            ExpandLevel.MINIFIED -> (ExpandLevel.MINIFIED.height * metrics.density + topBorder).toInt()
            ExpandLevel.LARGE -> (ExpandLevel.LARGE.height * metrics.density + topBorder).toInt()
            ExpandLevel.EXPANDED -> {
                Utilities.hideKeyboard(context)
                0
            }
            else -> 0
        }

        TransitionManager.beginDelayedTransition(splitViewContainer.getContainingLayout(), AutoTransition())
        playerTopContainerConstraintSet.constrainHeight(splitViewContainer.getTopView().id, height)
        playerTopContainerConstraintSet.constrainWidth(splitViewContainer.getTopView().id, ConstraintSet.MATCH_CONSTRAINT)
        playerTopContainerConstraintSet.connect(splitViewContainer.getTopView().id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        playerTopContainerConstraintSet.connect(splitViewContainer.getTopView().id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        playerTopContainerConstraintSet.connect(splitViewContainer.getTopView().id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        when (expandLevel) {
            ExpandLevel.EXPANDED -> {
                // In expanded mode the toolbar is pinned to the parent top, so the pane covers the
                // toolbar and the content below it.
                playerTopContainerConstraintSet.connect(splitViewContainer.getToolbarId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                playerTopContainerConstraintSet.connect(splitViewContainer.getTopView().id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            }

            else -> {
                // The pane bottom and the toolbar top point at each other, so the fixed pane
                // height pushes the toolbar and content down; HIDDEN skips the pane's bottom link.
                playerTopContainerConstraintSet.connect(splitViewContainer.getToolbarId(), ConstraintSet.TOP, splitViewContainer.getTopView().id, ConstraintSet.BOTTOM)

                if (expandLevel != ExpandLevel.HIDDEN) {
                    playerTopContainerConstraintSet.connect(splitViewContainer.getTopView().id, ConstraintSet.BOTTOM, splitViewContainer.getToolbarId(), ConstraintSet.TOP)
                }
            }
        }

        playerTopContainerConstraintSet.constrainHeight(splitViewContainer.getContentView().id, ConstraintSet.MATCH_CONSTRAINT)
        playerTopContainerConstraintSet.constrainWidth(splitViewContainer.getContentView().id, ConstraintSet.MATCH_CONSTRAINT)
        playerTopContainerConstraintSet.connect(splitViewContainer.getContentView().id, ConstraintSet.TOP, splitViewContainer.getToolbarId(), ConstraintSet.BOTTOM)
        playerTopContainerConstraintSet.connect(splitViewContainer.getContentView().id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        playerTopContainerConstraintSet.connect(splitViewContainer.getContentView().id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        playerTopContainerConstraintSet.connect(splitViewContainer.getContentView().id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)


        playerTopContainerConstraintSet.setMargin(splitViewContainer.getToolbarId(), ConstraintSet.TOP, 0)
        playerTopContainerConstraintSet.applyTo(splitViewContainer.getContainingLayout())
    }


    /**
     * The levels are passed in rather than read from the field, so the check sees the level from
     * before setExpandLevel stores the new one. The hint fades in over 300 ms only when going from
     * HIDDEN to a visible level in MainActivity, and only while the tutorial preference is unset.
     */
    private fun handleSplitViewTutorial(currentExpandLevel: ExpandLevel, updatedExpandLevel: ExpandLevel) {
        GlobalScope.launch(Dispatchers.Main) {
            if (currentExpandLevel == ExpandLevel.HIDDEN && updatedExpandLevel != ExpandLevel.HIDDEN
                    && splitViewContainerActivity is MainActivity
                    && !SharedPreferencesManager.instance.getBoolean(SharedPreferencesManager.SharedPrefKey.PREFS_SPLITVIEW_TUTORIAL_DISPLAYED)) {

                val mainActivityRef = (splitViewContainerActivity as MainActivity)

                mainActivityRef.findViewById<ConstraintLayout>(R.id.playerToggleTutorial).alpha = 0F
                mainActivityRef.findViewById<ConstraintLayout>(R.id.playerToggleTutorial).visibility = View.VISIBLE
                mainActivityRef.findViewById<ConstraintLayout>(R.id.playerToggleTutorial).animate().alpha(1F).setDuration(300).start()

            }
        }
    }

    fun setExpandLevel(expandLevel: ExpandLevel) {
        // The layout changes right away, while the stored level and the LiveData update follow in
        // the coroutine below.
        resizeSplitView(expandLevel)

        // This coroutine runs off the main thread, so UI work inside it is sent to
        // Dispatchers.Main and the level is published with postValue.
        GlobalScope.launch {
            delay(10)

            // currentExpandLevel still holds the old level here. Going from EXPANDED to MINIFIED
            // or LARGE shows the covered screen again, so the top routing fragment is refreshed.
            if (currentExpandLevel == ExpandLevel.EXPANDED
                    && expandLevel != ExpandLevel.EXPANDED
                    && expandLevel != ExpandLevel.HIDDEN) {

                AppRoutingManager.instance.getTopScreen()?.let {
                    if (it is RoutingFragment) {
                        // Refresh the top screen on the main thread
                        GlobalScope.launch(Dispatchers.Main) {
                            it.onReturnedFromBackStack()
                        }
                    }
                }
            }

            handleSplitViewTutorial(currentExpandLevel, expandLevel)

            currentExpandLevel = expandLevel
            // postValue hands the value over on the main thread, and the observer set in
            // initializeSplitContainer then calls resizeSplitView again.
            currentExpandLevelLiveData.postValue(expandLevel)
        }
    }

    // Updates the flag and notifies its observers
    fun setSplitEnabled(enabled: Boolean) {
        // The field changes at once, but observers of the LiveData are notified later on the main
        // thread.
        isSplitViewEnabled = enabled
        isSplitViewEnabledLiveData.postValue(enabled)
    }

    fun startFloatingPlayer() {

        // Starts only when the service is not disabled, the draw-on-top permission is granted,
        // initializeSplitContainer has built the intent, a track is set and the play state is one
        // of the four listed. A null player state makes isAny yield null, which fails the true
        // check.
        if (!isMusicServiceDisabled
                && co.lanvabex.managers.PermissionManager.instance.hasPermission(co.lanvabex.managers.PermissionManager.PermissionType.ON_TOP)
                && ::backgroundPlayerIntent.isInitialized
                && MusicPlayerManager.instance.nowPlayingTrack.value != null
                && MusicPlayerManager.instance.currentPlayerState.value?.playState?.isAny(
                        MusicPlayerManager.PlayState.PLAYING,
                        MusicPlayerManager.PlayState.PENDING_TRACK,
                        MusicPlayerManager.PlayState.SEEKING,
                        MusicPlayerManager.PlayState.BUFFERING) == true
                ) {
            isFloatingPlayerRunning = true
            context.startService(backgroundPlayerIntent)
        }
    }

    fun stopFloatingPlayer() {
        // The screen-off receiver calls this; without the permission or the intent it does nothing
        // and the running flag stays as it was.
        if (co.lanvabex.managers.PermissionManager.instance.hasPermission(co.lanvabex.managers.PermissionManager.PermissionType.ON_TOP)
                && ::backgroundPlayerIntent.isInitialized) {
            isFloatingPlayerRunning = false
            context.stopService(backgroundPlayerIntent)
        }
    }

    fun setSplitViewEnabled(enabled: Boolean, fromUser: Boolean, transition: Transition? = null, force: Boolean = false) {

        // Repeated calls with the same value do nothing unless force is set.
        if (isSplitViewEnabled == enabled && !force)
            return

        // Animate if transition is specified
        if (transition != null) {
            TransitionManager.beginDelayedTransition(splitViewContainer.getContainingLayout(), transition)
        }

        if (enabled) {
            setSplitEnabled(enabled)
            // Lays out the stored level, which may still be HIDDEN right after a track first
            // appears.
            resizeSplitView()
        } else {
            // Only reset when the split view is enabled, expanded or the reset is forced
            if (isSplitViewEnabled || currentExpandLevel == ExpandLevel.EXPANDED || force) {
                setSplitEnabled(enabled)
                // The level change is stored asynchronously, so the hidden constraints below are
                // applied directly instead of waiting for the observer.
                setExpandLevel(ExpandLevel.HIDDEN)

                // Reset the layout to the hidden state
                val playerTopContainerConstraintSet = ConstraintSet()
                playerTopContainerConstraintSet.clone(splitViewContainer.getContainingLayout())

                playerTopContainerConstraintSet.clear(splitViewContainer.getTopView().id)
                playerTopContainerConstraintSet.clear(splitViewContainer.getContentView().id)
                playerTopContainerConstraintSet.clear(splitViewContainer.getToolbarId(), ConstraintSet.TOP)

                // The pane is sized to zero and its bottom is tied to the container top, placing
                // it above the visible area while the toolbar and content take the whole layout.
                playerTopContainerConstraintSet.constrainHeight(splitViewContainer.getTopView().id, 0)
                playerTopContainerConstraintSet.constrainWidth(splitViewContainer.getTopView().id, 0)
                playerTopContainerConstraintSet.connect(splitViewContainer.getTopView().id, ConstraintSet.LEFT, splitViewContainer.getContainingLayout().id, ConstraintSet.LEFT)
                playerTopContainerConstraintSet.connect(splitViewContainer.getTopView().id, ConstraintSet.RIGHT, splitViewContainer.getContainingLayout().id, ConstraintSet.RIGHT)
                playerTopContainerConstraintSet.connect(splitViewContainer.getTopView().id, ConstraintSet.BOTTOM, splitViewContainer.getContainingLayout().id, ConstraintSet.TOP)
                playerTopContainerConstraintSet.connect(splitViewContainer.getToolbarId(), ConstraintSet.TOP, splitViewContainer.getContainingLayout().id, ConstraintSet.TOP)


                playerTopContainerConstraintSet.connect(splitViewContainer.getContentView().id, ConstraintSet.TOP, splitViewContainer.getToolbarId(), ConstraintSet.BOTTOM)
                playerTopContainerConstraintSet.connect(splitViewContainer.getContentView().id, ConstraintSet.BOTTOM, splitViewContainer.getContainingLayout().id, ConstraintSet.BOTTOM)
                playerTopContainerConstraintSet.connect(splitViewContainer.getContentView().id, ConstraintSet.RIGHT, splitViewContainer.getContainingLayout().id, ConstraintSet.RIGHT)
                playerTopContainerConstraintSet.connect(splitViewContainer.getContentView().id, ConstraintSet.LEFT, splitViewContainer.getContainingLayout().id, ConstraintSet.LEFT)


                playerTopContainerConstraintSet.setMargin(splitViewContainer.getToolbarId(), ConstraintSet.TOP, 0)

                playerTopContainerConstraintSet.applyTo(splitViewContainer.getContainingLayout())
            }
        }
    }
}
