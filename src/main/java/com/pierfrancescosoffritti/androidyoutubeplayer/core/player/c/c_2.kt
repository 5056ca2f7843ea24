package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.c

/**
 * Declares two methods, both with no arguments and no return value.
 */
interface c_2 {
    fun a()
    fun b()
}
