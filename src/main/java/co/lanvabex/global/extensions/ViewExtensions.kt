/*
 * Extension functions on View that read its screen position, render it into a white-backed bitmap,
 * and return its visible rectangle in local or screen coordinates.
 */
package co.lanvabex.global.extensions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.view.View

fun View.absX(): Int {
    val location = IntArray(2)
    getLocationOnScreen(location)
    return location[0]
}

fun View.absY(): Int {
    val location = IntArray(2)
    getLocationOnScreen(location)
    return location[1]
}

/**
 * The bitmap takes the view's current size, so it must be laid out with nonzero width and height
 * first.
 */
fun View.createBitmap(): Bitmap {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val bgDrawable = background
    // The background is drawn first, or white if absent, so transparent areas come out opaque.
    if (bgDrawable != null)
        bgDrawable.draw(canvas)
    else
        canvas.drawColor(Color.WHITE)
    draw(canvas)
    return bitmap
}

fun View.rectInParent(): Rect {
    val rect = Rect()
    getLocalVisibleRect(rect)
    return rect
}

fun View.rectInScreen(): Rect {
    val rect = Rect()
    getGlobalVisibleRect(rect)
    return rect
}
