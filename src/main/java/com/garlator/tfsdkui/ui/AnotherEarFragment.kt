/*
 * Screen shown between ears. It loops a wave animation and runs a five-second countdown with
 * radial animations, then navigates to the tone player. The countdown starts on resume unless the
 * test status is LIVE. It also starts whenever testStatus emits a value other than INTERRUPTED. It
 * is cancelled on pause or on INTERRUPTED, which also stops the radial animations.
 */
package com.garlator.tfsdkui.ui

import android.graphics.drawable.Animatable
import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.garlator.tfsdkui.R
import com.garlator.tfsdkui.data.model.FeedbackStringsProvider
import com.garlator.tfsdkui.data.test.TestStatus
import com.garlator.tfsdkui.ui.base.BaseFragment

internal class AnotherEarFragment : BaseFragment<TonePlayerViewModel>() {

    override val layoutId: Int = R.layout.tfsdkui_fragment_another_ear

    override val viewModelClass: Class<TonePlayerViewModel> = TonePlayerViewModel::class.java

    private var countdownTimer: CountDownTimer? = null
    private var handler: Handler? = null


    /**
     * Loops the compat animation. When it ends, a restart is posted to the main handler so that it
     * runs after this callback returns. If handler is still null, no restart happens.
     */
    private val drawableCallback = object : Animatable2Compat.AnimationCallback() {
        override fun onAnimationEnd(drawable: Drawable) {
            super.onAnimationEnd(drawable)
            handler?.post {
                (drawable as AnimatedVectorDrawableCompat).start()
            }
        }
    }

    override fun setupViews() {
        super.setupViews()

        // The timer is built once per view setup and reused by every startCountdown and
        // cancelCountdown call.
        createTimer()

        handler = Handler(Looper.getMainLooper())




        requireView().findViewById<AppCompatImageView>(R.id.imgWave).setImageResource(R.drawable.tfsdkui_countdown_wave)
        val drawable = requireView().findViewById<AppCompatImageView>(R.id.imgWave).drawable
        if (drawable is Animatable) {
            drawable.start()
        }

        // Compat drawables loop through drawableCallback, and framework drawables on API 23 and
        // above loop through the platform callback; below API 23, a framework drawable plays only
        // once.
        if (drawable is AnimatedVectorDrawableCompat) {
            drawable.registerAnimationCallback(drawableCallback)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            (drawable as AnimatedVectorDrawable).registerAnimationCallback(object : Animatable2.AnimationCallback() {
                override fun onAnimationEnd(drawable: Drawable) {
                    super.onAnimationEnd(drawable)
                    val d = drawable as AnimatedVectorDrawable
                    handler?.post {
                        d.start()
                    }
                }
            })
        }
    }

    override fun onPause() {
        super.onPause()

        cancelCountdown()
    }

    override fun onResume() {
        super.onResume()

        // A live test skips the countdown here, but the testStatus observer still starts it for
        // any value other than INTERRUPTED.
        if (viewModel.testStatus.value != TestStatus.LIVE) {
            startCountdown()
        }
    }

    private fun createTimer() {
        // Runs for 5000 ms in total, with a tick every 500 ms.
        countdownTimer = object : CountDownTimer(5000L, 500L) {
            override fun onFinish() {
                // When time runs out, FeedbackStringsProvider.provide() is called before
                // navigating to the tone player.
                FeedbackStringsProvider.provide()
                navController().navigate(R.id.action_anotherEarFragment_to_tonePlayerFragment)
            }

            override fun onTick(l: Long) {
                this@AnotherEarFragment.javaClass.simpleName
                val s = "countdown: $l"
                // Rounds the remaining time up to whole seconds: 4999 ms shows 5, 1200 ms shows 2
                // and 300 ms shows 1.
                val countdown = (l / 1000 + 1).toString()
                requireView().findViewById<AppCompatTextView>(R.id.tvCountdown).text = countdown
            }
        }
    }

    private fun cancelCountdown() {
        countdownTimer?.cancel()
        // Cancelling an attached animation does nothing when no animation is set.
        requireView().findViewById<AppCompatImageView>(R.id.imgVerticalLine).animation?.cancel()
        requireView().findViewById<ImageView>(R.id.countdownBack).animation?.cancel()
    }

    private fun startCountdown() {
        countdownTimer?.start()
        requireView().findViewById<AppCompatImageView>(R.id.imgVerticalLine)
                .startAnimation(AnimationUtils.loadAnimation(activity, R.anim.tfsdkui_radial_5_sec))
        requireView().findViewById<ImageView>(R.id.countdownBack).startAnimation(
                AnimationUtils.loadAnimation(activity, R.anim.tfsdkui_radial_progress_5_sec))
    }

    override fun observeViewModel() {
        super.observeViewModel()

        viewModel.testStatus.observe(this, androidx.lifecycle.Observer { testStatus ->
            if (testStatus == TestStatus.INTERRUPTED) {
                cancelCountdown()
                return@Observer
            }

            startCountdown()
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
