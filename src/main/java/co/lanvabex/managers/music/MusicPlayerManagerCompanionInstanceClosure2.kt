/*
 * Supplies a new MusicPlayerManager each time it is invoked with no arguments.
 */
package co.lanvabex.managers.music

object MusicPlayerManagerCompanionInstanceClosure2 : () -> MusicPlayerManager {
    override fun invoke(): MusicPlayerManager {
        return MusicPlayerManager()
    }
}
