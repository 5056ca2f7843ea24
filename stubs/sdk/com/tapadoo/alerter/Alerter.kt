// Stand-in for com.tapadoo.android:alerter (not served): an in-app banner (title, text, background colour, swipe to
// dismiss, click) shown as a real view at the top of the activity's decor view; one banner at a time.
package com.tapadoo.alerter

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Typeface
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import java.lang.ref.WeakReference

class Alerter private constructor(private val activity: Activity) {

    private var title: CharSequence? = null
    private var text: CharSequence? = null
    private var titleTypeface: Typeface? = null
    private var textTypeface: Typeface? = null
    private var backgroundColorRes: Int = 0
    private var swipeToDismiss = false
    private var clickListener: View.OnClickListener? = null
    private var duration = DEFAULT_DURATION

    companion object {
        const val DEFAULT_DURATION = 3000L

        private var current: WeakReference<View>? = null

        @JvmStatic
        fun create(activity: Activity): Alerter {
            hide()
            return Alerter(activity)
        }

        @JvmStatic
        fun isShowing(): Boolean = current?.get()?.parent != null

        @JvmStatic
        fun hide() {
            current?.get()?.let { view -> (view.parent as? ViewGroup)?.removeView(view) }
            current = null
        }
    }

    fun setTitle(title: CharSequence?): Alerter = apply { this.title = title }

    fun setTitleTypeface(typeface: Typeface): Alerter = apply { this.titleTypeface = typeface }

    fun setText(text: CharSequence?): Alerter = apply { this.text = text }

    fun setTextTypeface(typeface: Typeface): Alerter = apply { this.textTypeface = typeface }

    fun setBackgroundColorRes(colorRes: Int): Alerter = apply { this.backgroundColorRes = colorRes }

    fun setDuration(milliseconds: Long): Alerter = apply { this.duration = milliseconds }

    fun enableSwipeToDismiss(): Alerter = apply { this.swipeToDismiss = true }

    fun setOnClickListener(listener: View.OnClickListener): Alerter = apply { this.clickListener = listener }

    /** Adds the banner to the top of the activity's decor view; it removes itself after the duration. */
    @SuppressLint("ClickableViewAccessibility")
    fun show(): View? {
        if (activity.isFinishing) return null
        val decor = activity.window?.decorView as? ViewGroup ?: return null

        val banner = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding * 2, padding, padding)
            // With no colour set, the banner gets no background here, where the library falls back
            // to a default colour of its own.
            if (backgroundColorRes != 0) setBackgroundColor(ContextCompat.getColor(activity, backgroundColorRes))
            isClickable = true
        }
        title?.let { value ->
            banner.addView(TextView(activity).apply {
                text = value
                titleTypeface?.let { typeface = it }
            })
        }
        text?.let { value ->
            banner.addView(TextView(activity).apply {
                text = value
                textTypeface?.let { typeface = it }
            })
        }
        banner.setOnClickListener { view ->
            clickListener?.onClick(view)
            hide()
        }
        if (swipeToDismiss) {
            var downX = 0f
            banner.setOnTouchListener { view, event ->
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> downX = event.rawX
                    MotionEvent.ACTION_MOVE -> view.translationX = event.rawX - downX
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        if (Math.abs(view.translationX) > view.width / 3) {
                            hide()
                            return@setOnTouchListener true
                        }
                        view.translationX = 0f
                    }
                }
                false
            }
        }

        // The banner is added and later removed at once, with no slide-in or slide-out animation,
        // unlike the library, which animates it in and out.
        decor.addView(banner, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.TOP
        ))
        current = WeakReference(banner)
        banner.postDelayed({
            if (current?.get() === banner) hide()
        }, duration)
        return banner
    }
}
