/*
 * Runs a bottom comments sheet: it inflates the layout, wires a message list, five quick-comment
 * emoji buttons, a text field with a post button and an emotion strip, then reshapes the sheet as
 * BottomMessagesViewManager reports state and slide-offset changes. PostMessagesViewModel and
 * FeedFeelLikeViewModel are fetched at activity scope, so they are shared with anything else in
 * the same activity that asks for those classes. onViewCreated must run before setPostCommentType
 * or isSmallDevice, because both read lateinit fields that it assigns. Quick-comment taps send
 * through the view model and play a scale pulse and a particle burst. An incoming last message
 * whose body matches a button's emoji replays only the animation.
 */
package co.lanvabex.sequences.global.messages

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager

import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.extensions.toBitmap
import co.lanvabex.global.utilities.ContextLifecycleViewModelFactory
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.global.views.clear_focus_edittext.ClearFocusEditText
import co.lanvabex.global.views.particle_system.ParticleSystem
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.ParsedMessage
import co.lanvabex.models.Track
import co.lanvabex.sequences.feed.view_models.FeedFeelLikeViewModel
import co.lanvabex.sequences.global.player.EmotionStripView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.jakewharton.rxbinding2.widget.textChanges

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class PostMessagesFragment: Fragment() {

    companion object {

        /**
         * Public peek heights, not read anywhere in this class.
         */
        const val defaultPeekHeight: Float = 140f
        const val smallDevicePeekHeight: Float = 82f
        /**
         * Compared against heightPixels after multiplying by density, so it is in
         * density-independent units; at density 2.75 the cutoff is 1925 px, and a 1920 px tall
         * screen counts as small.
         */
        private const val smallDeviceHeight: Float = 700f
    }

    /**
     * Assigned in initializeViews; setPostCommentType and the listeners fail if called before
     * that.
     */
    internal lateinit var messagesAdapter: BottomMessagesAdapter
    /**
     * Assigned first in onViewCreated, because initializeViews reads quickCommentEmojiCodes from
     * it.
     */
    internal lateinit var viewModel: PostMessagesViewModel
    var delegate: BottomMessagesViewManager.BottomMessagesDelegate? = null
    /**
     * Assigned in onViewCreated before initializeViews, which reaches isSmallDevice through
     * initializeButtons; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var displayMetrics: DisplayMetrics
    /**
     * Filled in layout order qcButton1..qcButton5, so index i lines up with
     * quickCommentEmojiCodes[i] and with the index found in the lastMessage observer.
     */
    private val quickCommentButtons = mutableListOf<TextView>()
    /**
     * Holds the message-field text subscription and is disposed in onDestroyView.
     */
    private val disposableSubscription = CompositeDisposable()
    /**
     * Incremented once per particle burst and handed to the burst as systemIdx, so bursts are
     * numbered 0, 1, 2 and so on in tap order.
     */
    private var tapIdx = 0

    /**
     * LIVE shows the emotion-tag button, clears the loading state and follows the now-playing
     * track. POST hides the button, shows loading and stops following. Any other type shows the
     * button and clears loading but does not follow the track. Removing an observer that was never
     * added is a no-op in LiveData, so switching types in any order is allowed.
     */
    fun setPostCommentType(
        commentType: BottomMessagesViewManager.PostCommentType,
        sourceId: String? = null,
    ) {

        when (commentType) {
            BottomMessagesViewManager.PostCommentType.LIVE -> {
                requireView().findViewById<ImageView>(R.id.qcButtonTagEmotion).visibility = View.VISIBLE
                messagesAdapter.setLoading(false)
                // Bound to viewLifecycleOwner, so LiveData drops this observer by itself when the
                // view is destroyed.
                MusicPlayerManager.instance.nowPlayingTrack.observe(viewLifecycleOwner, liveTrackEmotionObserver)
            }
            BottomMessagesViewManager.PostCommentType.POST -> {
                requireView().findViewById<ImageView>(R.id.qcButtonTagEmotion).visibility = View.GONE
                messagesAdapter.setLoading(true)
                MusicPlayerManager.instance.nowPlayingTrack.removeObserver(liveTrackEmotionObserver)
            }
            else -> {
                requireView().findViewById<ImageView>(R.id.qcButtonTagEmotion).visibility = View.VISIBLE
                messagesAdapter.setLoading(false)
                MusicPlayerManager.instance.nowPlayingTrack.removeObserver(liveTrackEmotionObserver)
            }
        }
        viewModel.setCommentType(commentType, sourceId)

        // Spacing is given in dp and converted to pixels; at density 3 that is 48 px on small
        // devices and 150 px otherwise.
        if (isSmallDevice()) {
            requireView().findViewById<EmotionStripView>(R.id.emotionStripView)?.setBottomSpacing((16.0f * displayMetrics.density).toInt())
        } else{
            requireView().findViewById<EmotionStripView>(R.id.emotionStripView)?.setBottomSpacing((50.0f * displayMetrics.density).toInt())
        }
    }

    fun isSmallDevice(): Boolean {

        displayMetrics.let {
            // True when the screen height in dp is at most smallDeviceHeight; the comparison is
            // done in pixels by scaling the threshold instead of dividing the height.
            return (it.heightPixels.toFloat() <= smallDeviceHeight * it.density)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_post_messages, container, false)

    override fun onDestroyView() {

        // Disposed before super so the text-change subscription stops before the view hierarchy
        // goes away.
        disposableSubscription.dispose()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both view models use the activity as scope, so this fragment and other screens of the
        // same activity get the same instances.
        viewModel = ViewModelProviders.of(requireActivity(), ContextLifecycleViewModelFactory(requireContext(), viewLifecycleOwner))
                .get(PostMessagesViewModel::class.java)
        requireView().findViewById<EmotionStripView>(R.id.emotionStripView).setViewModel(ViewModelProviders.of(requireActivity(), ContextLifecycleViewModelFactory(
            requireContext(),
            viewLifecycleOwner
        )).get(FeedFeelLikeViewModel::class.java))

        displayMetrics = requireContext().resources.displayMetrics

        // The sheet is registered with the manager before initializeListeners starts observing its
        // state and offset.
        BottomMessagesViewManager.instance.initializeSheetView(requireView().findViewById(R.id.sheetView))
        initializeViews()
        initializeListeners()
    }

    private fun initializeViews() {

        // The adapter's delegate holds a reference back to this fragment.
        messagesAdapter = BottomMessagesAdapter(requireContext()).apply {

            delegate = (PostMessagesFragmentInitializeViewsClosure(this@PostMessagesFragment))
        }

        requireView().findViewById<RecyclerView>(R.id.messageRecycler).run {

            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            adapter = messagesAdapter
        }

        quickCommentButtons.run {

            add(requireView().findViewById(R.id.qcButton1))
            add(requireView().findViewById(R.id.qcButton2))
            add(requireView().findViewById(R.id.qcButton3))
            add(requireView().findViewById(R.id.qcButton4))
            add(requireView().findViewById(R.id.qcButton5))
        }


        GlideApp.with(requireContext())
            .load(AppManager.instance.currentUser?.profile?.urlAvatarImage)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.avatar_placeholder)
            .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
            .circleCrop()
            .into(requireView().findViewById<ImageView>(R.id.avatarImage))

        // quickCommentEmojiCodes may have at most five entries, one per button; a sixth index
        // would throw, and any buttons without a code keep their layout text and have no click
        // listener.
        viewModel.quickCommentEmojiCodes.forEachIndexed { idx, emojiCode ->

            quickCommentButtons[idx].apply {

                // Character.toChars turns a code point into one UTF-16 char, or into a surrogate
                // pair for code points above U+FFFF, so each emoji is built correctly as a String.
                text = String(Character.toChars(emojiCode))
                setOnClickListener {
                    // false means the tap really sends the message instead of only animating.
                    quickCommentTapped(it as TextView, false)
                }
            }
        }

        initializeButtons()
    }

    private fun initializeButtons() {

        requireView().findViewById<ImageView>(R.id.messageActionPost).setOnClickListener(PostMessagesFragmentInitializeButtonsClosure(this))

        // Small devices start with the input row hidden; the sheet-state observer shows it on
        // EXPANDED and hides it again on any other settled state.
        requireView().findViewById<ConstraintLayout>(R.id.inputContainer).visibility = if (isSmallDevice()) View.GONE else View.VISIBLE
        // RxBinding's textChanges emits the current text on subscribe, so the post button starts
        // disabled for an empty field; whitespace-only text such as "   " also disables it because
        // of trim.
        requireView().findViewById<ClearFocusEditText>(R.id.messageField).textChanges()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                requireView().findViewById<ImageView>(R.id.messageActionPost).isEnabled = it.trim().isNotEmpty()
            }.addTo(disposableSubscription)

        requireView().findViewById<ClearFocusEditText>(R.id.messageField).onFocusChangeListener = PostMessagesFragmentInitializeButtonsClosure3

        requireView().findViewById<View>(R.id.dragHandle).setOnClickListener(PostMessagesFragmentInitializeButtonsClosure4)

        // Choosing an emotion toggles the strip, just like tapping the tag button or the dimming
        // overlay.
        requireView().findViewById<EmotionStripView>(R.id.emotionStripView).delegate = (object: EmotionStripView.EmotionStripDelegate {
            override fun onEmotionSelected(emotionTag: String) {
                toggleEmotionStrip()
            }
        })

        requireView().findViewById<ImageView>(R.id.qcButtonTagEmotion).setOnClickListener {
            toggleEmotionStrip()
        }

        requireView().findViewById<View>(R.id.emotionOverlay).setOnClickListener {
            toggleEmotionStrip()
        }
    }

    /**
     * The new visibility is the opposite of the strip's current isShowing. The overlay is made
     * visible before fading in, so the fade can be seen, and is set to GONE only after fading out
     * so it keeps catching taps until then.
     */
    private fun toggleEmotionStrip() {

        val stripShowing: Boolean = !requireView().findViewById<EmotionStripView>(R.id.emotionStripView).isShowing

        requireView().findViewById<EmotionStripView>(R.id.emotionStripView).setStripVisible(stripShowing)

        if (stripShowing) {

            requireView().findViewById<View>(R.id.emotionOverlay).visibility = View.VISIBLE
        }

        requireView().findViewById<View>(R.id.emotionOverlay).animate().alpha(if (stripShowing) 1.0f else 0.0f)
            .withEndAction {

                if (!stripShowing) {
                    // Uses view?. because the fade can end after the view has been destroyed.
                    view?.findViewById<View>(R.id.emotionOverlay)?.visibility = View.GONE
                }

            }
            .start()
    }

    private fun initializeListeners() {

        BottomMessagesViewManager.instance.sheetState.observe(this, object : Observer<BottomMessagesViewManager.CommentsSheetState> {
            override fun onChanged(state: BottomMessagesViewManager.CommentsSheetState?) {

                // Started before the ConstraintSet changes so that margin, background and height
                // changes animate over 100 ms without delay.
                TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.sheetView), AutoTransition().apply {

                    startDelay = 0
                    duration = 100
                })

                val set = ConstraintSet()
                set.clone(requireView().findViewById<ConstraintLayout>(R.id.sheetView))

                when (state) {
                    BottomMessagesViewManager.CommentsSheetState.CLOSED, BottomMessagesViewManager.CommentsSheetState.HIDDEN -> {

                        requireView().findViewById<ConstraintLayout>(R.id.sheetView).background = resources.getDrawable(R.drawable.background_bottom_comments_dark, null)
                        (requireView().findViewById<ConstraintLayout>(R.id.sheetView).layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins((8f * displayMetrics.density).toInt(), 0, (8f * displayMetrics.density).toInt(), 0)
                        // Collapsed height is a single pixel (1), while EXPANDED uses 0, which is
                        // ConstraintSet's MATCH_CONSTRAINT.
                        set.constrainHeight(R.id.sheetView, 1)
                        set.applyTo(requireView().findViewById(R.id.sheetView))

                        // Closing or hiding the sheet also hides the keyboard and drops input
                        // focus, so no typing continues behind a collapsed sheet.
                        Utilities.hideKeyboard(requireContext())
                        requireView().findViewById<ConstraintLayout>(R.id.inputContainer).clearFocus()
                    }
                    BottomMessagesViewManager.CommentsSheetState.EXPANDED -> {

                        // Expanded uses a flat colour and no side margins, while closed uses the
                        // dark drawable with 8 dp inset.
                        requireView().findViewById<ConstraintLayout>(R.id.sheetView).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorBackgroundDark))
                        (requireView().findViewById<ConstraintLayout>(R.id.sheetView).layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(0, 0, 0, 0)
                        set.constrainHeight(R.id.sheetView, 0)
                        set.applyTo(requireView().findViewById(R.id.sheetView))
                    }
                    else -> {}
                }

                if (state == BottomMessagesViewManager.CommentsSheetState.EXPANDED) {

                    // The comments title shows only for POST-type comments.
                    if (viewModel.postCommentType == BottomMessagesViewManager.PostCommentType.POST) {

                        requireView().findViewById<TextView>(R.id.commentsTitle).visibility = View.VISIBLE
                    } else {

                        requireView().findViewById<TextView>(R.id.commentsTitle).visibility = View.GONE
                    }

                    requireView().findViewById<ConstraintLayout>(R.id.inputContainer).visibility = View.VISIBLE


                    // Rebinds every row once the sheet is fully open.
                    messagesAdapter.notifyDataSetChanged()
                } else if (state != BottomMessagesViewManager.CommentsSheetState.DRAGGING) {

                    requireView().findViewById<TextView>(R.id.commentsTitle).visibility = View.GONE

                    if (isSmallDevice()) {

                        requireView().findViewById<ConstraintLayout>(R.id.inputContainer).visibility = View.GONE
                    }
                }
            }

        })

        // Margins shrink linearly from 8 dp at offset 0 to none at offset 1; at density 3 and
        // offset 0.5 each side is 12 px.
        BottomMessagesViewManager.instance.sheetSlideOffset.observe(this, object : Observer<Float> {
            override fun onChanged(offset: Float) {

                (requireView().findViewById<ConstraintLayout>(R.id.sheetView).layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins((8f * displayMetrics.density * (1f - offset)).toInt(), 0, (8f * displayMetrics.density * (1f - offset)).toInt(), 0)

                val set = ConstraintSet()
                set.clone(requireView().findViewById<ConstraintLayout>(R.id.sheetView))
                // Only the exact endpoints 0 and 1 switch to the fixed collapsed and
                // match-constraint heights; any value in between is scaled.
                if (offset == 1f) {

                    set.constrainHeight(R.id.sheetView, 0)
                } else if (offset == 0f) {

                    set.constrainHeight(R.id.sheetView, 1)
                } else {

                    // Height is (view height − peek height − navigation bar) × offset, at least 1
                    // px; with 2000, 420 and 126 px at offset 0.5 that is 727 px. The screen
                    // height is used if the view is null.
                    set.constrainHeight(R.id.sheetView, Math.max(1f, ((view?.height ?: displayMetrics.heightPixels) - BottomMessagesViewManager.instance.getPeekHeight() - Utilities.getNavigationBarHeight(requireContext())).toFloat() * offset).toInt())
                    // Max width is the screen width minus one side's current margin in pixels.
                    set.constrainMaxWidth(R.id.sheetView, displayMetrics.widthPixels - ((8f * displayMetrics.density * (1 - offset)).toInt()))
                }
                set.applyTo(requireView().findViewById(R.id.sheetView))
            }
        })

        viewModel.messages.observe(this, PostMessagesFragmentInitializeListenersClosure3<ParsedMessage>(this))

        // A last message whose body exactly equals a button's emoji replays that button's
        // animation without sending again; indexOf returns the first match, or −1 when none
        // matches, in which case nothing happens.
        viewModel.lastMessage.observe(this, object : Observer<ParsedMessage?> {
            override fun onChanged(t: ParsedMessage?) {

                if (t != null) {
                    val quickCommentTexts = quickCommentButtons.map { it.text.toString() }

                    val index = quickCommentTexts.indexOf(t.body)

                    if (index >= 0) {

                        quickCommentTapped(quickCommentButtons[index], true)
                    }
                }
            }

        })
    }

    /**
     * Does nothing once the view is gone. Only a real tap (animateOnly false) vibrates and sends
     * through the view model; the pulse and particle burst play either way.
     */
    private fun quickCommentTapped(quickCommentItem: TextView, animateOnly: Boolean = true) {
        view?.also {

            if (!animateOnly) {
                Utilities.tapVibrate(requireContext())
                viewModel.sendMessage(quickCommentItem.text.toString(), PostMessagesFragmentQuickCommentTappedInlinedLetLambda1(this, animateOnly, quickCommentItem))
            }

            // Cancelling first lets fast repeated taps restart the pulse from the current scale
            // instead of queueing: 1.3× over 150 ms, then back to 1× over 200 ms.
            quickCommentItem.animate().cancel()
            quickCommentItem.animate()
                .scaleX(1.3f)
                .scaleY(1.3f)
                .setDuration(150)
                .setStartDelay(0)
                .withEndAction {
                    quickCommentItem.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(200)
                        .start()
                }
                .start()

            // Particles are the button's emoji drawn to a bitmap at size 80 in black.
            ParticleSystem.fastExplosionSystem(requireContext(), quickCommentItem.text.toString().toBitmap(80f, Color.BLACK))
                .apply {
                    // The button's drawing rect is moved into root-view coordinates, but only when
                    // the root is a ViewGroup.
                    val rect = Rect()
                    quickCommentItem.getDrawingRect(rect)
                    (it as? ViewGroup)?.offsetDescendantRectToMyCoords(quickCommentItem, rect)

                    originWidth = 1f
                    originHeight = 1f

                    // Centres the burst on the button; with rect.left 300, width 120 and
                    // particleWidth 80, originX is 300 + 60 − 40 = 320.
                    originX = rect.left + (quickCommentItem.width / 2f) - (particleWidth / 2f)
                    originY = rect.top + (quickCommentItem.height / 2f) - (particleHeight / 2f)

                    (it as? CoordinatorLayout)?.addView(this, CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                    // The burst is attached only when the root is a CoordinatorLayout, covering it
                    // fully.
                    listener = PostMessagesFragmentQuickCommentTappedClosure1x3()
                    // systemIdx is set before run and the counter is advanced after it, so each
                    // burst gets its own index.
                    systemIdx = tapIdx
                    run()
                    tapIdx += 1
                }
        }
    }

    /**
     * Created with the fragment, so the same instance is added in LIVE mode and removed in the
     * other modes. A null track selects emotion "0"; otherwise the strip ranks the track and
     * selects its tagged emotion id, or "0" when it has none.
     */
    private val liveTrackEmotionObserver = object : Observer<Track?> {
        override fun onChanged(track: Track?) {
            if (track == null) {
                requireView().findViewById<EmotionStripView>(R.id.emotionStripView).setSelectedEmotion("0", false)
            } else {
                requireView().findViewById<EmotionStripView>(R.id.emotionStripView).rankedTrack = track
                requireView().findViewById<EmotionStripView>(R.id.emotionStripView).setSelectedEmotion(track.taggedEmotionId?.toString() ?: "0", false)
            }
        }
    }
}
