package co.lanvabex.live

import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import app.message.FourStringMessage
import app.message.LiveSessionSyncGrpc
import app.message.MixedMessage
import app.message.NameMessage
import app.message.Record
import app.message.TextMessage
import co.lanvabex.AppHost
import co.lanvabex.R
import co.lanvabex.feed.Home
import co.lanvabex.managers.music.LiveSessionSocketManager
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.player.playPlaylist
import co.lanvabex.playlists.dialogShows
import co.lanvabex.playlists.shows
import co.lanvabex.playlists.top
import co.lanvabex.sequences.feed.view_holders.FeedLiveUserViewHolder
import io.grpc.ManagedChannel
import io.grpc.ManagedChannelBuilder
import io.grpc.Metadata
import io.grpc.stub.MetadataUtils
import io.grpc.stub.StreamObserver
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.BackendStandIn
import java.util.Timer
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.timerTask
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class LiveSessionTest {

    /** Collects what a stream of the friend's client hears. */
    private fun <T> into(list: MutableList<String>, text: (T) -> String) = object : StreamObserver<T> {
        override fun onNext(value: T) { list += text(value) }
        override fun onError(t: Throwable) { list += "error: $t" }
        override fun onCompleted() {}
    }

    /** The friend: a second client of the app's own stub, on the friend's REST token. */
    private fun friendClient(home: Home): Pair<ManagedChannel, LiveSessionSyncGrpc.LiveSessionSyncStub> {
        synchronized(home.b) { home.b.tokens["friend-token"] = BackendStandIn.TokenRec(home.friend.id, Long.MAX_VALUE) }
        val channel = ManagedChannelBuilder.forTarget(AppHost.live.address).usePlaintext().build()
        val auth = Metadata().apply { put(Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER), "friend-token") }
        // Every call carries the friend's token in the authorization header.
        return channel to LiveSessionSyncGrpc.newStub(channel).withInterceptors(MetadataUtils.newAttachHeadersInterceptor(auth))
    }

    @Test
    fun hostPlaysAFriendJoinsChatsAndTheSessionEnds() { // J26
        val home = Home()
        val host = home.host
        val next = home.b.addTrack("Next", "Band")
        val last = home.b.addTrack("Last", "Band")
        home.playPlaylist(home.song, next, last)
        val live = AppHost.live
        fun session() = synchronized(live) { live.sessions.values.lastOrNull { it.hostId == home.me.id } }
        // The app opens a session when a playlist plays and listens to it as master.
        host.until { session()?.live == true && live.listens(home.me.id, "hookTypeMaster") }
        val id = session()!!.id

        val (channel, friend) = friendClient(home)
        val events = CopyOnWriteArrayList<String>()
        val chat = CopyOnWriteArrayList<String>()
        // The events list gets each update's first field, such as "liveTrackSwitch".
        friend.startLiveSessionUpdateListener(FourStringMessage.newBuilder().setFirst(id).setThird("hookTypeSlave").build(), into(events) { it.first })
        host.until { live.listens(home.friend.id, "hookTypeSlave") }
        friend.startLiveSession(Record.newBuilder().setTitle(id).setAuthor(home.friend.id).build(), into(events) { it.first })
        friend.listenToLiveMessages(TextMessage.newBuilder().setText(id).build(), into(chat) { it.first })
        host.until { host.shows("friend is listening with you") }

        host.top<View>(R.id.controlButtonNext).performClick() // the host switches track: the friend hears it
        host.until { "liveTrackSwitch" in events && session()!!.trackId == next.id }

        host.top<View>(R.id.playerResizeButton).performClick() // the full player: the listeners' avatars, the seek bar, the chat
        val bar = host.run().top<SeekBar>(R.id.playerSeekBar)
        // Two avatars: the host and the friend. A max above 60 makes the seek to 60 below
        // possible.
        host.until { host.top<RecyclerView>(R.id.liveUsersRecycler).adapter!!.itemCount == 2 && bar.max > 60 }
        host.top<View>(R.id.controlButtonNext).performClick() // a switch while the listeners show
        host.until { session()!!.trackId == last.id && host.top<RecyclerView>(R.id.liveUsersRecycler).adapter!!.itemCount == 2 && bar.max > 60 }
        // The listener is called by hand in the order a drag would call it.
        shadowOf(bar).onSeekBarChangeListener.run { onStartTrackingTouch(bar); bar.progress = 60; onStopTrackingTouch(bar) }
        // The seek moves the session's start back about 60 s. 50 s leaves room for timing.
        host.until { "liveSessionSeek" in events && session()!!.timestampStart < System.currentTimeMillis() - 50_000 }

        // Replies to the send go to chat as empty strings and do not affect the "hello" check.
        friend.sendMessage(MixedMessage.newBuilder().setFirst("hi from friend").setThird(id).setFourth(home.friend.id).build(), into(chat) { "" })
        host.until { host.shows("hi from friend") }
        host.view<EditText>(R.id.messageField).setText("hello")
        host.view<View>(R.id.messageActionPost).performClick()
        host.until { "hello" in chat }

        // Pausing as host ends the session for everyone.
        host.top<View>(R.id.controlButtonPlayPause).performClick() // the host stops: the friend's session ends
        host.until { "liveStop" in events && session()!!.live == false }
        // Closes the friend's channel so its threads end with the test.
        channel.shutdownNow()
    }

    @Test
    fun friendHostsAndTheAppListensFromTheFeed() { // J26, the app as listener
        val home = Home()
        val host = home.host
        val next = home.b.addTrack("Next", "Band")
        val (channel, friend) = friendClient(home)
        val replies = CopyOnWriteArrayList<String>()
        // An empty id starts a new session, and the first reply carries its id in the second
        // field. The record holds the track id, start time now, end time now plus the duration,
        // and the offset in ms.
        fun play(track: BackendStandIn.TrackRec, offset: Long, id: String = "") = System.currentTimeMillis().let { now ->
            friend.startLiveSession(Record.newBuilder().setTitle(id).setAuthor(home.friend.id).setSummary(track.id).setPriority(3)
                .setCreatedAt(now).setUpdatedAt(now + track.duration).setVersion(track.duration).setSize(offset).setPublished(true).build(), into(replies) { it.second })
        }
        play(home.song, 60_000)
        host.until { replies.isNotEmpty() }
        val id = replies[0]
        val alive = friend.keepAliveSession(into(replies) { "" }) // the friend's app keeps its session alive
        // Pings from now on, every 5 s. A daemon timer, so it cannot keep the JVM alive.
        val pings = Timer(true).apply { schedule(timerTask { alive.onNext(NameMessage.newBuilder().setName(id).build()) }, 0, 5_000) }
        home.b.addPost("liveUser", home.friend.id, id)
        home.holder<FeedLiveUserViewHolder>(home.start()).postActionButton!!.performClick()
        val player = MusicPlayerManager.instance
        fun state() = player.currentPlayerState.value!!
        /** The app's player plays [track] where the friend's session is now. */
        fun synced(track: BackendStandIn.TrackRec) = player.nowPlayingTrack.value?.id == track.id && state().liveState == MusicPlayerManager.LiveState.SLAVE &&
            abs(state().playbackPosition - (System.currentTimeMillis() - synchronized(AppHost.live) { AppHost.live.sessions[id]!!.timestampStart }) / 1000f) < 6
        host.until { synced(home.song) }

        // At 196 s the app's copy of Song ends first. The player then waits for the friend's next
        // track and shows a dialog naming the friend.
        play(home.song, 196_000, id) // the friend seeks near the song's end: the app's song ends before the friend's next
        host.until { state().playState == MusicPlayerManager.PlayState.PENDING_TRACK && dialogShows("friend") }
        play(next, 0, id)
        host.until { synced(next) && !dialogShows("friend") }

        friend.stopLiveSession(TextMessage.newBuilder().setText(id).build(), into(replies) { "" })
        // Stopping clears the app's session and drops the player out of listener mode.
        host.until { LiveSessionSocketManager.instance.currentSession == null && state().liveState == MusicPlayerManager.LiveState.NONE }
        // The pings stop before the channel closes.
        pings.cancel()
        channel.shutdownNow()
    }
}
