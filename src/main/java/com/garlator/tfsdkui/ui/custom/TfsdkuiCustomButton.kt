/*
 * Provides an open, subclassable button that plays a two-step scale wave on two ImageViews while
 * touched, and performs a click only when the finger is released inside it. The XML constructor
 * inflates either the layout named by the layout attribute or the default layout. The code-only
 * constructor uses inflateLayout, and both constructors then build the animations. Subclasses can
 * override inflateLayout and setupAnimations.
 */
package com.garlator.tfsdkui.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import com.garlator.tfsdkui.IdRes
import com.garlator.tfsdkui.LayoutIds
import com.garlator.tfsdkui.StyleableRes

/**
 * Button that shows a two-step wave animation while pressed.
 *
 * @property waveAnimation    First wave animation, created in setupAnimations.
 * @property waveAnimation2    Second wave animation, started after the first one, created in setupAnimations.
 * @property viewCache    Cache of views looked up by id.
 *
 * @Attribute layout            Layout to inflate instead of the default custom button layout.
 **/
open class TfsdkuiCustomButton : LinearLayout,
		Animation.AnimationListener {

	private var viewCache: HashMap<Int, View?>? = null

	protected lateinit var waveAnimation: ScaleAnimation
	protected lateinit var waveAnimation2: ScaleAnimation

	constructor(context: Context) : super(context) {
		init()
	}

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		loadAttributes(attrs)
	}

	private fun loadAttributes(attrs: AttributeSet?) {
		val styledAttributes = context.theme.obtainStyledAttributes(attrs, StyleableRes.TfsdkuiCustomButton, 0, 0)

		// -1 marks the attribute as absent; a supplied layout skips inflateLayout, so an
		// overridden inflateLayout is not used on this path.
		val layout = styledAttributes.getResourceId(StyleableRes.TfsdkuiCustomButton_layout, -1)
		if (layout != -1) {
			// Any layout used must contain ImageViews with the ids wave and wave2, because touch
			// handling unwraps their lookups with !!.
			View.inflate(context, layout, this)
		} else {
			inflateLayout()
		}

		setupAnimations()
	}

	private fun startWaves() {
		(findCachedViewById(IdRes.wave) as ImageView?)!!.startAnimation(waveAnimation)
		(findCachedViewById(IdRes.wave2) as ImageView?)!!.startAnimation(waveAnimation2)
	}

	private fun init() {
		inflateLayout()
		setupAnimations()
	}

	private fun hideWaves() {
		// Leaves the waves shown while the view is still pressed.
		if (isPressed)
			return

		(findCachedViewById(IdRes.wave) as ImageView?)!!.visibility = View.INVISIBLE
		(findCachedViewById(IdRes.wave2) as ImageView?)!!.visibility = View.INVISIBLE
	}

	private fun setWavesVisibility(state: Boolean) {
		(findCachedViewById(IdRes.wave) as ImageView?)!!.visibility =
			if (state) View.VISIBLE else View.INVISIBLE
		(findCachedViewById(IdRes.wave2) as ImageView?)!!.visibility =
			if (state) View.VISIBLE else View.INVISIBLE
	}

	/**
	 * Called from the constructors, so an override runs before the subclass's own property
	 * initializers have run.
	 */
	protected open fun setupAnimations() {
		waveAnimation = ScaleAnimation(0.8f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
		waveAnimation.duration = 50

		waveAnimation2 = ScaleAnimation(0.8f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
		waveAnimation2.duration = 50
		// Begins after the first wave's 50 ms, so the sequence ends 100 ms after the press.
		waveAnimation2.startOffset = 50

		// Only the second animation's end triggers hideWaves.
		waveAnimation2.setAnimationListener(this)
	}

	override fun onAnimationRepeat(animation: Animation) {

	}

	override fun onAnimationEnd(animation: Animation) {
		hideWaves()
	}

	override fun onAnimationStart(animation: Animation) {

	}

	override fun onTouchEvent(event: MotionEvent): Boolean {
		when (event.action) {
			MotionEvent.ACTION_DOWN -> {
				isPressed = true
				setWavesVisibility(true)
				startWaves()
				return true
			}
			MotionEvent.ACTION_CANCEL -> {
				isPressed = false
				hideWaves()
				return true
			}
			MotionEvent.ACTION_UP -> {
				isPressed = false
				hideWaves()

				// The bounds are strict: a release exactly on the left or top edge (x or y = 0)
				// does not click.
				if (event.x > 0f && event.x < width && event.y > 0f && event.y < height) {
					if (hasOnClickListeners()) {
						performClick()
					}
				}
				return true
			}
		}
		// Moves and other actions return false.
		return false
	}

	protected open fun inflateLayout() {
		View.inflate(context, LayoutIds.tfsdkui_layout_custom_button, this)
	}

	fun findCachedViewById(id : Int): View? {
		if (viewCache == null){
			viewCache = HashMap<Int, View?>()
		}

		// A cached null counts as a miss, so an id that was not found is looked up again on each
		// call.
		var view = viewCache!![id]
		if (view == null) {
			view = findViewById<View?>(id)
			viewCache!![id] = view
		}

		return view
	}

	companion object

}
