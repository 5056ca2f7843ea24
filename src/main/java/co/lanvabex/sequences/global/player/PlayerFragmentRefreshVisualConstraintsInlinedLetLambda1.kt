package co.lanvabex.sequences.global.player

import co.lanvabex.sequences.global.splitview.SplitViewManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Waits briefly for the layout to settle before fixing the player rotation
internal class PlayerFragmentRefreshVisualConstraintsInlinedLetLambda1(
        private val fragment: PlayerFragment,
        private val expandLevel: SplitViewManager.ExpandLevel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // If the scope is cancelled during this delay, the rotation never runs.
        delay(300)
        // The view can be destroyed during the wait, so rotation is skipped when it is gone.
        if (fragment.view == null) return
        fragment.fixPlayerRotation()
    }
}
