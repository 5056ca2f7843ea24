/*
 * Shows a strip of eight emotion buttons, each an image with a title, that the user taps to tag a
 * track with an emotion. init inflates the layout and collects the images and titles into two
 * lists whose shared index also picks entries in the two drawable arrays; every view's click goes
 * to emotionSelected. That method marks the tapped index via setSelectedEmotion, sends the id to
 * the view model when both a track and a view model are set, and then tells the delegate.
 * setStripVisible slides the strip in or out by switching its top constraint inside a delayed
 * transition while fading alpha, and the strip is hidden on each attach.
 */
package co.lanvabex.sequences.global.player

import android.content.Context
import android.graphics.Color
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import co.lanvabex.R
import co.lanvabex.models.Track
import co.lanvabex.sequences.feed.view_models.FeedFeelLikeViewModel

class EmotionStripView : ConstraintLayout {

    private val selectedEmotionId = "0"
    private var buttonContainer: LinearLayout? = null
    private lateinit var emotionTitle: ImageView

    private val emotionTitles = ArrayList<TextView>()
    private val emotionImages = ArrayList<ImageView>()
    /**
     * Entry i is the unselected icon for emotionImages[i]; this array and emotionSelectedImagesRes
     * must keep the same order and length as the eight views, or refreshEmotionSelectionAppearance
     * shows the wrong icon or indexes out of range.
     */
    private val emotionImagesRes = intArrayOf(
            R.drawable.emotion_partying_black,
            R.drawable.emotion_happy_black,
            R.drawable.emotion_emotional_black,
            R.drawable.emotion_pumped_black,
            R.drawable.emotion_nostalgic_black,
            R.drawable.emotion_exercising_black,
            R.drawable.emotion_chillin_black,
            R.drawable.emotion_working_black)

    private val emotionSelectedImagesRes = intArrayOf(
            R.drawable.emotion_partying_red,
            R.drawable.emotion_happy_red,
            R.drawable.emotion_emotional_red,
            R.drawable.emotion_pumped_red,
            R.drawable.emotion_nostalgic_red,
            R.drawable.emotion_exercising_red,
            R.drawable.emotion_chillin_red,
            R.drawable.emotion_working_red)

    /**
     * Holds the last value passed to setStripVisible; false at start matches the hide done in
     * onAttachedToWindow.
     */
    var isShowing = false

    /**
     * When null, a tap still updates the selection and calls the delegate but sends nothing to the
     * view model.
     */
    var rankedTrack: Track? = null

    private lateinit var viewModel: FeedFeelLikeViewModel
    var delegate: EmotionStripDelegate? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    interface EmotionStripDelegate {
        fun onEmotionSelected(emotionTag: String)
    }

    fun setViewModel(viewModel: FeedFeelLikeViewModel) {
        this.viewModel = viewModel
    }

    private fun emotionSelected(emotionItem: View) {
        // The emotion id is the tapped view's tag from the layout; if a track and view model are
        // set, a tag that isn't numeric makes toInt below throw NumberFormatException.
        val emotionId = emotionItem.tag.toString()
        this.setSelectedEmotion(emotionId, true)
        this.rankedTrack?.let { track ->
            // The view model may not have been provided yet
            if (this::viewModel.isInitialized) {
                viewModel.tagTrackEmotion(track.id, emotionId.toInt())
            }
        }
        // The delegate is told even when no track or view model is present.
        this.delegate?.onEmotionSelected(emotionId)
    }

