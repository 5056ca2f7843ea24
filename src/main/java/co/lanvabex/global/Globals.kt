package co.lanvabex.global

/** Links and styles the app shares or opens. */
object Globals {
    /** A shared item's link; the host is the share id (read back by MainActivity.onNewIntent). */
    const val shareItemUrlFormat = "lanvabex://%s"
    const val urlShareApp = "https://play.google.com/store/apps/details?id=co.lanvabex"
    const val mapboxStyle = "mapbox://styles/mapbox/dark-v10"

    fun getInstagramPageUrlFormat(): String = "https://www.instagram.com/%s"
}
