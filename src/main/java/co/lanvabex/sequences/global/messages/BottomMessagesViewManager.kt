package co.lanvabex.sequences.global.messages

import android.content.Context
import android.util.DisplayMetrics
import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.h
import androidx.lifecycle.i
import androidx.lifecycle.n

import com.google.android.material.bottomsheet.BottomSheetBehavior

class BottomMessagesViewManager: h {
    private var context: Context? = null
    private lateinit var messagesFragment: PostMessagesFragment
    private var delegate: BottomMessagesDelegate? = null
    private val lifecycleRegistry: i = i(this)
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    var previousSheetOffset: Float = 0f

    val sheetSlideOffset: n<Float>
    var previousSheetState: CommentsSheetState
    val sheetState: n<CommentsSheetState>

    init {
        this.lifecycleRegistry.a(Lifecycle.Event.ON_CREATE)

        previousSheetState = CommentsSheetState.HIDDEN
        sheetState = n()
        sheetSlideOffset = n()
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
        val instance: BottomMessagesViewManager by lazy {
            BottomMessagesViewManager()
        }

    }

    protected fun finalize() {
        this.lifecycleRegistry.a(Lifecycle.Event.ON_STOP)
        this.lifecycleRegistry.a(Lifecycle.Event.ON_DESTROY)
    }

    fun getPeekHeight(): Int {
        if (::bottomSheetBehavior.isInitialized){
            return bottomSheetBehavior.b()
        }
        else{
            return 0
        }

    }

    fun initialize(context: Context, messagesFragment: PostMessagesFragment){
        this.lifecycleRegistry.a(Lifecycle.Event.ON_START)
        this.context = context
        this.messagesFragment = messagesFragment

        val metrics: DisplayMetrics = context.resources.displayMetrics
        if (messagesFragment.isSmallDevice) {
            bottomSheetBehavior.b((82 * metrics.density).toInt())
        }
        else{
            bottomSheetBehavior.b((140 * metrics.density).toInt())
        }
    }

    fun setCommentType(postCommentType: PostCommentType, sourceId: String? = null){
        messagesFragment.setPostCommentType(postCommentType, sourceId)

    }

    fun setCommentsVisible(visible: Boolean, preventClearing: Boolean = false, delegate: BottomMessagesDelegate? = null) {

        bottomSheetBehavior.b(!visible)

        bottomSheetBehavior.c(if (visible) BottomSheetBehavior.STATE_COLLAPSED else BottomSheetBehavior.STATE_HIDDEN)
        if (!preventClearing) {
            val realDelegate = if (visible) delegate else null
            this.delegate = realDelegate
            this.messagesFragment.setDelegate(realDelegate)
        }
    }

    fun initializeSheetView(view: View) {
        this.bottomSheetBehavior = BottomSheetBehavior.b(view)
        initializeListeners()

        bottomSheetBehavior.c(BottomSheetBehavior.STATE_HIDDEN)
    }

    private fun initializeListeners() {

        bottomSheetBehavior.a(object : BottomSheetBehavior.c_2() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                previousSheetOffset = sheetSlideOffset.a() ?: 0f
                sheetSlideOffset.a(slideOffset)
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                previousSheetState = sheetState.a() ?: CommentsSheetState.HIDDEN

                when (newState) {
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        sheetState.a(CommentsSheetState.HIDDEN)
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        sheetState.a(CommentsSheetState.EXPANDED)
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        sheetState.a(CommentsSheetState.CLOSED)
                    }
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        sheetState.a(CommentsSheetState.DRAGGING)
                    }
                    else ->{

                    }
            }
        }})
    }


    fun setCommentsExpanded(expanded: Boolean) {
        if (expanded && bottomSheetBehavior.c() == BottomSheetBehavior.STATE_COLLAPSED){
            bottomSheetBehavior.c(BottomSheetBehavior.STATE_EXPANDED)
        }
        else if(!expanded && bottomSheetBehavior.c() == BottomSheetBehavior.STATE_EXPANDED){
            bottomSheetBehavior.c(BottomSheetBehavior.STATE_COLLAPSED)
        }
    }


}
