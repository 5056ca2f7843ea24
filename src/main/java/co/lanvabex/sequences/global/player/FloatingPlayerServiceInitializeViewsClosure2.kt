/*
 * Waits five seconds, then makes the service's open-app button visible. The view change is
 * launched on the main dispatcher because views may only be touched on the UI thread.
 */
package co.lanvabex.sequences.global.player

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Shows the open-app button after a delay
internal class FloatingPlayerServiceInitializeViewsClosure2(private val service: FloatingPlayerService) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(5000L)
        // delay is cancellable, so if the scope is cancelled within the five seconds, the button
        // is never shown.
        scope.launch(Dispatchers.Main) {
            service.buttonOpenApp.visibility = View.VISIBLE
        }
    }
}
