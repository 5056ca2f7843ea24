/*
 * Runs the tone-playing screen of an ear test. It wires the heard button and back button, builds
 * fade animations and a table of eight angle-keyed ResourcePreloader entries scaled by a constant
 * factor, picks the left or right ear from EarRules, and synchronizes the Garlator algorithm with
 * the view model. When Garlator reports onNextEar, a delayed Runnable moves to the other-ear
 * screen. onPause cancels pending Runnables and stops the listener. onResume restarts the listener
 * and re-posts the delayed navigation if it was still pending.
 */
package com.garlator.tfsdkui.ui

import android.content.res.Configuration
import android.os.Build
import android.os.Handler
import android.text.Html
import android.util.DisplayMetrics
import android.util.SparseArray
import android.view.View
import android.view.animation.AlphaAnimation
import com.garlator.tfsdkui.R
import com.garlator.tfsdkui.TfSdkUiMarkerB
import com.garlator.tfsdkui.ToneListener
import com.garlator.tfsdkui.Garlator
import com.garlator.tfsdkui.data.error.AlgorithmSynchronizationException
import com.garlator.tfsdkui.data.model.FeedbackStringsProvider
import com.garlator.tfsdkui.data.rules.EarRules
import com.garlator.tfsdkui.data.test.TestStage
import com.garlator.tfsdkui.ui.base.BaseFragment
import com.garlator.tfsdkui.util.ResourcePreloader
import kotlinx.android.synthetic.main.tfsdkui_fragment_tone_player.*
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.LinkedList

/**
 * Also serves as the ToneListener, so Garlator-side events such as onNextEar reach the fragment.
 */
class TonePlayerFragment : BaseFragment<TonePlayerViewModel>(), ToneListener {
    private val layoutRes = R.layout.tfsdkui_fragment_tone_player
    private val viewModelClassRef = TonePlayerViewModel::class.java

    override val layoutId: Int  get() = layoutRes

    override val viewModelClass: Class<TonePlayerViewModel> get() = viewModelClassRef

    override fun prepare() {
        super.prepare()
    }

    override fun setupViews() {
        super.setupViews()
        // Registers this fragment as the ToneListener through the view model before any tone
        // events can arrive.
        viewModel.attachListener(this)

        // The instruction is hidden first; the Garlator call is skipped when no instance exists.
        heardBtn.setOnClickListener { hideInstruction(); Garlator.instance?.onHeardClick() }
        btnBack.setOnClickListener { activity?.onBackPressed() }

        // fillAfter keeps the final alpha after the animation ends, so the view stays visible or
        // faded instead of snapping back.
        fadeIn = AlphaAnimation(0.0f, 1.0f).apply {
            fillAfter = true
        }
        fadeIn.duration = animDurationMs
        fadeOut = AlphaAnimation(1.0f, 0.0f).apply {
            duration = animDurationMs
        }
        fadeOut.fillAfter = true

        HashMap<Any, Any>()
        // Fills 0, 45, 90 … 315, eight angles, the same keys used in dialLayouts below.
        dialAngles = LinkedList()
        var index = 0
        while (index < 360) {
            dialAngles.add(index)
            index += 45
        }
        val buttonSize = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        val sizeMessage = "Size Configuration constant is $buttonSize"
        val displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        dialLayouts = SparseArray()

        // Layout parameters for each dial angle, scaled by [scale]
        dialLayouts.put(0,
                ResourcePreloader(context!!,
                    0,  0, (225 * scale).toInt(), 0,
                    0, 0, (275 * scale).toInt(), 0)
        )
        // Values are truncated by toInt, for example 145 * 0.73 = 105.85 becomes 105 and 165 *
        // 0.73 = 120.45 becomes 120.
        dialLayouts.put(45,
                ResourcePreloader(context!!, 0,  0, (145 * scale).toInt(), (165 * scale).toInt(),
                    0, 0, (185 * scale).toInt(), (205 * scale).toInt())
        )
        dialLayouts.put(90,
            ResourcePreloader(context!!, 0,  0, 0, (235 * scale).toInt(),
                3, 0, 0, (278 * scale).toInt())
        )
        dialLayouts.put(135,
            ResourcePreloader(context!!, (145 * scale).toInt(), 0, 0, (155 * scale).toInt(),
                (195 * scale).toInt(), 0, 0, (195 * scale).toInt())
        )
        dialLayouts.put(180,
            ResourcePreloader(context!!, (225 * scale).toInt(), 0, 0, 0,
                (275 * scale).toInt(), 0, 0, 0)
        )
        dialLayouts.put(225,
            ResourcePreloader(context!!, (145 * scale).toInt(), (155 * scale).toInt(), 0, 0,
                (195 * scale).toInt(), (205 * scale).toInt(), 0, 0)
        )
        dialLayouts.put(270,
            ResourcePreloader(context!!, 0, (225 * scale).toInt(), 5, 0,
                0, (265 * scale).toInt(), 7, 0)
        )
        dialLayouts.put(315,
            ResourcePreloader(context!!, 0, (155 * scale).toInt(), (145 * scale).toInt(), 0,
                0, (195 * scale).toInt(), (185 * scale).toInt(), 0)
        )

        // A no-argument Handler binds to the current thread's Looper, which is the UI thread here.
        handler = Handler()
        FeedbackStringsProvider.load()
        // An ear index of 0 means left; any other value selects the right ear.
        leftEar = EarRules.getEarIndex() == 0
        viewModel.testStage.value = if (leftEar) TestStage.LEFT_EAR else TestStage.RIGHT_EAR
        val progress = String.format("Test progress - <b>%s ear</b>", if (leftEar) "left" else "right")
        // The two-argument fromHtml exists only from API 24 (N); older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvProgressTest.text = Html.fromHtml(progress, Html.FROM_HTML_MODE_COMPACT)
        } else {
            tvProgressTest.text = Html.fromHtml(progress)
        }