    private fun init() {
        // Inflating into this view must come first, since every findViewById below searches its
        // children.
        ViewGroup.inflate(context, R.layout.widget_emotion_strip, this)

        this.buttonContainer = findViewById(R.id.emotionImageContainer)
        this.emotionTitle = findViewById(R.id.emotionTitle)

        // The order of these adds fixes index i, which must match the title list below and both
        // drawable arrays.
        emotionImages.add(findViewById(R.id.emotionImage1))
        emotionImages.add(findViewById(R.id.emotionImage2))
        emotionImages.add(findViewById(R.id.emotionImage3))
        emotionImages.add(findViewById(R.id.emotionImage4))
        emotionImages.add(findViewById(R.id.emotionImage5))
        emotionImages.add(findViewById(R.id.emotionImage6))
        emotionImages.add(findViewById(R.id.emotionImage7))
        emotionImages.add(findViewById(R.id.emotionImage8))

        emotionTitles.add(findViewById(R.id.emotionTitle1))
        emotionTitles.add(findViewById(R.id.emotionTitle2))
        emotionTitles.add(findViewById(R.id.emotionTitle3))
        emotionTitles.add(findViewById(R.id.emotionTitle4))
        emotionTitles.add(findViewById(R.id.emotionTitle5))
        emotionTitles.add(findViewById(R.id.emotionTitle6))
        emotionTitles.add(findViewById(R.id.emotionTitle7))
        emotionTitles.add(findViewById(R.id.emotionTitle8))

        // Iterates over the image indices and reads the same index from emotionTitles, so both
        // lists need eight entries.
        for (i in emotionImages.indices) {
            emotionImages[i].setOnClickListener { v -> emotionSelected(v) }
            emotionTitles[i].setOnClickListener { v -> emotionSelected(v) }
        }
    }

    private fun refreshEmotionSelectionAppearance() {
        for (i in emotionImages.indices) {
            // Appearance comes only from each view's isSelected flag, so setSelectedEmotion must
            // set the flags before calling this.
            emotionImages[i].setImageResource(if (emotionImages[i].isSelected) emotionSelectedImagesRes[i] else emotionImagesRes[i])
            emotionTitles[i].setTextColor(if (emotionTitles[i].isSelected) ContextCompat.getColor(context, R.color.colorPrimary) else Color.WHITE)
        }
    }

    /**
     * Each attach starts hidden; setStripVisible casts layoutParams, so the parent must be a
     * ConstraintLayout.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        setStripVisible(false)
    }

    fun setBottomSpacing(spacing: Int) {
        setPadding(paddingLeft, paddingTop, paddingRight, spacing)
    }

    /**
     * Compares the id string with each image's tag: "3" selects every index whose tag equals "3"
     * and clears the rest, and an id matching no tag clears all eight.
     */
    fun setSelectedEmotion(emotionId: String, animated: Boolean) {
        for (i in emotionImages.indices) {
            if (emotionId == emotionImages[i].tag) {
                emotionImages[i].isSelected = true
                emotionTitles[i].isSelected = true

                if (animated) {
                    // Cancelling first stops a quick second tap from stacking animations; the item
                    // shrinks to 0.8 over 100 ms, then returns to 1 over 120 ms, 220 ms in all.
                    emotionImages[i].animate().cancel()
                    emotionImages[i].animate()
                            .scaleX(0.8f)
                            .scaleY(0.8f)
                            .setDuration(100)
                            .setStartDelay(0).withEndAction {
                                emotionImages[i].animate()
                                        .scaleX(1f)
                                        .scaleY(1f)
                                        .setDuration(120)
                                        .start()
                            }.start()

                    emotionTitles[i].animate().cancel()
                    emotionTitles[i].animate()
                            .scaleX(0.8f)
                            .scaleY(0.8f)
                            .setDuration(100)
                            .setStartDelay(0).withEndAction {
                                emotionTitles[i].animate()
                                        .scaleX(1f)
                                        .scaleY(1f)
                                        .setDuration(120)
                                        .start()
                            }.start()
                }
            } else {
                emotionImages[i].isSelected = false
                emotionTitles[i].isSelected = false
            }
        }


        this.refreshEmotionSelectionAppearance()
    }

    fun setStripVisible(visible: Boolean) {
        // The transition must begin before the constraints change so the next layout pass animates
        // the move.
        TransitionManager.beginDelayedTransition(this, AutoTransition())

        val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams


        if (visible) {
            this.animate().alpha(1f).start()

            // Visible pins the strip's top to the parent's top; hidden below ties its top to the
            // parent's bottom, placing it just under the parent.
            layoutParams.topToBottom = ConstraintLayout.LayoutParams.UNSET
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID

        } else {
            this.animate().alpha(0f).start()

            layoutParams.topToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET
        }

        this.isShowing = visible

        // Assigning the mutated params back makes the view request a new layout, so the constraint
        // change is applied.
        this.layoutParams = layoutParams
    }
}
