/*
 * Callback for an Intent-based result that ignores both the result code and the data.
 */
package co.lanvabex.sequences.feed

import android.content.Intent

object FeedFragmentDelegateHandlerItemShareClickedClosure1x3x1x1x1x1 : (Int, Intent?)->Unit {
    override fun invoke(resultCode: Int, data: Intent?) {
    }
}
