/*
 * Applies each player state update to the player screen: the progress bar, seek bar, time labels,
 * play/pause button, a pending-track dialog and the queue's shuffle order. While the user is
 * seeking, the seek bar and the stored play state are left alone, so a drag is not overwritten.
 * The fragment's isPendingTrackDialogShowing flag allows at most one pending dialog at a time, and
 * the dialog's callback clears it.
 */
package co.lanvabex.sequences.global.player

import android.animation.ObjectAnimator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.Observer
import co.lanvabex.R
import co.lanvabex.global.extensions.toTimeString
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.music.LiveSessionSocketManager
import co.lanvabex.managers.music.MusicPlayerManager

internal class PlayerFragmentInitializeStateListenersClosure8(private val fragment: PlayerFragment): Observer<MusicPlayerManager.PlayerState> {
    override fun onChanged(state: MusicPlayerManager.PlayerState) {
        fragment.view!!.findViewById<ProgressBar>(R.id.playerProgressBar).max = state.playbackDuration.toInt()
        // Animates from the bar's current progress to the new position over one second, rather
        // than jumping.
        ObjectAnimator.ofInt(fragment.view!!.findViewById<ProgressBar>(R.id.playerProgressBar), "progress", fragment.view!!.findViewById<ProgressBar>(R.id.playerProgressBar).progress, state.playbackPosition.toInt()).apply {
            duration = 1000
            interpolator = DecelerateInterpolator()
            start()
        }
        if (!fragment.isSeeking) {
            fragment.view!!.findViewById<SeekBar>(R.id.playerSeekBar).max = state.playbackDuration.toInt()
            fragment.view!!.findViewById<SeekBar>(R.id.playerSeekBar).progress = state.playbackPosition.toInt()
        }
        // Live tracks show no elapsed time and a LIVE label in place of the remaining time.
        if (MusicPlayerManager.instance.nowPlayingTrack.value?.isLiveTrack == true) {
            fragment.view!!.findViewById<TextView>(R.id.playingElapsedTime).text = ""
            fragment.view!!.findViewById<TextView>(R.id.playingRemainingTime).text = fragment.getString(R.string.live).uppercase()
        } else {
            fragment.view!!.findViewById<TextView>(R.id.playingElapsedTime).text = state.playbackPosition.toLong().toTimeString()
            // Remaining time is duration minus position; for example, 200000 and 50000 give 150000
            // before formatting.
            fragment.view!!.findViewById<TextView>(R.id.playingRemainingTime).text = (state.playbackDuration - state.playbackPosition).toLong().toTimeString()
        }
        if (state.playState != fragment.currentPlayState) {
            // While seeking, the stored play state is kept, so the next update sees the difference
            // again; the button is still updated now.
            if (!fragment.isSeeking)
                fragment.currentPlayState = state.playState
            fragment.view!!.findViewById<ImageView>(R.id.controlButtonPlayPause).run {
                isSelected = state.playState == MusicPlayerManager.PlayState.PLAYING
            }
        }
        if (state.playState == MusicPlayerManager.PlayState.PENDING_TRACK && !fragment.isPendingTrackDialogShowing) {
            fragment.isPendingTrackDialogShowing = true
            // The dialog title uses the master listener's username and falls back to a default
            // string when there is no session or no master.
            AppRoutingManager.instance.showDialogOnStack(PendingLiveTrackFragment.getInitializationUrl(LiveSessionSocketManager.instance.currentSession?.liveListeners?.firstOrNull {
                it.isMaster
            }?.user?.username ?: fragment.getString(R.string.pending_track_default_title)), AppRoutingManager.RoutingDialogContainer.RoutingDialogStyle.ROUTING_DIALOG_STYLE_POPIN) { _, _ ->
                fragment.isPendingTrackDialogShowing = false
            }
        }
        if (MusicPlayerManager.instance.nowPlayingPlaylist.value != null) {
            MusicPlayerManager.instance.currentPlayerState.value?.run {
                fragment.playerItemsAdapter.setShuffled(isShuffled)
            }
        }
    }
}
