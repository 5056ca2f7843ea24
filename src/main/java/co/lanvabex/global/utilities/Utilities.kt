/*
 * Small helpers for the keyboard, external links, vibration and the navigation bar height, each
 * working through the Context it is given. It also holds one crossfade factory shared by image
 * loads.
 */
package co.lanvabex.global.utilities

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.inputmethod.InputMethodManager
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory

object Utilities {
    val glideCrossfadeBuilder: DrawableCrossFadeFactory = DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()

    fun hideKeyboard(context: Context) {
        var current: Context? = context
        // Unwraps ContextWrappers until an Activity is found, because only an activity has a
        // focused view and window token. For an application context the loop ends without an
        // activity, and the method returns without hiding anything.
        while (current is ContextWrapper && current !is Activity) current = current.baseContext
        // If nothing has focus, the decor view's window token is used instead.
        val view = (current as? Activity)?.let { it.currentFocus ?: it.window?.decorView } ?: return
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showKeyboard(context: Context) {
        // toggleSoftInput toggles rather than shows, so calling this while the keyboard is open
        // can close it.
        @Suppress("DEPRECATION")
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    fun openExternalUrl(url: String, context: Context) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun tapVibrate(context: Context) = vibrate(context, 20L)

    fun notifVibrate(context: Context) = vibrate(context, 300L)

    fun getNavigationBarHeight(context: Context): Int {
        // getIdentifier returns 0 when the platform has no such dimen, and the height is then 0.
        val resourceId = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
    }

    private fun vibrate(context: Context, milliseconds: Long) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        // VibrationEffect exists from API 26. Older devices use the deprecated overload that takes
        // a duration, e.g. 20 ms for a tap and 300 ms for a notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(milliseconds)
        }
    }
}
