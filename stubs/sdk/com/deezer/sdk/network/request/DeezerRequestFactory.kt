// Stand-in for the Deezer Android SDK's DeezerRequestFactory (com.deezer.sdk, not served by any registry): builds the API requests the app uses.
package com.deezer.sdk.network.request

object DeezerRequestFactory {
    fun requestSearchTracks(query: String, order: SearchResultOrder): DeezerRequest {
        return DeezerRequest("search/track").apply {
            addParam("q", query)
            addParam("order", order.value)
        }
    }

    fun requestPlaylist(playlistId: Long): DeezerRequest = DeezerRequest("playlist/$playlistId")

    fun requestCurrentUserPlaylists(): DeezerRequest = DeezerRequest("user/me/playlists")
}
