/*
 * Lets the user drag the floating player window and, while the service's isInBackgroundActivity
 * flag is set, treats a near-stationary touch as a tap that opens MainActivity. ACTION_DOWN saves
 * the window position and the raw touch point. ACTION_MOVE moves the window by the finger's offset
 * from those saved values. ACTION_UP checks for a tap and pushes the layout to the window manager
 * once more. The three branches share the saved fields, so MOVE and UP only give sensible results
 * after a DOWN.
 */
package co.lanvabex.sequences.global.player

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import co.lanvabex.sequences.main.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.math.abs

class FloatingPlayerServiceInitializeDraggingClosure (private val service: FloatingPlayerService, private val windowParams: WindowManager.LayoutParams) :
    View.OnTouchListener {
    /**
     * This is the same object as windowParams, so changing x and y here changes the caller's
     * params as well.
     */
    private var layoutParams = windowParams
    private var initialX = 0
    private var initialY = 0
    private var initialTouchX = 0F
    private var initialTouchY = 0F

    override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
        // A null event becomes "", which matches no branch, so it returns false.
        when (motionEvent?.action ?: "") {
            MotionEvent.ACTION_DOWN -> {
                initialX = layoutParams.x
                initialY = layoutParams.y
                initialTouchX = motionEvent?.rawX ?: 0F
                initialTouchY = motionEvent?.rawY ?: 0F
            }

            MotionEvent.ACTION_UP -> {
                if (service.isInBackgroundActivity) {
                    // For example, a release 3px right and 2px down of the start is a tap, but 6px
                    // on either axis is not.
                    val distanceDraggedX = (motionEvent?.rawX ?: 0F) - initialTouchX
                    val distanceDraggedY = (motionEvent?.rawY ?: 0F) - initialTouchY
                    // A release close to where the touch started counts as a tap and opens the app
                    if (abs(distanceDraggedX) < 5 && abs(distanceDraggedY) < 5) {
                        GlobalScope.launch(Dispatchers.Main) {
                            val intent = Intent(service.applicationContext, MainActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            service.startActivity(intent)
                        }
                    }
                }
                service.windowManager.updateViewLayout(service.overlayView, layoutParams)
            }

            MotionEvent.ACTION_MOVE -> {
                // The offset is negated, so moving the finger 30px right lowers x by 30.
                val distanceDraggedX = -Math.round((motionEvent?.rawX ?: 0F) - initialTouchX)
                val distanceDraggedY = -Math.round((motionEvent?.rawY ?: 0F) - initialTouchY)
                layoutParams.x = initialX + distanceDraggedX
                layoutParams.y = initialY + distanceDraggedY
                service.windowManager.updateViewLayout(service.overlayView, layoutParams)
            }

            else -> return false
        }

        // Returning true consumes DOWN, MOVE and UP, so this listener keeps getting the rest of
        // the gesture.
        return true
    }
}
