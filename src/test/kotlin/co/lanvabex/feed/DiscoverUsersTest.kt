package co.lanvabex.feed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R
import co.lanvabex.sequences.feed.view_holders.FeedDiscoverUsersViewHolder
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DiscoverUsersTest {

    @Test
    fun followAndUnfollowFromDiscoverUsers() { // J16
        val h = Home()
        val other = h.b.addUser("other")
        val users = h.holder<FeedDiscoverUsersViewHolder>(h.start()).itemView.findViewById<RecyclerView>(R.id.usersRecycler)
        // The row is looked up again on each call because holders are reused and one found earlier
        // may show another user by then.
        fun row() = h.holders(users).first { h.text(it.itemView, R.id.username) == "other" }.itemView
        // Someone with no entry in the following map follows nobody.
        fun followed() = synchronized(h.b) { other.id in h.b.following[h.me.id].orEmpty() }

        row().findViewById<View>(R.id.discoverUserAction).performClick()
        h.host.until { h.text(row(), R.id.userMeta) == "1 fan" && followed() }

        h.host.run(Duration.ofSeconds(1))
        // The same button toggles, so this second tap undoes the follow.
        row().findViewById<View>(R.id.discoverUserAction).performClick()
        h.host.until { h.text(row(), R.id.userMeta) == "0 fans" && !followed() }
    }
}
