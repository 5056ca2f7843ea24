// Stand-in for the Deezer Android SDK's DeezerRequest (com.deezer.sdk, not served by any registry): an API path with its query parameters.
package com.deezer.sdk.network.request

class DeezerRequest(val path: String, val method: String = "GET") {
    val params: MutableMap<String, String> = LinkedHashMap()

    fun addParam(key: String, value: String) {
        params[key] = value
    }
}
