/*
 * Shows eight emotion buttons for one track and lets the user tag the track with one of them. The
 * track arrives as JSON in the fragment arguments and is parsed back in onCreateView.
 * onViewCreated then fetches the FeedViewModel scoped to the activity, collects the buttons, wires
 * the observer and click handlers, and finally seeds the current tag from the track. A LiveData
 * holding the tagged emotion id decides which button is selected. A click notifies the optional
 * delegate, sends the tag through the view model and updates that LiveData.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import co.lanvabex.R
import co.lanvabex.global.utilities.ContextLifecycleViewModelFactory
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.Track
import co.lanvabex.sequences.feed.FeedViewModel

class FeedEmotionTagItemEmotionTagFragment: Fragment() {
    companion object {
        const val argKeyTrack = "argKeyTrack"

        /**
         * Serializing with the REST manager's Gson lets the Track travel in the arguments Bundle
         * as a string, which onCreateView parses back with the matching deserializer.
         */
        fun createInstance(track: Track): FeedEmotionTagItemEmotionTagFragment {
            val fragment = FeedEmotionTagItemEmotionTagFragment()
            val args = Bundle()
            args.putString(argKeyTrack, RESTManager.instance.generateGsonSerializers().toJson(track).toString())
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var viewModel: FeedViewModel
    var delegate: FeedEmotionTagDelegate? = null

    private lateinit var selectedTrack: Track

    private var taggedEmotionId = MutableLiveData<Int?>()
    private var emotionButtons = mutableListOf<View>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        // If the arguments or the track string are absent, selectedTrack stays unset and the first
        // read of it in onViewCreated throws, so instances are expected to come from
        // createInstance.
        arguments?.let { args ->
            args.getString(argKeyTrack)?.let { track ->
                selectedTrack =
                    RESTManager.instance.generateGsonDeserializers().fromJson(track, Track::class.java)
            }
        }

        return inflater.inflate(R.layout.fragment_feed_item_emotion_tag_option_tag, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoping to the activity returns the same FeedViewModel instance to every fragment of
        // that activity that asks for it.
        viewModel = ViewModelProviders.of(
            activity!!,
            ContextLifecycleViewModelFactory(
                context!!,
                viewLifecycleOwner
            )
        )
            .get(FeedViewModel::class.java)


        // Buttons must be collected before listeners are wired, because both the observer and the
        // click loop walk emotionButtons.
        initializeViews()
        initializeListeners()

        // A null tag leaves the LiveData without a value, so the observer never runs and no button
        // is selected.
        this.selectedTrack.taggedEmotionId?.let { emotionId ->
            taggedEmotionId.value = emotionId
        }
    }

    private fun initializeViews() {
        emotionButtons.add(this.view!!.findViewById<LinearLayout>(R.id.emotionHappyView))
        emotionButtons.add(this.view!!.findViewById<LinearLayout>(R.id.emotionEmotionalView))
        emotionButtons.add(this.view!!.findViewById<LinearLayout>(R.id.emotionPumpedView))
        emotionButtons.add(this.view!!.findViewById<LinearLayout>(R.id.emotionNostalgicView))
        emotionButtons.add(this.view!!.findViewById<LinearLayout>(R.id.emotionExercisingView))
        emotionButtons.add(this.view!!.findViewById<LinearLayout>(R.id.emotionChillinView))
        emotionButtons.add(this.view!!.findViewById<LinearLayout>(R.id.emotionWorkingView))
        emotionButtons.add(this.view!!.findViewById<LinearLayout>(R.id.emotionPartyingView))
    }

    private fun initializeListeners() {
        taggedEmotionId.observe(this, Observer<Int?> { emotionId ->
            emotionButtons.forEach {
                // Each button's tag must be an integer string. With tag "3" and emotionId 3, that
                // button is selected and every other button is cleared.
                val emotionIdValue = it.tag.toString().toInt()
                it.isSelected = emotionId != null && emotionIdValue == emotionId
            }
        })

        emotionButtons.forEach {
            it.setOnClickListener {
                val emotionIdValue = it.tag.toString().toInt()

                this.delegate?.let {
                    it.taggedEmotion(emotionIdValue)
                }

                viewModel.feelLikeViewModel.tagTrackEmotion(selectedTrack.id, emotionIdValue)
                taggedEmotionId.value = it.tag.toString().toInt()
            }
        }
    }

    interface FeedEmotionTagDelegate {
        fun taggedEmotion(emotionId: Int)
    }
}
