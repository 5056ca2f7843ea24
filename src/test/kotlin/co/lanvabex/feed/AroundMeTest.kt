package co.lanvabex.feed

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R
import co.lanvabex.playlists.find
import co.lanvabex.playlists.tap
import co.lanvabex.playlists.top
import co.lanvabex.sequences.feed.view_holders.FeedAroundMePermissionViewHolder
import co.lanvabex.sequences.feed.view_holders.FeedAroundMeViewHolder
import com.mapbox.mapboxsdk.maps.MapView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.BackendStandIn.TagRec

@RunWith(RobolectricTestRunner::class)
class AroundMeTest {
    @Test
    fun grantOpenMapSelectClusterMakePlaylist() { // J15
        val h = Home()
        val b = h.b
        val near = b.addTrack("Near", "Band")
        val far = b.addTrack("Far", "Band")
        synchronized(b) { // played here, a few metres from here, and a kilometre north
            b.tags += listOf(TagRec("t1", h.friend.id, h.song.id, 52.52, 13.405), TagRec("t2", h.friend.id, near.id, 52.52003, 13.405),
                TagRec("t3", h.friend.id, far.id, 52.53, 13.405))
        }
        val feed = h.start()
        val grant = h.holder<FeedAroundMePermissionViewHolder>(feed).postActionButton!!
        assertEquals("Allow location", grant.text.toString())
        grant.performClick()
        h.host.run().locate(52.52, 13.405)
        h.holder<FeedAroundMeViewHolder>(feed).itemView.performClick()

        val list = { (find(h.host.screen.window.decorView, id = R.id.tagItemsRecycler) as? RecyclerView)?.let { l ->
            (0 until l.childCount).mapNotNull { l.getChildAt(it).findViewById<TextView>(R.id.trackName)?.text?.toString() }.toSet() } }
        h.host.until { list() == setOf("Song", "Near", "Far") }

        val map = h.host.top<MapView>(R.id.coverMap)
        fun tap(action: Int) = map.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, map.width / 2f, map.height / 2f, 0))
        h.host.until { tap(MotionEvent.ACTION_DOWN); tap(MotionEvent.ACTION_UP); h.host.run(); h.host.top<TextView>(R.id.selectedClusterLabel).text == "2 songs here" }
        h.host.top<View>(R.id.selectedClusterContainer).performClick()
        h.host.until { list() == setOf("Song", "Near") }

        h.host.top<View>(R.id.postActionShare).performClick()
        h.host.run().tap("Save as playlist", inDialog = true).tap("Create", inDialog = true)
        h.host.until { synchronized(b) { b.playlists.values.any { it.ownerId == h.me.id && it.entries.map { e -> e.trackId }.toSet() == setOf(h.song.id, near.id) } } }
    }
}
