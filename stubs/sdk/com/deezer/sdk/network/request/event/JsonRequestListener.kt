// Stand-in for the Deezer Android SDK's JsonRequestListener (com.deezer.sdk, not served by any registry): parses the API's JSON into model objects.
package com.deezer.sdk.network.request.event

import com.deezer.sdk.model.Album
import com.deezer.sdk.model.Artist
import com.deezer.sdk.model.Playlist
import com.deezer.sdk.model.Track
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class JsonRequestListener : RequestListener {
    abstract fun onResult(result: Any?, requestId: Any?)
    abstract fun onUnparsedResult(requestResponse: String?, requestId: Any?)

    override fun onComplete(requestResponse: String?, requestId: Any?) {
        val json = try {
            JSONObject(requestResponse ?: "")
        } catch (e: JSONException) {
            onUnparsedResult(requestResponse, requestId)
            return
        }

        json.optJSONObject("error")?.let {
            onException(Exception(it.optString("message", "Deezer error")), requestId)
            return
        }

        val result: Any? = json.optJSONArray("data")?.let { parseList(it) } ?: parseObject(json)
        if (result == null) {
            onUnparsedResult(requestResponse, requestId)
        } else {
            onResult(result, requestId)
        }
    }

    private fun parseList(array: JSONArray): MutableList<Any> {
        val items = mutableListOf<Any>()
        for (i in 0 until array.length()) {
            array.optJSONObject(i)?.let { parseObject(it) }?.let { items.add(it) }
        }
        return items
    }

    private fun parseObject(json: JSONObject): Any? {
        return when (json.optString("type")) {
            "track" -> parseTrack(json)
            "playlist" -> Playlist(
                json.optLong("id"),
                json.optString("title"),
                if (json.isNull("picture")) null else json.optString("picture"),
                json.optJSONObject("tracks")?.optJSONArray("data")?.let { tracks -> parseList(tracks).filterIsInstance<Track>() } ?: emptyList()
            )
            "artist" -> parseArtist(json)
            "album" -> parseAlbum(json)
            else -> null
        }
    }

    private fun parseTrack(json: JSONObject): Track {
        return Track(
            json.optLong("id"),
            json.optString("title"),
            json.optInt("duration"),
            parseArtist(json.optJSONObject("artist") ?: JSONObject()),
            parseAlbum(json.optJSONObject("album") ?: JSONObject())
        )
    }

    private fun parseArtist(json: JSONObject): Artist = Artist(json.optLong("id"), json.optString("name"))

    private fun parseAlbum(json: JSONObject): Album {
        return Album(json.optLong("id"), json.optString("title"), json.optString("cover"), json.optString("cover_big"))
    }
}
