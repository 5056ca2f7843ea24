/*
 * Applies the requested shuffle state only after the manager's now-playing playlist and track
 * index have each changed once. A MediatorLiveData counts those first changes and drops each
 * source as soon as it has fired. An observer bound to the manager's lifecycle waits for a count
 * of 2. It then sets shuffle, unless ignoreShuffle is true, and removes itself.
 */
package co.lanvabex.managers.music

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import co.lanvabex.models.Playlist
import kotlinx.coroutines.CoroutineScope

class MusicPlayerManagerPlayTrackClosure10(
    private val manager: MusicPlayerManager,
    private val ignoreShuffle: Boolean,
    private val shuffled: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Counts the first change of the playlist and of the track index; each source is dropped after it fired
        val nowPlayingMediator = MediatorLiveData<Int>()
        nowPlayingMediator.addSource(manager.nowPlayingPlaylist, object : Observer<Playlist?> {
            override fun onChanged(playlist: Playlist?) {
                // The value is set directly so the increment is visible at once to the other
                // source's handler. Two changes therefore count 1 and then 2, whichever source
                // fires first.
                nowPlayingMediator.value = (nowPlayingMediator.value ?: 0) + 1
                nowPlayingMediator.postValue(nowPlayingMediator.value ?: 0)
                nowPlayingMediator.removeSource(manager.nowPlayingPlaylist)
            }
        })
        nowPlayingMediator.addSource(manager.nowPlayingTrackIndex, object : Observer<Int?> {
            override fun onChanged(integer: Int?) {
                nowPlayingMediator.value = (nowPlayingMediator.value ?: 0) + 1
                nowPlayingMediator.postValue(nowPlayingMediator.value ?: 0)
                nowPlayingMediator.removeSource(manager.nowPlayingTrackIndex)
            }
        })
        nowPlayingMediator.observe(manager, object : Observer<Int?> {
            override fun onChanged(integer: Int?) {
                integer.toString()
                // Both playlist and track index have been updated
                if (integer == 2) {
                    if (!ignoreShuffle) {
                        MusicPlayerManager.instance.setShuffled(shuffled)
                    }
                    // Removing the observers stops shuffle from being applied again if a later
                    // delivery repeats the count.
                    nowPlayingMediator.removeObservers(manager)
                }
            }
        })
    }
}
