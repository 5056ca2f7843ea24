/*
 * Holds a chart's identifiers and display data, plus an optional playlist.
 */
package co.lanvabex.models

/**
 * Every field has a default, so Chart() is valid; only playlist is reassignable.
 */
data class Chart (
    val id: String = "",
    val providerId: Int = -1,
    val playlistId: String = "",
    val name: String = "",
    val coverUrl: String = "",
    var playlist: Playlist? = null
)
