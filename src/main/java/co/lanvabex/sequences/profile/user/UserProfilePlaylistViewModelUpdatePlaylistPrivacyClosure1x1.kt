/*
 * Singleton callback printing any received Throwable's stack trace to standard error.
 */
package co.lanvabex.sequences.profile.user

internal object UserProfilePlaylistViewModelUpdatePlaylistPrivacyClosure1x1: (Throwable)->Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
