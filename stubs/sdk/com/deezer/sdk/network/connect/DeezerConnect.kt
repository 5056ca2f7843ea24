// Stand-in for the Deezer Android SDK's DeezerConnect (com.deezer.sdk, not served by any registry): session holder and API request runner.
package com.deezer.sdk.network.connect

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.deezer.sdk.network.connect.event.DialogListener
import com.deezer.sdk.network.request.DeezerRequest
import com.deezer.sdk.network.request.event.RequestListener
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

class DeezerConnect(context: Context, val applicationId: String) {
    companion object {
        /** Base of the Deezer API the requests go to. */
        val apiUrl: String = System.getProperty("com.deezer.sdk.apiUrl", "https://api.deezer.com")

        private val requestIds = AtomicLong()
    }

    private val appContext: Context = context.applicationContext ?: context

    var accessToken: String? = null
        internal set
    var accessExpires: Long = 0
        internal set

    val isSessionValid: Boolean
        get() = !accessToken.isNullOrEmpty() && (accessExpires == 0L || accessExpires > System.currentTimeMillis())

    /**
     * Sign-in stand-in: no OAuth dialog is shown; a session with a locally issued token is opened at once
     * and reported to the listener on the main thread, as the SDK's dialog does.
     */
    fun authorize(activity: Activity, permissions: Array<String>, listener: DialogListener) {
        val token = UUID.randomUUID().toString()
        accessToken = token
        accessExpires = 0
        val values = Bundle().apply {
            putString("access_token", token)
            putLong("expires", 0)
            putString("permissions", permissions.joinToString(","))
        }
        Handler(Looper.getMainLooper()).post { listener.onComplete(values) }
    }

    fun logout(context: Context) {
        accessToken = null
        accessExpires = 0
    }

    /** Runs [request] against the Deezer API on a background thread and hands the raw answer to [listener]. */
    fun requestAsync(request: DeezerRequest, listener: RequestListener): Long {
        val requestId = requestIds.incrementAndGet()
        Thread {
            try {
                val query = LinkedHashMap(request.params)
                accessToken?.let { query["access_token"] = it }
                val queryString = query.entries.joinToString("&") {
                    URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
                }
                val url = URL(apiUrl.trimEnd('/') + "/" + request.path.trimStart('/') + (if (queryString.isEmpty()) "" else "?$queryString"))
                val connection = url.openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = request.method
                    connection.connectTimeout = 20000
                    connection.readTimeout = 20000
                    val stream = if (connection.responseCode >= 400) connection.errorStream else connection.inputStream
                    val response = stream?.bufferedReader()?.use { it.readText() }
                        ?: throw IOException("Deezer request ${request.path} failed: HTTP ${connection.responseCode}")
                    listener.onComplete(response, requestId)
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                listener.onException(e, requestId)
            }
        }.start()
        return requestId
    }
}