        // Runs last, so the view model passed in already carries the chosen testStage.
        syncAlgorithm()
    }

    override fun onDestroy() {
        // Garlator is released only when no test is running.
        if (!viewModel.isTesting) {
            Garlator.instance?.release()
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        // Removing both Runnables stops a fade or navigation from firing while paused.
        // pendingNavigation stays true so onResume can post it again.
        tvFeedback.removeCallbacks(fadeOutFeedback)
        handler.removeCallbacks(navigateToAnotherEar)
        if (viewModel.isTesting) {
            Garlator.instance?.stopListener()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        Garlator.instance?.startListener()
        // Skipped on the first resume. For example, onNextEar posts navigation, a pause within 500
        // ms removes it, and the next resume posts it again with a fresh 500 ms delay.
        if (!firstResume && pendingNavigation) handler.postDelayed(navigateToAnotherEar, delayMs)
        firstResume = false
        if (viewModel.isTesting) {
            Garlator.instance?.onTestResume()
        }
    }

    private fun hideInstruction() {
        // The visibility guard turns repeated taps into no-ops once the instruction is gone.
        if (tvInstruction.visibility == View.VISIBLE) {
            tvInstruction.animate().alpha(0.0f).setDuration(animDurationMs).start()
            tvInstruction.visibility = View.GONE
        }
    }

    private fun syncAlgorithm() {
        try {
            // Returns without syncing when no Garlator instance exists.
            val instance = Garlator.instance ?: return
            instance.synchronizeAlgorithm(viewModel)
        } catch (e: AlgorithmSynchronizationException) {
            e.printStackTrace()
            Garlator.instance?.setObserver(object : TfSdkUiMarkerB {})
        }

    }

    override fun onNextEar() {
        pendingNavigation = true
        handler.postDelayed(navigateToAnotherEar, delayMs)
    }

    private val animDurationMs = 500L
    private val delayMs = 500L
    private var leftEar: Boolean = false

    private lateinit var fadeIn: AlphaAnimation
    private lateinit var fadeOut: AlphaAnimation

    private lateinit var handler: Handler

    private var firstResume: Boolean = true

    private var pendingNavigation: Boolean = false

    private val navigateToAnotherEar = Runnable {
        // The flag is cleared before navigating, so a later onResume will not post the navigation
        // twice.
        pendingNavigation = false
        navController().navigate(R.id.action_tonePlayerFragment_to_anotherEarFragment)
    }

    /**
     * Only onPause removes this Runnable from tvFeedback's queue.
     */
    private val fadeOutFeedback = Runnable {
        tvFeedback.startAnimation(fadeOut)
    }

    private var dialLayouts: SparseArray<ResourcePreloader> = SparseArray()
    private var dialAngles: LinkedList<Int> = LinkedList()

    init {
        LinkedHashMap<Any, Any>()
    }

    /**
     * Property initializers run at construction, so scale already holds its value when setupViews
     * reads it.
     */
    private val scale = 0.73f
}
