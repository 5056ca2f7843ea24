/*
 * Draws a pressable button whose label, label color and fill color come from XML attributes or
 * defaults, and plays a short two-step scale "wave" on two ImageViews while it is touched. Both
 * constructors inflate the layout, tint the label background and both wave drawables with one
 * color, and then build the animations. Touch events show and start the waves, and the second
 * animation's end callback hides them unless the view is still pressed. Child views are fetched
 * through a per-instance cache keyed by view id.
 */
package com.garlator.tfsdkui.ui.custom

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.garlator.tfsdkui.ColorRes
import com.garlator.tfsdkui.IdRes
import com.garlator.tfsdkui.LayoutIds
import com.garlator.tfsdkui.StyleableRes

class TFCustomButton : LinearLayout,
    Animation.AnimationListener {

    /**
     * Created on the first lookup; maps view id to view, including null results, which are looked
     * up again on the next call.
     */
    private var viewCache: HashMap<Int, View?>? = null

    private var buttonText = "Button"
    private  var buttonColor =  Color.RED
    private  var textColor =  Color.WHITE

    lateinit protected var waveAnimation: ScaleAnimation
    lateinit protected var waveAnimation2: ScaleAnimation

    constructor(context: Context) : super(context) {
        init()
    }

    /**
     * Only this XML path reads styled attributes; the code-only constructor keeps the field
     * defaults.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        loadAttributes(attrs)
    }

    private fun loadAttributes(attrs: AttributeSet?) {
        val styledAttributes = context.theme.obtainStyledAttributes(attrs, StyleableRes.TFCustomButton, 0, 0)

        // A missing tftext keeps the default label, while a missing tfcolor falls back to the
        // library's red color resource rather than the field's Color.RED.
        buttonText = styledAttributes.getString(StyleableRes.TFCustomButton_tftext)?:buttonText
        buttonColor = styledAttributes.getColor(StyleableRes.TFCustomButton_tfcolor, ContextCompat.getColor(context, ColorRes.tfsdkui_red))
        textColor = styledAttributes.getColor(StyleableRes.TFCustomButton_tftextcolor, textColor)

        // Attributes must be read before inflating, because inflateLayout applies the text and
        // color fields.
        inflateLayout()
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
        // Keeps the waves shown while the finger is still down, for example when the second
        // animation ends during a long press.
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

    protected fun setupAnimations() {
        // Grows from 80% of the width and 50% of the height to full size, around the view's
        // center.
        waveAnimation = ScaleAnimation(0.8f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        waveAnimation.duration = 50

        waveAnimation2 = ScaleAnimation(0.8f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        waveAnimation2.duration = 50
        // The second wave waits for the first wave's 50 ms, so it runs from 50 ms to 100 ms after
        // the press.
        waveAnimation2.startOffset = 50

        // Only the second animation reports events, so onAnimationEnd fires once per press, after
        // both waves have run.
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
            // The waves are made visible before they start, because the previous release left them
            // invisible.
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

                // Clicks only if the release is strictly inside the bounds; for a view 200 px
                // wide, x = 0 or x = 200 does not click.
                if (event.x > 0f && event.x < width && event.y > 0f && event.y < height) {
                    if (hasOnClickListeners()) {
                        performClick()
                    }
                }
                return true
            }
        }
        // Other actions, such as ACTION_MOVE, are reported as not handled.
        return false
    }

    // Recolors the given child (a GradientDrawable) of a StateListDrawable
    private fun applyWaveColor(drawable: StateListDrawable, colorValue: Int, childNumber: Int = 0){
        // mutate keeps the color change from reaching other views that share the same drawable
        // resource; the child at childNumber must be a GradientDrawable, or the cast throws.
        val listDrawables = (drawable.mutate().constantState as DrawableContainer.DrawableContainerState).children
        val childDrawable = listDrawables[childNumber]
        (childDrawable as GradientDrawable).setColor(colorValue)
    }

    protected fun inflateLayout() {
        View.inflate(context, LayoutIds.tfsdkui_layout_btn_tf_custom, this)
        (findCachedViewById(IdRes.tvBtn) as AppCompatTextView).setTextColor(textColor)
        (findCachedViewById(IdRes.tvBtn) as AppCompatTextView).text = buttonText

        // The label background and both wave images must be StateListDrawables whose first child
        // is a GradientDrawable.
        applyWaveColor((findCachedViewById(IdRes.tvBtn) as AppCompatTextView).background as StateListDrawable, buttonColor)
        applyWaveColor((findCachedViewById(IdRes.wave) as ImageView).drawable as StateListDrawable, buttonColor)
        applyWaveColor((findCachedViewById(IdRes.wave2) as ImageView).drawable as StateListDrawable, buttonColor)
    }

    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }

        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View?>(id)
            viewCache!![id] = view
        }

        return view
    }

    companion object

}
