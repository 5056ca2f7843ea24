/*
 * Screen shown while a live session's track is pending. It displays the username from its
 * arguments and closes itself through resultDelegate in three cases: the user taps close, the
 * player leaves PENDING_TRACK, or the live session becomes null. The companion is the routing
 * factory: it holds the screen's route settings, wraps an argument bundle in a new instance, and
 * builds the URL whose query carries the encoded username.
 */
package co.lanvabex.sequences.global.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.lanvabex.R
import co.lanvabex.global.extensions.toBase64UrlEncoded
import co.lanvabex.managers.RoutingFragment
import co.lanvabex.managers.RoutingScreenFactory
import co.lanvabex.managers.music.LiveSessionSocketManager
import co.lanvabex.managers.music.MusicPlayerManager

class PendingLiveTrackFragment : RoutingFragment() {

    private lateinit var playingUsername: String

    override fun initializeFromArguments() {
        arguments?.apply {
            // A missing key gives an empty name. If arguments is null, the lateinit field is never
            // set, and reading it in onViewCreated throws.
            playingUsername = getString(keyLiveMasterUsername, "")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_player_live_pending_track, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.pendingTrackTitle).apply {
            text = playingUsername
        }

        requireView().findViewById<TextView>(R.id.pendingTrackCloseButton).apply {
            setOnClickListener {
                MusicPlayerManager.instance.pause()
                // Pauses playback and records the PAUSED state before closing the screen.
                MusicPlayerManager.instance.setPlayerState(MusicPlayerManager.PlayState.PAUSED)
                resultDelegate?.invoke(null)
            }
        }

        // The observer is bound to the view lifecycle. LiveData also delivers the current value at
        // once, so the screen closes right away if no track is pending.
        MusicPlayerManager.instance.currentPlayerState.observe(viewLifecycleOwner, { playerState ->
            if (playerState.playState != MusicPlayerManager.PlayState.PENDING_TRACK) {
                resultDelegate?.invoke(null)
            }
        })

        // A null session means the live session has ended, so the screen closes.
        LiveSessionSocketManager.instance.currentSessionHook.observe(viewLifecycleOwner, { session ->
            if (session == null) {
                resultDelegate?.invoke(null)
            }
        })
    }

    companion object : RoutingScreenFactory {
        override var screenClass: Class<*> = PendingLiveTrackFragment::class.java
        override var arguments: MutableList<Bundle>? = null
        override var fragmentContainerId: Int? = null
        override var urlHost: String = "pendingTrackDialog"
        /**
         * The %s is filled by getInitializationUrl with the Base64-URL-encoded username.
         */
        override var queryFormat: String? = "$keyLiveMasterUsername=%s"

        const val keyLiveMasterUsername = "keyLiveMasterUsername"

        override fun createInstance(argumentPath: Bundle?) = PendingLiveTrackFragment().apply {
            arguments = argumentPath
        }

        /**
         * The result has the form getUrlBase() + "?keyLiveMasterUsername=" + the encoded name.
         */
        fun getInitializationUrl(liveMasterUsername: String) = "${getUrlBase()}?${queryFormat!!.format(liveMasterUsername.toBase64UrlEncoded())}"
    }
}
