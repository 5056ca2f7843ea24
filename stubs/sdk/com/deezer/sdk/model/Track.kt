// Stand-in for the Deezer Android SDK's model.Track (com.deezer.sdk, not served by any registry).
package com.deezer.sdk.model

class Track(val id: Long, val title: String, val duration: Int, val artist: Artist, val album: Album)
