/*
 * Toggles the like state of a given track. It flips the flag locally and sets the track as now
 * playing before any request is sent. Then, only for a non-master member of a live session, it
 * animates the control button and swaps its icon. Finally, in every case, it sends the new state
 * to the server, adding the subscription to the fragment's disposable.
 */
package co.lanvabex.sequences.global.player

import android.widget.ImageView
import co.lanvabex.R
import co.lanvabex.global.views.bottom_option_sheet.BottomOptionSheet
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.music.LiveSessionSocketManager
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.Track
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

internal class PlayerFragmentInitializePlayerButtonListenersSpecialInlinedLetLambda6x2(private val playingTrack: Track, private val fragment: PlayerFragment, private val bottomSheetOptions: BottomOptionSheet): Function0<Unit> {
    override fun invoke() {
        // Toggle track locally
        playingTrack.isLiked = !playingTrack.isLiked
        MusicPlayerManager.instance.nowPlayingTrack.value = playingTrack

        // Animate if in a session and not host
        val liveSession = LiveSessionSocketManager.instance.currentSession
        // A null session fails this check, so hosts and users outside a session still get the
        // toggle and server call, only without the animation.
        if (liveSession?.isMaster == false) {
            // Animate like
            fragment.view!!.findViewById<ImageView>(R.id.controlButtonPrev).animate()
                .scaleX(1.3F).scaleY(1.3F).setDuration(100).setStartDelay(0L)
                .withEndAction {
                    fragment.view!!.findViewById<ImageView>(R.id.controlButtonPrev)
                        .setImageResource(if (playingTrack.isLiked) R.drawable.player_live_action_liked else R.drawable.player_live_action_like)

                    fragment.view!!.findViewById<ImageView>(R.id.controlButtonPrev).animate()
                        .scaleX(1F).scaleY(1F).setDuration(0).setStartDelay(0L).start()
                }.start()
        }

        // Perform like
        RESTManager.instance.trackSetLiked(playingTrack.id, playingTrack.isLiked)
            .subscribeBy(
                onError = { error -> error.printStackTrace() },
                onNext = PlayerFragmentInitializePlayerButtonListenersClosure6x1x2x3
            ).addTo(fragment.disposableSubscription)
    }
}
