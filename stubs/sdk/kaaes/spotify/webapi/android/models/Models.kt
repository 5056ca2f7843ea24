// Stand-in for kaaes spotify-web-api-android's models (not served by any registry): the Web API JSON objects the app reads (Gson-mapped).
package kaaes.spotify.webapi.android.models

class Image {
    var url: String = ""
}

class ArtistSimple {
    var id: String = ""
    var name: String = ""
}

class AlbumSimple {
    var id: String = ""
    var name: String = ""
    var images: List<Image> = emptyList()
}

class Track {
    var id: String = ""
    var name: String = ""
    var uri: String = ""
    var duration_ms: Long = 0
    var artists: List<ArtistSimple> = emptyList()
    var album: AlbumSimple = AlbumSimple()
}

class Pager<T> {
    var items: List<T> = emptyList()
    var offset: Int = 0
    var total: Int = 0
}

class TracksPager {
    var tracks: Pager<Track> = Pager()
}

class Recommendations {
    var tracks: List<Track> = emptyList()
}

class UserPublic {
    var id: String = ""
}

class PlaylistTracksInformation {
    var total: Int = 0
}

class PlaylistSimple {
    var id: String = ""
    var name: String = ""
    var images: List<Image> = emptyList()
    var owner: UserPublic = UserPublic()
    var tracks: PlaylistTracksInformation = PlaylistTracksInformation()
}

class PlaylistTrack {
    var track: Track? = null
}
