// Stand-in for the Deezer Android SDK's RequestListener (com.deezer.sdk, not served by any registry): raw answer of DeezerConnect.requestAsync.
package com.deezer.sdk.network.request.event

interface RequestListener {
    fun onComplete(requestResponse: String?, requestId: Any?)
    fun onException(e: Exception?, requestId: Any?)
}
