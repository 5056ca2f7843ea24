/*
 * A mutable property reference whose reads and writes all go to the service's overlayView.
 */
package co.lanvabex.sequences.global.player

import android.view.View
import kotlin.reflect.KMutableProperty0

internal class FloatingPlayerServiceInitializeViewsClosure(service: FloatingPlayerService) :
    KMutableProperty0<View> by service::overlayView
