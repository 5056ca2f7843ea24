/*
 * Maps share-type key strings to constants, and from() gives NONE for any key that no other
 * constant matches.
 */
package co.lanvabex.models

enum class DataShareType(val keyName: String) {
    NONE(""),

    TRACK("track"),
    POST("post"),
    PLAYLIST("playlist"),
    PLAYLIST_INVITE("playlistInvite"),
    LIVE_SESSION("liveSessionInvite"),
    USER("user")
    ;

    companion object {

        fun from(findValue: String): DataShareType = values().find { it.keyName == findValue } ?: NONE
    }

    fun isAny(vararg types: DataShareType): Boolean {
        return types.contains(this)
    }
}
