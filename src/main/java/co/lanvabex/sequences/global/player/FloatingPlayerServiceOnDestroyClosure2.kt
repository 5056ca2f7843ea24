/*
 * A mutable property reference whose reads and writes all go to the service's windowManager.
 */
package co.lanvabex.sequences.global.player

import android.view.WindowManager
import kotlin.reflect.KMutableProperty0

internal class FloatingPlayerServiceOnDestroyClosure2(service: FloatingPlayerService) :
    KMutableProperty0<WindowManager> by service::windowManager
