// Stand-in for the Deezer Android SDK's model.Playlist (com.deezer.sdk, not served by any registry).
package com.deezer.sdk.model

class Playlist(val id: Long, val title: String, val pictureUrl: String?, val tracks: List<Track>)
