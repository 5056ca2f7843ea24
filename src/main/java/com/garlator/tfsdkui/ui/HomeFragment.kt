/*
 * Entry screen for the test. It shows which ear starts, and its play button starts a live test,
 * asking about headphones first if no headset is detected. The tutorial button reinitializes the
 * SDK singleton with an empty callback. During setup, the media stream volume is raised to its
 * maximum.
 */
package com.garlator.tfsdkui.ui

import android.content.Context
import android.media.AudioManager
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.garlator.tfsdkui.R
import com.garlator.tfsdkui.SdkCallback
import com.garlator.tfsdkui.GarlaTorSDK
import com.garlator.tfsdkui.data.error.ErrorType
import com.garlator.tfsdkui.data.rules.EarRules
import com.garlator.tfsdkui.data.test.TestStatus
import com.garlator.tfsdkui.ui.base.BaseFragment
import com.garlator.tfsdkui.ui.base.dialog.PlugInDialog
import com.garlator.tfsdkui.ui.custom.CircleButton
import com.garlator.tfsdkui.ui.custom.TFCustomButton
import com.garlator.tfsdkui.util.HeadsetDetector

internal class HomeFragment : BaseFragment<TonePlayerViewModel>() {

    override val layoutId: Int = R.layout.tfsdkui_fragment_home

    override val viewModelClass: Class<TonePlayerViewModel> = TonePlayerViewModel::class.java

    private var audioManager: AudioManager? = null

    override fun observeViewModel() {
        super.observeViewModel()

        viewModel.error.observe(this, Observer { error ->
            if (error.type == ErrorType.CONFIG) {
            }
        })
        audioManager = activity?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    override fun setupViews() {
        super.setupViews()

        setupLiveTestBtn()

        setupTutorialBtn()

        restoreVolume()
    }

    private fun setupLiveTestBtn() {
        val ear = EarRules.getStartingEar()

        // An ear index of 0 reads as left; any other value reads as right.
        requireView().findViewById<AppCompatTextView>(R.id.earText).text = getString(R.string.tfsdkui_are_you_ready_ear_text,
                if (ear == 0) "left" else "right")

        requireView().findViewById<CircleButton>(R.id.playBtnLayout).setOnClickListener {
            // Without a headset, a dialog asks the user to plug one in; confirming starts the test
            // anyway, and cancelling stays on this screen.
            if (HeadsetDetector.isHeadsetConnected(context)) {
                startLiveTest()
                return@setOnClickListener
            }

            val dialog = PlugInDialog(context!!)
            dialog.setTitleText(getString(R.string.tfsdkui_info_plug_in_headphone_title))
            dialog.setMessageText(getString(R.string.tfsdkui_info_plug_in_headphones_message))
            dialog.setListener(object : PlugInDialog.Listener {
                override fun onConfirm() {
                    startLiveTest()
                }

                override fun onCancel() {}
            })

            dialog.show()
        }
    }

    private fun setupTutorialBtn() {
        requireView().findViewById<TFCustomButton>(R.id.btnTutorial).setOnClickListener {
            val sdk = GarlaTorSDK.instance
            if (sdk != null) {
                // Replaces any earlier SDK callback with an empty one and, through initialize,
                // resets the engine and EarRules.
                sdk.initialize(context!!, object : SdkCallback {})
            }
        }
    }

    private fun startLiveTest() {
        // Marks the test as live before opening the tone player.
        viewModel.testStatus.value = TestStatus.LIVE

        navController().navigate(R.id.action_homeFragment_to_tonePlayerFragment)
    }

    private fun restoreVolume() {
        // Raises the media stream to its maximum if it is lower, with flags 0 so that no volume UI
        // appears; nothing happens while audioManager is null.
        if (audioManager != null) {
            val streamVolume = audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
            val maxVolume = audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            if (streamVolume < maxVolume) {
                audioManager!!.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
