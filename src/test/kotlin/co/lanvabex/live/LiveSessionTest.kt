package co.lanvabex.live

import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import app.message.FourStringMessage
import app.message.LiveSessionSyncGrpc
import app.message.MixedMessage
import app.message.Record
import app.message.TextMessage
import co.lanvabex.AppHost
import co.lanvabex.R
import co.lanvabex.feed.Home
import co.lanvabex.player.playPlaylist
import co.lanvabex.playlists.shows
import co.lanvabex.playlists.top
import io.grpc.ManagedChannelBuilder
import io.grpc.Metadata
import io.grpc.stub.MetadataUtils
import io.grpc.stub.StreamObserver
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.BackendStandIn
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class LiveSessionTest {

    /** Collects what a stream of the friend's client hears. */
    private fun <T> into(list: MutableList<String>, text: (T) -> String) = object : StreamObserver<T> {
        override fun onNext(value: T) { list += text(value) }
        override fun onError(t: Throwable) { list += "error: $t" }
        override fun onCompleted() {}
    }

    @Test
    fun hostPlaysAFriendJoinsChatsAndTheSessionEnds() { // J26
        val home = Home()
        val host = home.host
        val next = home.b.addTrack("Next", "Band")
        home.playPlaylist(home.song, next)
        val live = AppHost.live
        fun session() = synchronized(live) { live.sessions.values.lastOrNull { it.hostId == home.me.id } }
        host.until { session()?.live == true && live.listens(home.me.id, "hookTypeMaster") }
        val id = session()!!.id

        // the friend joins with a second client of the app's own stub, on the friend's REST token
        synchronized(home.b) { home.b.tokens["friend-token"] = BackendStandIn.TokenRec(home.friend.id, Long.MAX_VALUE) }
        val channel = ManagedChannelBuilder.forTarget(live.address).usePlaintext().build()
        val auth = Metadata().apply { put(Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER), "friend-token") }
        val friend = LiveSessionSyncGrpc.newStub(channel).withInterceptors(MetadataUtils.newAttachHeadersInterceptor(auth))
        val events = CopyOnWriteArrayList<String>()
        val chat = CopyOnWriteArrayList<String>()
        friend.startLiveSessionUpdateListener(FourStringMessage.newBuilder().setFirst(id).setThird("hookTypeSlave").build(), into(events) { it.first })
        host.until { live.listens(home.friend.id, "hookTypeSlave") }
        friend.startLiveSession(Record.newBuilder().setTitle(id).setAuthor(home.friend.id).build(), into(events) { it.first })
        friend.listenToLiveMessages(TextMessage.newBuilder().setText(id).build(), into(chat) { it.first })
        host.until { host.shows("friend is listening with you") }

        host.top<View>(R.id.controlButtonNext).performClick() // the host switches track: the friend hears it
        host.until { "liveTrackSwitch" in events && session()!!.trackId == next.id }

        host.top<View>(R.id.playerResizeButton).performClick() // the full player: the listeners' avatars, the seek bar, the chat
        val bar = host.run().top<SeekBar>(R.id.playerSeekBar)
        host.until { host.top<RecyclerView>(R.id.liveUsersRecycler).adapter!!.itemCount == 2 && bar.max > 60 }
        shadowOf(bar).onSeekBarChangeListener.run { onStartTrackingTouch(bar); bar.progress = 60; onStopTrackingTouch(bar) }
        host.until { "liveSessionSeek" in events && session()!!.timestampStart < System.currentTimeMillis() - 50_000 }

        friend.sendMessage(MixedMessage.newBuilder().setFirst("hi from friend").setThird(id).setFourth(home.friend.id).build(), into(chat) { "" })
        host.until { host.shows("hi from friend") }
        host.view<EditText>(R.id.messageField).setText("hello")
        host.view<View>(R.id.messageActionPost).performClick()
        host.until { "hello" in chat }

        host.top<View>(R.id.controlButtonPlayPause).performClick() // the host stops: the friend's session ends
        host.until { "liveStop" in events && session()!!.live == false }
        channel.shutdownNow()
    }
}
