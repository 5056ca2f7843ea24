/*
 * Models an alert from the server: a custom Gson deserializer reads the JSON, converts
 * epoch-second timestamps to Date, then re-parses the untyped data payload into Playlist, User or
 * FeedPost according to the alert's type string. AlertType maps those wire strings to constants
 * and supplies localized label strings for display. The deserializer must be registered for Alert
 * on the caller's Gson so that FeedPost payloads can use that Gson's adapters through the context.
 */
package co.lanvabex.models

import android.content.Context
import co.lanvabex.R
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.Date
import java.util.Random

data class Alert (
    val id: String,
    val type: String,
    val dataId: String,
    val userId: String,
    val targetUserId: String,
    val timestamp: Date,
    var timestampPreviewed: Date? = null,
    var user: User? = null,
    var data: Any? = null,

    var generatedUUID: Long = Random().nextLong()
) {

    companion object {
        /**
         * A separate Gson is built inside rather than calling context.deserialize for Alert, which
         * would route back into this same deserializer.
         */
        val deserializer = object : JsonDeserializer<Alert> {

            override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Alert {
                // Rebuilt on every call, and the Date adapter reads whole seconds, so 1500 becomes
                // Date(1500000) milliseconds.
                val gson = GsonBuilder()
                    .serializeNulls()
                    .serializeSpecialFloatingPointValues()
                    .registerTypeAdapter(Date::class.java, object: JsonDeserializer<Date> {
                        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Date {
                            return Date(json.asLong*1000)
                        }
                    })
                    .create()

                // Alert has no no-arg constructor, so Gson skips Kotlin defaults and the field
                // initialisers. Fields missing from the JSON keep JVM defaults, which would leave
                // generatedUUID at 0 without the next step.
                val alert = gson.fromJson<Alert>(json, typeOfT)
                alert.generatedUUID = Random().nextLong()
                // convert data field to correct class/object types
                alert.data?.let {
                    // set data object
                    val type = AlertType.from(alert.type)
                    when (type) {
                        AlertType.PLAYLIST_SOCIAL_JOIN, AlertType.PLAYLIST_FOLLOW -> {
                            // Round-trips through a JSON tree to turn the generic structure back
                            // into JSON and bind it to the concrete class.
                            alert.data = gson.fromJson(gson.toJsonTree(it), Playlist::class.java)
                        }
                        AlertType.FAN_FOLLOW, AlertType.FRIEND_JOIN -> {
                            alert.data = gson.fromJson(gson.toJsonTree(it), User::class.java)
                        }
                        AlertType.POST_LIKE, AlertType.POST_COMMENT -> {
                            // Unlike the other payloads, FeedPost goes through the caller's
                            // context, so adapters registered on the outer Gson apply to it.
                            alert.data = context.deserialize<FeedPost>(gson.toJsonTree(it), FeedPost::class.java)
                        }
                        else -> {}
                    }
                }
                return alert
            }
        }
    }

    enum class AlertType(val typeName: String) {
        NONE("none"),

        POST_LIKE("postLike"),
        POST_COMMENT("postComment"),

        FAN_FOLLOW("fanFollow"),

        PLAYLIST_SOCIAL_JOIN("playlistSocialJoin"),
        PLAYLIST_FOLLOW("playlistFollow"),

        FRIEND_JOIN("friendJoin");

        companion object {
            /**
             * Linear scan with exact, case-sensitive matching. Both an unknown value and "none"
             * yield NONE.
             */
            fun from(findValue: String): AlertType {
                for (type in values()) {
                    if (type.typeName == findValue) {
                        return type
                    }
                }
                return NONE
            }
        }

        /**
         * Checks whether this constant is among the arguments; with no arguments it returns false.
         */
        fun isAny(vararg types: AlertType): Boolean {
            for (type in types) {
                if (type == this) {
                    return true
                }
            }
            return false
        }

        /**
         * NONE falls through to a literal dash.
         */
        fun getTypeMeta(context: Context): String {
            return when (this) {
                AlertType.POST_LIKE -> context.getString(R.string.alerts_meta_post_like)
                POST_COMMENT -> context.getString(R.string.alerts_meta_post_comment)
                FAN_FOLLOW -> context.getString(R.string.alerts_meta_user_follow)
                PLAYLIST_SOCIAL_JOIN -> context.getString(R.string.alerts_meta_playlist_social_join)
                PLAYLIST_FOLLOW -> context.getString(R.string.alerts_meta_playlist_follow)
                FRIEND_JOIN -> context.getString(R.string.alerts_meta_friend_join)
                else -> "-"
            }
        }

        /**
         * Returns null for non-post alerts and for post types that have no label here.
         */
        fun getPostTypeName(context: Context, postType: FeedPostDataType): String? {
            return when (this) {
                POST_LIKE, POST_COMMENT -> {
                    when (postType) {
                        FeedPostDataType.PLAYLIST, FeedPostDataType.ARTIST_PLAYLIST, FeedPostDataType.USER_PLAYLIST -> context.getString(R.string.alerts_post_meta_playlist)
                        FeedPostDataType.RECENTLY_PLAYED_TRACK -> context.getString(R.string.alerts_post_meta_played_track)
                        FeedPostDataType.TRACK_LIKE -> context.getString(R.string.alerts_post_meta_track_like)
                        FeedPostDataType.EMOTION_TAG -> context.getString(R.string.alerts_post_meta_emotion_tag)
                        FeedPostDataType.LIVE_USER, FeedPostDataType.LIVE_USER_HISTORY -> context.getString(R.string.alerts_post_meta_live_user)
                        else -> null
                    }
                }
                else -> null
            }
        }
    }

    /**
     * Renames the getter on the JVM because getGeneratedData() would otherwise clash with the
     * generic function of the same erased signature.
     */
    @get:JvmName("generatedDataValue")
    val generatedData: Any? get() = data

    /**
     * T is erased, so the as? cannot test against it. Non-null data comes back as is, and a wrong
     * T fails only where the caller uses the value.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getGeneratedData(): T? {
        return data as? T
    }

}
