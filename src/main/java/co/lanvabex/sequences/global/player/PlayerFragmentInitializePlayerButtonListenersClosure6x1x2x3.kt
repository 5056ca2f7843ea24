/*
 * Callback that takes an optional track and ignores it, so invoking it has no effect.
 */
package co.lanvabex.sequences.global.player

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.Track

internal object PlayerFragmentInitializePlayerButtonListenersClosure6x1x2x3 : (Optional<Track>) -> Unit {
    override fun invoke(it: Optional<Track>) {}
}
