/*
 * Shows a pulsing splash logo, then after a pause plays a scale-out fade and hands control to
 * AppManager's navigation setup. onCreate registers the activity with AppRoutingManager, and
 * onResume starts the animation chain. onPause cancels the pending dismissal job so that a paused
 * splash does not navigate. The navigationStarted flag stops a later resume from scheduling a
 * second handoff once initialization has begun.
 */
package co.lanvabex.sequences.global

import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import co.lanvabex.R
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.AppRoutingManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : AppCompatActivity() {

    /**
     * Holds the pending dismissal coroutine, which is replaced on each resume and cleared on
     * pause.
     */
    private var dismissJob: Job? = null
    /**
     * Set to true once the dismissal job reaches the handoff; after that, a resume only replays
     * the pulse.
     */
    private var navigationStarted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set the content view
        setContentView(R.layout.activity_splash)

        // Add our instance into the navigation stack
        AppRoutingManager.instance.addNavigationStackInstance(this)
    }

    override fun onResume() {
        super.onResume()

        // Animate in the logo image
        runOnUiThread {
            try {
                handleAppearanceAnimation()
            } catch (exception: InterruptedException) {
                exception.printStackTrace()
            }
        }
    }

    override fun onPause() {
        // Cancelling here stops the delays from finishing while paused, so the handoff happens
        // only in the foreground; the next resume restarts the 2000 ms wait.
        dismissJob?.cancel()
        dismissJob = null
        super.onPause()
    }

    private fun handleAppearanceAnimation() {
        // Prepare the appearance animation
        val appearAnimation = AnimationUtils.loadAnimation(this, R.anim.pulse_repeat_2)
        appearAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                // Clears the finished pulse from the logo on the main dispatcher.
                GlobalScope.launch(Dispatchers.Main) {
                    findViewById<ImageView>(R.id.splashLogo).clearAnimation()
                }
            }
        })

        // Start the appearance animation
        findViewById<ImageView>(R.id.splashLogo).startAnimation(appearAnimation)

        // Kickoff the dissmissal animation after some time has passed
        dismissJob?.cancel()
        // The timing adds up to a 2000 ms pause plus 200 ms of dismissal animation, so
        // initialization starts about 2.2 s after resume.
        if (!navigationStarted) dismissJob = GlobalScope.launch(Dispatchers.Main) {
            // Pause
            delay(2000)

            // Prepare the dismissal animation
            val dismissAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.scale_out_fade_out)
            findViewById<ImageView>(R.id.splashLogo).startAnimation(dismissAnimation)

            // Another pause
            delay(200)

            // Kickoff our initialization flow
            navigationStarted = true
            AppManager.instance.initializeNavigationStack()

            // Animate in the remaining activity transition
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }
}
