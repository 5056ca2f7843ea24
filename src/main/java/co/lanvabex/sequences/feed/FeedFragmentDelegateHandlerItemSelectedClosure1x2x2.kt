/*
 * Accepts an optional panel music value and ignores it, so calling it has no effect.
 */
package co.lanvabex.sequences.feed

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.PanelContentMusic

object FeedFragmentDelegateHandlerItemSelectedClosure1x2x2 : (Optional<PanelContentMusic>)->Unit {

    override fun invoke(it: Optional<PanelContentMusic>) {
    }
}
