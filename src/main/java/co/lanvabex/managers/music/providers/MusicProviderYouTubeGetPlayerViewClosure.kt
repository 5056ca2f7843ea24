/*
 * Serves as a bound, mutable property reference to the playerView property of one
 * MusicProviderYouTube, so reflection-style callers can read or replace it and get its owner, name
 * and getter signature.
 */
package co.lanvabex.managers.music.providers

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class MusicProviderYouTubeGetPlayerViewClosure(tube: MusicProviderYouTube) : MutablePropertyReference0(tube) {

    override fun get(): Any? {
        return (receiver as MusicProviderYouTube).playerView
    }

    /**
     * The cast throws for null or for any value that is not a YouTubePlayerView.
     */
    override fun set(`value`: Any?) {
        (receiver as MusicProviderYouTube).playerView = value as YouTubePlayerView
    }

    override fun getOwner(): KDeclarationContainer {
        return MusicProviderYouTube::class
    }

    override val name: String
        get() = "playerView"

    override fun getSignature(): String {
        return "getPlayerView()Lcom/pierfrancescosoffritti/androidyoutubeplayer/core/player/views/YouTubePlayerView;"
    }
}
