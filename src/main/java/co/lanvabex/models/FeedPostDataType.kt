/*
 * Names each kind of feed post with a string key and an integer view type, and looks entries up by
 * either value, returning EMPTY when nothing matches.
 */
package co.lanvabex.models

enum class FeedPostDataType(val keyName: String, val viewType: Int) {
    DUMMY("dummy", -3),
    EMPTY("empty", -2),
    LOADING_DATA("loading_data", -1),
    STORIES("stories", 0),
    PANEL_CONTENT_MUSIC("panelContentMusic", 1),
    PANEL_CONTENT_AD("panelContentAd", 2),
    PANEL_CONTENT_AD_TYPE_CLEAR("panelContentAd_typeClear", 102),
    PLAYLIST("playlist", 3),
    ARTIST_PLAYLIST("artistPlaylist", 4),
    USER_PLAYLIST("userPlaylist", 5),
    LIVE_USER("liveUser", 6),
    LIVE_USER_HISTORY("liveUserHistory", 7),
    CHART("chart", 8),
    EMOTION_TAG("emotionTag", 9),
    AROUND_ME("aroundMe", 10),
    AROUND_ME_LOCATION_PERMISSION("aroundMe_locationPermission", 110),
    FEEL_LIKE("feelLike", 11),
    DISCOVER_USERS("discoverUsers", 12),
    TOP_TRACKS("topTracks", 13),
    OFFLINE_MUSIC("offlineMusic", 14),
    RECENTLY_PLAYED_TRACK("recentlyPlayedTrack",15),
    RECENTLY_PLAYED_PLAYLIST("recentlyPlayedPlaylist",16),
    JUST_4_ME("just4Me",17),
    TRACK_LIKE("trackLike",18),
    /**
     * Shares the key "chart" with CHART, so from("chart") yields CHART, the first match in
     * declaration order; this entry is found only through view type 19.
     */
    CHART_WITH_COVER("chart", 19);

    fun isAny(vararg types: FeedPostDataType): Boolean {
        return types.any { it == this }
    }

    companion object {
        fun from(findValue: String): FeedPostDataType =
            values().firstOrNull { it.keyName == findValue } ?: EMPTY

        /**
         * For example, 102 yields PANEL_CONTENT_AD_TYPE_CLEAR and an unmatched number such as 50
         * yields EMPTY.
         */
        fun fromViewType(viewType: Int): FeedPostDataType =
            values().firstOrNull { it.viewType == viewType } ?: EMPTY
    }
}
