/*
 * Shows a routed screen of eight emotion views and reports the user's pick to the caller. The
 * companion builds instances and the URL that carries the preselected emotion id.
 * initializeFromArguments reads that id, and onViewCreated gathers the views and highlights the
 * one whose tag matches it. A tap re-highlights and sends the new id back through resultDelegate
 * in a Bundle under keySelectedEmotionId.
 */
package co.lanvabex.sequences.feed.helper_views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.lanvabex.R
import co.lanvabex.global.dialogs.loader.LoaderDialog
import co.lanvabex.managers.RoutingFragment
import co.lanvabex.managers.RoutingScreenFactory

class EmotionPlayFragment : RoutingFragment() {
    private var loadingProgressDialog: LoaderDialog? = null
    private var emotionButtons = mutableListOf<View>()
    /**
     * Stays 0 when no id was given, so no view is highlighted unless a tag is "0".
     */
    private var selectedEmotionId: Int = 0

    companion object : RoutingScreenFactory {
        const val keySelectedEmotionId = "keySelectedEmotionId"

        override var screenClass: Class<*> = EmotionPlayFragment::class.java

        override var urlHost: String = "emotionPlay"

        override var queryFormat: String? = "${keySelectedEmotionId}=%d"

        override var arguments: MutableList<Bundle>? = null

        override var fragmentContainerId: Int? = null

        override fun createInstance(argumentPath: Bundle?): RoutingFragment {
            return EmotionPlayFragment().apply {
                this.arguments = argumentPath
            }
        }

        /**
         * For example, an id of 5 yields the base followed by "?keySelectedEmotionId=5"; a null id
         * is sent as 0.
         */
        fun getInitializationUrl(selectedEmotionId: Int? = null): String = "${getUrlBase()}?${String.format(queryFormat!!, selectedEmotionId ?: 0)}"
    }

    override fun initializeFromArguments() {
        if (arguments != null) {
            // Bundle.getInt returns 0 when the key is absent, matching the default used by
            // getInitializationUrl.
            selectedEmotionId = arguments?.getInt(keySelectedEmotionId) ?: 0
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_emotion_play, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The list order does not affect selection, which is matched by each view's tag rather
        // than its position.
        emotionButtons.add(view.findViewById<View>(R.id.emotionHappyView))
        emotionButtons.add(view.findViewById<View>(R.id.emotionEmotionalView))
        emotionButtons.add(view.findViewById<View>(R.id.emotionPumpedView))
        emotionButtons.add(view.findViewById<View>(R.id.emotionNostalgicView))
        emotionButtons.add(view.findViewById<View>(R.id.emotionExercisingView))
        emotionButtons.add(view.findViewById<View>(R.id.emotionChillinView))
        emotionButtons.add(view.findViewById<View>(R.id.emotionWorkingView))
        emotionButtons.add(view.findViewById<View>(R.id.emotionPartyingView))

        loadingProgressDialog = LoaderDialog(view.context)

        initializeListeners()
    }

    private fun initializeListeners() {
        // Every tag must convert to an integer string, or toInt throws when the listeners are set
        // up.
        for (emotionButton in emotionButtons) {
            // Each button's tag holds its emotion id
            emotionButton.isSelected = selectedEmotionId == emotionButton.tag.toString().toInt()

            emotionButton.setOnClickListener {
                it.isSelected = true
                val newEmotionId = it.tag.toString().toInt()

                // Clears every view except those whose tag equals the tapped id, so only one
                // emotion stays highlighted.
                for (view in emotionButtons) {
                    view.isSelected = view.tag.toString().toInt() == newEmotionId
                }

                val result = Bundle().apply {
                    putInt(keySelectedEmotionId, newEmotionId)
                }
                // If no resultDelegate is set, the choice is only shown on screen and not
                // reported.
                this.resultDelegate?.invoke(result)
            }
        }
    }
}
