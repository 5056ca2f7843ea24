/*
 * Represents a music track as a Nitrite-stored entity keyed by a unique id, with counts, emotion
 * data and the list of providers that can play it. The companion object supplies the id field
 * names and the repository, and the instance overrides delegate to it, so static and per-object
 * callers see the same key and collection. Derived properties build a display name and a mean
 * duration from the providers. getPlayableProvider chooses which provider to play through by
 * consulting MusicProvidersManager.
 */
package co.lanvabex.models

import co.lanvabex.managers.DBManager
import co.lanvabex.managers.music.MusicProvidersManager
import org.dizitart.no2.IndexType
import org.dizitart.no2.Nitrite
import org.dizitart.no2.objects.Index
import org.dizitart.no2.objects.Indices
import org.dizitart.no2.objects.ObjectRepository
/**
 * Unique index on id, matching getIdFields, so the repository keeps at most one stored track per
 * id.
 */
@Indices(Index(value = "id", type = IndexType.Unique))
data class Track(
    var id: String = "",
    var name: String = "",
    var artistId: String = "",
    var albumId: String = "",
    var genreId: String = "",
    var artistName: String = "",
    var artworkUrl: String = "",
    var countPlays: Long = 0,
    var countLikes: Long = 0,
    var countPosts: Long = 0,
    var countEmotions: Long = 0,
    var emotions: List<TrackEmotionDataItem>? = null,
    var taggedEmotionId: Int? = null,
    var isLiveTrack: Boolean = false,
    var artist: TrackArtist? = null,
    var album: TrackAlbum? = null,
    var genre: TrackGenre? = null,
    var providers: ArrayList<TrackProvider>? = null,

    var isLiked: Boolean = false,
    ): DBManager.DBEntity<Track> {
    companion object: DBManager.DBEntityCompanion<Track> {
        override fun getIdFields(): ArrayList<String> {
            return arrayListOf("id")
        }

        override fun getRepository(dbRef: Nitrite): ObjectRepository<Track> {
            return dbRef.getRepository(Track::class.java)
        }
    }

    /**
     * Delegates to the companion so the key list is defined in one place.
     */
    override fun getIdFields(): ArrayList<String> {
        return Track.getIdFields()
    }

    override fun getIdValues(): ArrayList<Any> {
        return arrayListOf(id)
    }

    /**
     * Integer mean of provider durations. A null or empty provider list gives 0 because the
     * divisor falls back to 1. For example, durations 200 and 301 give 501 / 2 = 250.
     */
    val averageDuration: Long
        get() = ((providers?.map {
            it.duration
        })?.sum() ?: 0L) / (providers?.count()?.takeIf { it > 0 } ?: 1)

    val fullTrackName: String
        get() =
            if (artistName.isEmpty()) {
                name
            } else {
                // When the artist name equals the track name, only the name is shown, which avoids
                // text like "X - X".
                if (artistName != name) {
                    String.format("%s - %s", artistName, name)
                } else {
                    name
                }
            }

    // Prefers the requested provider if it is authenticated, otherwise the first match in the sorted available providers.
    fun getPlayableProvider(specificProvider: MusicProvidersManager.MusicProviderType? = null): TrackProvider? {
        var returnProvider: TrackProvider? = null
        if (specificProvider != null) {
            returnProvider = providers?.firstOrNull {
                it.providerId == specificProvider.id &&
                    MusicProvidersManager.instance.getProviderById(it.providerId)?.isAuthenticated() == true
            }
        }

        // The fallback walks providers in the manager's sorted order, so the first sorted provider
        // this track has wins. The result stays null when providers is null or nothing matches.
        if (returnProvider == null) {
            val availableProviders = MusicProvidersManager.instance.getAvailableMusicProvidersSorted()
            for (provider in availableProviders) {
                returnProvider = providers?.firstOrNull {
                    it.providerId == provider.type.id
                }

                if (returnProvider != null) {
                    break
                }
            }
        }

        return returnProvider
    }

    override fun getRepository(dbRef: Nitrite): ObjectRepository<Track> {
        return Track.getRepository(dbRef)
    }
}
