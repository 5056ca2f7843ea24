/*
 * Runs the onboarding intro screen, which has a three-page pager of images and text, a terms line
 * with tappable HTML links, a looping background video and a button that routes to login. The
 * companion gives the routing system this screen's class and its URL host "intro". When the video
 * resource resolves, a coroutine advances the pager, waits five seconds and relaunches itself. The
 * lifecycle callbacks start and pause the video, then cancel that coroutine and release the player
 * at destroy.
 */
package co.lanvabex.sequences.onboarding

import android.graphics.Color
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import androidx.core.content.ContextCompat
import co.lanvabex.R
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.RoutingScreen
import co.lanvabex.managers.RoutingScreenFactory
import co.lanvabex.sequences.login.method.LoginActivity
import com.yqritc.scalablevideoview.ScalableType
import com.yqritc.scalablevideoview.ScalableVideoView
import kotlinx.android.synthetic.main.activity_onboarding_intro.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class OnboardingIntroActivity : RoutingScreen() {

	companion object : RoutingScreenFactory {
		override var urlHost: String = "intro"
		override var arguments: MutableList<Bundle>? = null
		override var screenClass: Class<*> = OnboardingIntroActivity::class.java
		override var fragmentContainerId: Int? = null
		override var queryFormat: String? = null

		fun getInitializationUrl(): String {
			return getUrlBase()
		}
	}

	// Base class implementation

	override fun initializeFromArguments() {
		AppRoutingManager.instance.addNavigationStackInstance(this)
	}

	// Implementation

	private val videoFilename = "onboarding_welcome_video"
	private val videoSwitchInterval = 4150.0

	private lateinit var introPagerAdapter: OnboardingIntroAdapter
	private var textSwitchingJob: Job? = null

	// Lifecycle

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// The synthetic view properties used below resolve only after this layout is set, so this
		// call must stay first.
		setContentView(R.layout.activity_onboarding_intro)

		// Post-inflation operations

		termsField.movementMethod = LinkMovementMethod.getInstance()
		// The links were made tappable just above; here they get the light gray color, and next
		// they get no highlight when pressed.
		termsField.setLinkTextColor(ContextCompat.getColor(this, R.color.colorLightGray))
		termsField.highlightColor = Color.TRANSPARENT

		// API 24 added the flags overload, and 0 is legacy mode, which matches what the deprecated
		// one-argument call does on older devices.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			termsField.text = Html.fromHtml(getString(R.string.onboarding_terms_format), 0)
		} else {
			@Suppress("DEPRECATION")
			termsField.text = Html.fromHtml(getString(R.string.onboarding_terms_format))
		}

		// The pager is set up first because the looper that initializeBackgroundVideo starts reads
		// introPagerAdapter, a lateinit field.
		initializeIntroPager()
		initializeButtonListeners()
		initializeBackgroundVideo()
	}

	override fun onDestroy() {
		super.onDestroy()

		// Each loop step stores its new job here, so this cancels the one that is active before
		// the video view goes away.
		textSwitchingJob?.cancel()

		videoContainer.stop()
		// Once released, the player can't be restarted, which is why this happens only in
		// onDestroy.
		videoContainer.release()
	}

	override fun onResume() {
		super.onResume()

		videoContainer.start()
	}

	override fun onPause() {
		super.onPause()

		videoContainer.pause()
	}

	// Initialization

	private fun initializeIntroPager() {
		introPagerAdapter = OnboardingIntroAdapter(supportFragmentManager, listOf(
				OnboardingIntroAdapter.OnboardingIntroItem(
						imageName = "onboarding_intro_image_1",
						title = getString(R.string.onboarding_intro_page_1_title),
						description = getString(R.string.onboarding_intro_page_1_description)
				),
				OnboardingIntroAdapter.OnboardingIntroItem(
						imageName = "onboarding_intro_image_2",
						title = getString(R.string.onboarding_intro_page_2_title),
						description = getString(R.string.onboarding_intro_page_2_description)
				),
				OnboardingIntroAdapter.OnboardingIntroItem(
						imageName = "onboarding_intro_image_3",
						title = getString(R.string.onboarding_intro_page_3_title),
						description = getString(R.string.onboarding_intro_page_3_description)
				)
		))

		// With three pages, this keeps every page fragment alive, so each page keeps its tag and
		// views for the transformer's per-position caches.
		introPager.offscreenPageLimit = 3
		introPager.adapter = introPagerAdapter
		// Passing false keeps the normal drawing order, and the transformer fades and slides each
		// page's title and description.
		introPager.setPageTransformer(false, OnboardingIntroPageTransformer())
		introPagerIndicator.setViewPager(introPager)
	}

    private fun initializeButtonListeners() {
    	proceedToLogin.setOnClickListener {
    		// Hands the login screen's URL to the routing manager to create a new navigation
    		// stack.
    		AppRoutingManager.instance.createNavigationStack(LoginActivity.initializationUrl)
    	}
    }

	private fun initializeBackgroundVideo() {
		// Failures while setting up the background video are ignored
		try {
			// getIdentifier returns 0 when no raw resource has this name. In that case no video
			// plays and the pager never auto-advances, because the looper is started only here.
			val rawResourceId = resources.getIdentifier(videoFilename, "raw", packageName)

			if (rawResourceId != 0) {
				// Begin playing the onboarding video
				videoContainer.setRawData(rawResourceId)
				// Playback begins when the player reports that it is prepared, not at this call.
				videoContainer.prepareAsync(MediaPlayer.OnPreparedListener { it.start() })
				videoContainer.setLooping(true)
				videoContainer.setScalableType(ScalableType.CENTER_CROP)

				callTextSwitchingLooper()
			}
		} catch (e: Exception) {
		}
	}

	private fun callTextSwitchingLooper() {
		// Each run advances one page, waits five seconds and launches a new job that replaces this
		// field. The first advance comes right after launch, before any delay. For example, with 3
		// items a currentItem of 2 gives (2 + 1) % 3 = 0, which wraps to the first page.
		textSwitchingJob = GlobalScope.launch(Dispatchers.Main) {
			// Do not loop if the view reference is now `null`
			var allowLooping = false
			// Ends the chain once the video view can no longer be found in the current layout.
			findViewById<ScalableVideoView>(R.id.videoContainer)?.let { allowLooping = true }
			if (!allowLooping) return@launch

			// Scroll to the next page item and reference the position
			introPager.setCurrentItem((introPager.currentItem + 1) % introPagerAdapter.items.count(), true)

			// Wait before switching to the next page
			delay(5000L)

			callTextSwitchingLooper()
		}
	}
}
