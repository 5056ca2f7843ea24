/*
 * Handles a failed playlist load by printing the stack trace and showing an empty list.
 */
package co.lanvabex.sequences.music_providers

internal class MusicProviderPlaylistsFragmentOnViewCreatedClosure1x1(
    private val closure: MusicProviderPlaylistsFragmentOnViewCreatedClosure
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
        closure.fragment.playlistsAdapter.setData(ArrayList())
    }
}
