/*
 * Writes Android log entries at debug, error and verbose level, tagged with the owner's simple
 * class name. The extension forms pass their receiver as owner. @JvmName is needed because each
 * extension and its plain function would otherwise share one JVM signature.
 */
package co.lanvabex.global.extensions

import android.util.Log

fun showDLog(owner: Any, message: String) {
    Log.d(owner.javaClass.simpleName, message)
}

fun showELog(owner: Any, message: String) {
    Log.e(owner.javaClass.simpleName, message)
}

fun showVLog(owner: Any, message: String) {
    Log.v(owner.javaClass.simpleName, message)
}

@JvmName("showDLogOf")
fun Any.showDLog(message: String) = showDLog(this, message)

@JvmName("showELogOf")
fun Any.showELog(message: String) = showELog(this, message)

@JvmName("showVLogOf")
fun Any.showVLog(message: String) = showVLog(this, message)
