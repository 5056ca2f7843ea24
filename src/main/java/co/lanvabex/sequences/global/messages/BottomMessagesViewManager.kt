/*
 * Manages one bottom sheet of post messages and turns the Material BottomSheetBehavior's slide and
 * state callbacks into LiveData that observers can watch. The manager is also its own
 * LifecycleOwner: it is created on construction, started in initialize and stopped and destroyed
 * in finalize. Call initializeSheetView first, because initialize, setCommentsVisible and
 * setCommentsExpanded all use the lateinit behavior. setCommentType and setCommentsVisible also
 * need initialize to have set the fragment. The delegate is shared with the fragment and is
 * cleared whenever the sheet is hidden, unless preventClearing is set.
 */
package co.lanvabex.sequences.global.messages

import android.content.Context
import android.util.DisplayMetrics
import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import com.google.android.material.bottomsheet.BottomSheetBehavior

class BottomMessagesViewManager: LifecycleOwner {
    private var context: Context? = null
    private lateinit var messagesFragment: PostMessagesFragment
    private var delegate: BottomMessagesDelegate? = null
    private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    /**
     * Holds the offset from before the latest onSlide call, taken from sheetSlideOffset just
     * before the new offset is posted.
     */
    var previousSheetOffset: Float = 0f

    val sheetSlideOffset: MutableLiveData<Float>
    var previousSheetState: CommentsSheetState
    val sheetState: MutableLiveData<CommentsSheetState>

    init {
        this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)

        // Starts as HIDDEN, the same fallback onStateChanged uses when sheetState has no value
        // yet.
        previousSheetState = CommentsSheetState.HIDDEN
        sheetState = MutableLiveData()
        sheetSlideOffset = MutableLiveData()
    }

    enum class CommentsSheetState {
        HIDDEN,
        CLOSED,
        DRAGGING,
        EXPANDED
    }

    override fun getLifecycle(): Lifecycle {
        return this.lifecycleRegistry
    }

    enum class PostCommentType {
        NONE,
        LIVE,
        POST
    }

    interface BottomMessagesDelegate {
        fun messageSent()
        fun refreshMeta(messageCount: Long)
        fun emotionTagButtonClicked()
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so only one manager is ever built, on first
         * access.
         */
        val instance: BottomMessagesViewManager by lazy {
            BottomMessagesViewManager()
        }

    }

    protected fun finalize() {
        this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    /**
     * Returns 0 until initializeSheetView has attached a behavior, so calling it early does not
     * throw.
     */
    fun getPeekHeight(): Int {
        if (::bottomSheetBehavior.isInitialized){
            return bottomSheetBehavior.peekHeight
        }
        else{
            return 0
        }

    }

    fun initialize(context: Context, messagesFragment: PostMessagesFragment){
        this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        this.context = context.applicationContext
        this.messagesFragment = messagesFragment

        // Peek height is converted from dp to pixels. With a density of 2.0 it is 164 px on small
        // devices and 280 px otherwise, and toInt drops any fraction.
        val metrics: DisplayMetrics = context.resources.displayMetrics
        if (messagesFragment.isSmallDevice()) {
            bottomSheetBehavior.setPeekHeight((82 * metrics.density).toInt())
        }
        else{
            bottomSheetBehavior.setPeekHeight((140 * metrics.density).toInt())
        }
    }

    fun setCommentType(postCommentType: PostCommentType, sourceId: String? = null){
        messagesFragment.setPostCommentType(postCommentType, sourceId)

    }

    fun setCommentsVisible(visible: Boolean, preventClearing: Boolean = false, delegate: BottomMessagesDelegate? = null) {

        // A visible sheet cannot be swiped away, while hiding must turn hideable on before
        // STATE_HIDDEN is set.
        bottomSheetBehavior.setHideable(!visible)

        bottomSheetBehavior.setState(if (visible) BottomSheetBehavior.STATE_COLLAPSED else BottomSheetBehavior.STATE_HIDDEN)
        // When hiding, both this manager and the fragment drop their delegate. With
        // preventClearing, the existing delegate stays and the passed one is ignored.
        if (!preventClearing) {
            val realDelegate = if (visible) delegate else null
            this.delegate = realDelegate
            this.messagesFragment.delegate = realDelegate
        }
    }

    fun initializeSheetView(view: View) {
        this.bottomSheetBehavior = BottomSheetBehavior.from(view)
        initializeListeners()

        // The callback is registered before this call, so the change to hidden can be reported
        // through sheetState.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
    }

    private fun initializeListeners() {

        bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Falls back to 0 before any offset has been posted.
                previousSheetOffset = sheetSlideOffset.value ?: 0f
                sheetSlideOffset.postValue(slideOffset)
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Captures the last posted state before the new one is posted, so observers can
                // compare the two.
                previousSheetState = sheetState.value ?: CommentsSheetState.HIDDEN

                // Any other state, such as settling, posts nothing, so sheetState keeps its last
                // value.
                when (newState) {
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        sheetState.postValue(CommentsSheetState.HIDDEN)
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        sheetState.postValue(CommentsSheetState.EXPANDED)
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        sheetState.postValue(CommentsSheetState.CLOSED)
                    }
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        sheetState.postValue(CommentsSheetState.DRAGGING)
                    }
                    else ->{

                    }
            }
        }})
    }


    fun setCommentsExpanded(expanded: Boolean) {
        // This only switches between collapsed and expanded. Calls made while the sheet is hidden,
        // dragging or in any other state change nothing.
        if (expanded && bottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED){
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
        else if(!expanded && bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED){
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
        }
    }


}
