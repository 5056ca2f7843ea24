// Stand-in for the Deezer Android SDK's OnBufferErrorListener (com.deezer.sdk, not served by any registry).
package com.deezer.sdk.player.event

interface OnBufferErrorListener {
    fun onBufferError(exception: Exception, percent: Double)
}
