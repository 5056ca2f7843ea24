/*
 * Serves the previous-track button, which also acts as a like toggle for a live-session listener.
 * When a session exists and this client is not its master, it flips the now-playing track's liked
 * flag and republishes the track. It then plays a scale animation that swaps the button icon and
 * sends the new state to the server, with the subscription tied to the fragment's disposable.
 * Otherwise it skips to the previous track.
 */
package co.lanvabex.sequences.global.player

import android.view.View
import android.widget.ImageView
import co.lanvabex.R
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.music.LiveSessionSocketManager
import co.lanvabex.managers.music.MusicPlayerManager
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

internal class PlayerFragmentInitializePlayerButtonListenersClosure4(private val fragment: PlayerFragment): View.OnClickListener {
    override fun onClick(view: View?) {
        // Toggle like if in a session and not host
        val liveSession = LiveSessionSocketManager.instance.currentSession
        // A null session makes this comparison false, so being outside any session falls through
        // to prev(), just as being the host does.
        if (liveSession?.isMaster == false) {
            MusicPlayerManager.instance.nowPlayingTrack.value?.let {
                it.isLiked = !it.isLiked

                MusicPlayerManager.instance.nowPlayingTrack.value = it

                // Animate like
                fragment.view!!.findViewById<ImageView>(R.id.controlButtonPrev).animate()
                    .scaleX(1.3F).scaleY(1.3F).setDuration(100).setStartDelay(0L)
                    .withEndAction {
                        // Runs after the 100 ms scale-up to 1.3: it sets the liked or unliked icon
                        // from the already flipped flag, then snaps the scale back to 1 with zero
                        // duration.
                        fragment.view!!.findViewById<ImageView>(R.id.controlButtonPrev)
                            .setImageResource(if (it.isLiked) R.drawable.player_live_action_liked else R.drawable.player_live_action_like)

                        fragment.view!!.findViewById<ImageView>(R.id.controlButtonPrev).animate()
                            .scaleX(1F).scaleY(1F).setDuration(0).setStartDelay(0L).start()
                    }.start()

                // Perform like
                RESTManager.instance.trackSetLiked(it.id, it.isLiked)
                    .subscribeBy (
                        onError = { error -> error.printStackTrace() },
                        onNext = {}
                    ).addTo(fragment.disposableSubscription)
            }
        }
        // Else, go to the previous track
        else {
            MusicPlayerManager.instance.prev()
        }
    }
}
