/*
 * Subscribes to the live event stream for the master or slave role and applies each incoming event
 * to the manager's current session. Playback events (stop, track switch, seek) are acted on only
 * by slaves, since the master drives playback. Listener join and leave events change the session's
 * liveListeners list for both roles and then publish the session through currentSessionHook.
 * Listener update events compare the server's count with the local list to decide whether to prune
 * or reload listeners. Event types with no branch are ignored.
 */
package co.lanvabex.managers.music

import co.lanvabex.models.LiveSession
import co.lanvabex.models.LiveUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LiveSessionSocketManagerStartListeningForConnectedLiveSessionClosure(private val manager: LiveSessionSocketManager, private val isMaster: Boolean,
                         private val liveSession: LiveSession?) : () -> Unit {
    override fun invoke() {
        // The role picks which hook type the stream listener is registered under.
        val type = if (isMaster) LiveSessionSocketManager.LiveSessionHookType.MASTER else LiveSessionSocketManager.LiveSessionHookType.SLAVE
        // An explicitly passed session wins; otherwise the manager's current session is used.
        val session = liveSession ?: manager.currentSession

        LiveSessionSocketManager.instance.startEventStreamListener(type,
        session) { eventType, s ->
            when (eventType) {
                LiveSessionSocketManager.LiveSessionEventType.STOP -> {
                    if (!isMaster) {
                        // The slave drops its session reference before the playlist is refilled
                        // with related tracks.
                        LiveSessionSocketManager.instance.currentSession = null
                        // load related tracks into the playlist
                        MusicPlayerManager.instance.loadRelatedTracksToPlaylist()
                    }
                }
                LiveSessionSocketManager.LiveSessionEventType.TRACK_SWITCH -> {
                    // ignore track switch event for master
                    if (!isMaster) {
                        // Playback runs on the main dispatcher; the track is asserted non-null, so
                        // a switch event without a track throws inside that coroutine.
                        GlobalScope.launch(Dispatchers.Main) { MusicPlayerManager.instance.playTrack(
                                s.track!!, MusicProvidersManager.MusicProviderType.from(
                                s.providerId), true) }
                    }
                }
                LiveSessionSocketManager.LiveSessionEventType.SESSION_SEEK -> {
                    if (!isMaster) {
                        // The new playback window is copied in first, so the time delta sync that
                        // follows works from the seeked timestamps.
                        manager.currentSession?.timestampStart = s.timestampStart
                        manager.currentSession?.timestampEnd = s.timestampEnd

                        // sync the time delta, then restart the keep-alive
                        manager.syncTimeDelta(manager.currentSession) {
                            manager.sessionKeepAliveStart()
                        }
                    }
                }
                LiveSessionSocketManager.LiveSessionEventType.LISTENER_JOIN -> {
                    if (s.user != null) {
                        // The list is created on first join, so the add below has a list to append
                        // to.
                        if (manager.currentSession?.liveListeners == null) {
                            manager.currentSession?.liveListeners = mutableListOf()
                        }
                        // The user is added and de-duplication runs on the list before observers
                        // are notified.
                        manager.currentSession?.liveListeners?.add(LiveUser(s.user!!, s.isMaster))
                        manager.currentSession?.clearListenerDuplicates()
                        manager.currentSessionHook.postValue(manager.currentSession)
                    }
                }
                LiveSessionSocketManager.LiveSessionEventType.LISTENER_LEAVE -> {
                    // With no list yet there is nothing to remove, so an empty list is installed
                    // instead.
                    if (manager.currentSession?.liveListeners == null) {
                        manager.currentSession?.liveListeners = mutableListOf()
                    } else {
                        // The matcher built from the event payload decides which listeners are
                        // removed.
                        manager.currentSession?.liveListeners?.removeAll(
                                LiveSessionSocketManagerStartListeningForConnectedLiveSessionClosure1x1x2(s))
                    }
                    manager.currentSession?.clearListenerDuplicates()
                    manager.currentSessionHook.postValue(manager.currentSession)
                }
                LiveSessionSocketManager.LiveSessionEventType.LISTENER_UPDATE -> {
                    // A missing session or list counts as 0. For example, server count 3 with 5
                    // local entries prunes, count 5 with 3 local entries reloads users, and equal
                    // counts do nothing.
                    if (s.listenerCount < (manager.currentSession?.liveListeners?.size
                                    ?: 0)) {
                        manager.clearNonExistingLiveListeners()
                    } else {
                        if (s.listenerCount > (manager.currentSession?.liveListeners?.size
                                        ?: 0)) {
                            manager.loadSessionListenerUsers()
                        }
                    }
                }
                else -> {
                }
            }
        }
    }
}
