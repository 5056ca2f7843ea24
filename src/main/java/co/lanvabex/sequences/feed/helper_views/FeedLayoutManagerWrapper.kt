/*
 * A vertical-or-horizontal LinearLayoutManager for the feed that changes one thing: it turns off
 * predictive item animations.
 */
package co.lanvabex.sequences.feed.helper_views

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager

class FeedLayoutManagerWrapper : LinearLayoutManager {
    constructor (context: Context) : super(context)
    constructor (context: Context, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout)
    constructor (context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Returning false makes RecyclerView skip the pre-layout pass used to predict where items move
     * during change animations.
     */
    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }
}
