/*
 * Serves as a bound, mutable property reference to the player property of one
 * MusicProviderYouTube, reporting that property's owner, name and getter signature.
 */
package co.lanvabex.managers.music.providers

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class MusicProviderYouTubePauseClosure(tube: MusicProviderYouTube) : MutablePropertyReference0(tube) {

    override fun get(): Any? {
        return (receiver as MusicProviderYouTube).player
    }

    /**
     * Assigning null or a value that is not a YouTubePlayer makes the cast throw.
     */
    override fun set(`value`: Any?) {
        (receiver as MusicProviderYouTube).player = value as YouTubePlayer
    }

    override fun getOwner(): KDeclarationContainer {
        return MusicProviderYouTube::class
    }

    override val name: String
        get() = "player"

    override fun getSignature(): String {
        return "getPlayer()Lcom/pierfrancescosoffritti/androidyoutubeplayer/core/player/YouTubePlayer;"
    }
}
