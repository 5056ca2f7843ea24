/*
 * Declares a single callback that takes a YouTubePlayer.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.c

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer

interface b_2 {
    fun a(youTubePlayer: YouTubePlayer)
}
