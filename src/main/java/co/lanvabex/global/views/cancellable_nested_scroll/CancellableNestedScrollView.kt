package co.lanvabex.global.views.cancellable_nested_scroll

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

/**
 * A NestedScrollView whose scrolling by touch can be switched off,
 * e.g. while a child (a map) is being dragged
 */
class CancellableNestedScrollView : NestedScrollView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var isScrollingEnabled = true

    /**
     * Enables or disables scrolling by touch
     */
    fun setScrollingEnabled(enabled: Boolean) {
        isScrollingEnabled = enabled
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // while disabled the touches go to the children
        return isScrollingEnabled && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return isScrollingEnabled && super.onTouchEvent(ev)
    }

    // The scroll views inside this one, while they are attached (see onScrollChanged), and the one this one is in
    private val innerScrollViews = mutableSetOf<CancellableNestedScrollView>()
    private var outerScrollView: CancellableNestedScrollView? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        outerScrollView = generateSequence(parent) { it.parent }.filterIsInstance<CancellableNestedScrollView>().firstOrNull()
        outerScrollView?.innerScrollViews?.add(this)
    }

    override fun onDetachedFromWindow() {
        outerScrollView?.innerScrollViews?.remove(this)
        outerScrollView = null
        super.onDetachedFromWindow()
    }

    /**
     * A scroll view held at its full height inside this one (a page of the profile's WrapHeightViewPager) can't
     * scroll itself: it moves with this one, so its listener hears this scroll
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        innerScrollViews.filter { !it.canScrollVertically(1) && !it.canScrollVertically(-1) }.forEach { it.onScrollChanged(l, t, oldl, oldt) }
    }
}
