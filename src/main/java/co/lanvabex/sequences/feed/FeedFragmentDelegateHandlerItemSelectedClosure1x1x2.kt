/*
 * Accepts an optional panel ad value and ignores it, so calling it has no effect.
 */
package co.lanvabex.sequences.feed

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.PanelContentAd

object FeedFragmentDelegateHandlerItemSelectedClosure1x1x2 : (Optional<PanelContentAd>)->Unit {

    override fun invoke(it: Optional<PanelContentAd>) {
    }
}
