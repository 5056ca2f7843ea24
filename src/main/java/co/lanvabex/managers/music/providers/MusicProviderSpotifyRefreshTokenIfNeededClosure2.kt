/*
 * Mutable property reference bound to a MusicProviderSpotify instance that reads and writes that
 * instance's spotifyApi. Callers can get or set the API client through it as a property. Its name,
 * owning class and getter signature all describe that same property.
 */
package co.lanvabex.managers.music.providers

import kaaes.spotify.webapi.android.SpotifyApi
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class MusicProviderSpotifyRefreshTokenIfNeededClosure2(spotify: MusicProviderSpotify) : MutablePropertyReference0(spotify) {
    override fun get(): Any? {
        return (receiver as MusicProviderSpotify).spotifyApi
    }

    /**
     * A non-null value that is not a SpotifyApi makes this cast throw ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as MusicProviderSpotify).spotifyApi = value as SpotifyApi?
    }

    override val name: String get() {
        return "spotifyApi"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(MusicProviderSpotify::class.java)
    }

    override fun getSignature(): String {
        return "getSpotifyApi()Lkaaes/spotify/webapi/android/SpotifyApi;"
    }
}
