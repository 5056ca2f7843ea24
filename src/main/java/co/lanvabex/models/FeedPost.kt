/*
 * Models one feed entry and turns its JSON into a typed object. The companion deserializer first
 * parses the post with a Gson that reads epoch-second dates, leaving data as the generic maps or
 * lists Gson builds for an untyped field. It then converts data into a concrete model chosen by
 * the post's type string. Equality and hashing depend on id alone, so generatedUUID is what tells
 * apart posts with the same id.
 */
package co.lanvabex.models

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import java.util.Date
import java.util.Random

data class FeedPost(
    val id: String? = null,
    var type: String,
    val timestamp: Date? = null,
    val timestampCreated: Date? = null,
    var countComments: Long = 0,
    var countLikes: Long = 0,
    var countShares: Long = 0,
    val userId: String? = null,
    val user: User? = null,
    val dataId: String? = null,
    var data: Any? = null,
    var variation: String? = null,
    var isLiked: Boolean = false,
    var generatedUUID: Long = Random().nextLong()
) {
    /**
     * Only id is compared, so two posts with null ids count as equal whatever their other fields
     * hold.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }

        if (other == null) {
            return false
        }

        val feedPost = other as FeedPost
        return feedPost.id == id
    }

    /**
     * Matches equals: a null id hashes to 0, the same value for every post without an id.
     */
    override fun hashCode(): Int {
        return id?.hashCode() ?: 0
    }

    /**
     * The JVM name is renamed because the default getter would have the same erased signature as
     * getGeneratedData() below.
     */
    @get:JvmName("generatedDataValue")
    val generatedData: Any? get() = data

    /**
     * The caller's T picks the type that data is read as.
     */
    fun <T> getGeneratedData(): T? {
        return data as? T
    }

    companion object {
        /**
         * Each read of this property builds a new deserializer, and each post it handles builds
         * its own Gson.
         */
        val deserializer: JsonDeserializer<FeedPost>
            get() = JsonDeserializer<FeedPost> { json, typeOfT, context ->
                val builder = GsonBuilder()
                    .registerTypeAdapter(
                        Date::class.java,
                        // Timestamps arrive as seconds since the epoch
                        JsonDeserializer<Date> { json, _, _ -> Date(json.asLong * 1000) })
                    .registerTypeAdapter(
                        PanelContentMusic::class.java,
                        PanelContentMusic.deserializer
                    )
                    .serializeNulls()
                    .serializeSpecialFloatingPointValues()

                // This Gson has no adapter for FeedPost, so parsing here does not call this
                // deserializer again.
                val gson = builder.create()
                val post = gson.fromJson<FeedPost>(json, typeOfT)
                // Set again here because Gson may build the object without running the
                // constructor, which would skip the random default.
                post.generatedUUID = Random().nextLong()
                // Nothing is converted when data is null.
                post.data?.let {
                    when (FeedPostDataType.from(post.type)) {
                        FeedPostDataType.STORIES -> {
                            // Each list element is turned back into a JSON tree and parsed as the
                            // concrete class. The same Gson is used, so nested dates are also read
                            // as seconds.
                            post.data = (post.data as ArrayList<*>).map {
                                gson.fromJson(
                                    gson.toJsonTree(it),
                                    DailyUserPost::class.java
                                )
                            }
                        }

                        FeedPostDataType.DISCOVER_USERS -> {
                            post.data = (post.data as ArrayList<*>).map {
                                gson.fromJson(
                                    gson.toJsonTree(it),
                                    User::class.java
                                )
                            }
                        }

                        FeedPostDataType.TOP_TRACKS -> {
                            post.data = (post.data as ArrayList<*>).map {
                                gson.fromJson(
                                    gson.toJsonTree(it),
                                    Track::class.java
                                )
                            }
                        }

                        FeedPostDataType.PLAYLIST, FeedPostDataType.ARTIST_PLAYLIST, FeedPostDataType.USER_PLAYLIST, FeedPostDataType.RECENTLY_PLAYED_PLAYLIST -> {
                            // Four playlist-style types share one shape, a single Playlist object
                            // rather than a list.
                            post.data = gson.fromJson(gson.toJsonTree(post.data), Playlist::class.java)
                        }

                        FeedPostDataType.PANEL_CONTENT_AD -> {
                            post.data = gson.fromJson(
                                gson.toJsonTree(post.data),
                                PanelContentAd::class.java
                            )
                        }

                        FeedPostDataType.PANEL_CONTENT_MUSIC -> {
                            // Goes through the PanelContentMusic adapter registered on the builder
                            // above.
                            post.data = gson.fromJson(gson.toJsonTree(post.data), PanelContentMusic::class.java)
                        }

                        FeedPostDataType.RECENTLY_PLAYED_TRACK, FeedPostDataType.TRACK_LIKE -> {
                            post.data = gson.fromJson(gson.toJsonTree(post.data), Track::class.java)
                        }

                        FeedPostDataType.CHART -> {
                            post.data = gson.fromJson(gson.toJsonTree(post.data), Chart::class.java)
                        }

                        FeedPostDataType.EMOTION_TAG -> {
                            post.data = gson.fromJson(gson.toJsonTree(post.data), TrackEmotion::class.java)
                        }

                        FeedPostDataType.LIVE_USER -> {
                            post.data = gson.fromJson(gson.toJsonTree(post.data), LiveSession::class.java)
                        }

                        FeedPostDataType.LIVE_USER_HISTORY -> {
                            post.data = gson.fromJson(gson.toJsonTree(post.data), LiveSessionHistory::class.java)
                        }

                        else -> {
                        }
                    }
                }
                // Any other type keeps data as Gson's generic map or list.
                return@JsonDeserializer post
            }
    }
}
