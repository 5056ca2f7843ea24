package co.lanvabex.profile

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.lanvabex.AppHost
import co.lanvabex.R
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.DBManager
import co.lanvabex.models.User
import co.lanvabex.models.UserProfile
import co.lanvabex.sequences.feed.feed_item_views.FeedLikedTrackItemViewFragment
import co.lanvabex.sequences.profile.user.UserProfileFragment
import co.lanvabex.sequences.profile.user.UserProfilePlaylistFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.BackendStandIn

/** J18–J21: the profile tab of a logged-in user, its lists, its edit screen and the alerts. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val host = AppHost()
    private val b = host.backend
    private val me = b.addUser("mia", "Mia", "Stone")

    /** The app started at HOME for [me] (as a login leaves it), then the profile tab. */
    private fun openMyProfile() {
        AppManager.instance.currentUserId = me.id
        AppManager.instance.currentLoginStage = AppManager.LoginStage.HOME
        DBManager.instance.insertOrUpdateDocument(User(me.id, username = "mia", email = "mia@example.org", profile = UserProfile(me.id, "Mia", "Stone")))
        host.launch().until { host.screen.findViewById<View>(R.id.tabItemProfile) != null }
        host.view<View>(R.id.tabItemProfile).performClick()
        await { top() is UserProfileFragment && "mia" in shown() }
    }

    /** Lets the app work until [done] holds on the top screen (once its view exists). */
    private fun await(done: () -> Boolean) = host.until { (top() as? Fragment)?.view != null && done() }
    private fun top() = AppRoutingManager.instance.getTopScreen()
    private fun <T : View?> v(id: Int): T = (top() as Fragment).requireView().findViewById(id)
    private fun rows() = v<RecyclerView>(R.id.dataRecycler)
    private fun shown(view: View = (top() as Fragment).requireView()): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { shown(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun alertsPageInAndOpenTheirTargets() { // J18
        repeat(20) { b.follow(b.addUser("fan$it").id, me.id) }
        val ana = b.addUser("ana")
        val track = b.addTrack("Blue", "Miles")
        val playlist = b.addPlaylist(me.id, "Evening", listOf(track.id))
        val post = b.addPost("trackLike", me.id, track.id)
        synchronized(b) { // ana followed the playlist and liked the post (newest first)
            b.alerts += BackendStandIn.AlertRec("a1", "playlistFollow", playlist.id, ana.id, me.id)
            b.alerts += BackendStandIn.AlertRec("a2", "postLike", post.id, ana.id, me.id)
        }
        openMyProfile()
        await { v<TextView>(R.id.alertCountContainer).text == "22" }

        v<View>(R.id.buttonAlerts).performClick()
        await { top() !is UserProfileFragment && rows().adapter?.itemCount == 22 } // two pages
        for ((row, target) in listOf(0 to FeedLikedTrackItemViewFragment::class, 1 to UserProfilePlaylistFragment::class, 2 to UserProfileFragment::class)) {
            val alerts = top()
            rows().getChildAt(row).performClick()
            await { target.isInstance(top()) }
            AppRoutingManager.instance.backPressed()
            await { top() === alerts }
        }
        AppRoutingManager.instance.backPressed() // the pages served count as seen: the badge is gone
        await { top() is UserProfileFragment && v<View>(R.id.alertCountContainer).visibility == View.GONE }
    }

    @Test
    fun profileShowsCountsMatchBioTabsAndItsActionsReachTheBackend() { // J19
        val ana = b.addUser("ana")
        val track = b.addTrack("Blue", "Miles")
        synchronized(b) {
            ana.profile!!.metaBio = "Jazz every day"
            track.likes += listOf(me.id, ana.id)
        }
        b.addPost("trackLike", ana.id, track.id)
        b.follow(me.id, ana.id)
        openMyProfile()
        assertEquals("1", v<TextView>(R.id.countFollowing).text)
        v<View>(R.id.privacySwitch).performClick()
        await { synchronized(b) { me.profile!!.privacyMode } == 1 }

        v<View>(R.id.metaBoxFollowing).performClick() // a user tap in my following list
        await { top() !is UserProfileFragment && rows().childCount == 1 }
        rows().getChildAt(0).performClick()
        await { top() is UserProfileFragment && "ana liked a song" in shown() }
        assertTrue(shown().containsAll(listOf("ana", "1", "Jazz every day", "You and ana have a 100% music match", "Unfollow")))

        v<View>(R.id.followUser).performClick()
        await { synchronized(b) { b.following[me.id].isNullOrEmpty() } && v<TextView>(R.id.followUser).text == "Follow" }
        v<View>(R.id.buttonMore).performClick()
        host.run()
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.optionsRecycler).getChildAt(0).performClick() // share
        await { synchronized(b) { b.shares.values.any { it.type == "user" && it.dataId == ana.id } } }
        v<View>(R.id.buttonMore).performClick()
        host.run()
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.optionsRecycler).getChildAt(1).performClick() // report
        host.run()
        ShadowDialog.getLatestDialog().apply { findViewById<EditText>(R.id.dialogInput).setText("spam") }.findViewById<View>(R.id.doubleLayoutRight).performClick()
        await { synchronized(b) { b.reports.any { it.targetId == ana.id && it.reason == "spam" } } }
        AppRoutingManager.instance.backPressed() // back in my following list, ana's row shows the unfollow
        await { top() !is UserProfileFragment && "Follow" in shown(rows()) }

        // ana's following list, opened from her profile, doesn't take my list's user: a pull to refresh loads mine (now empty)
        b.follow(ana.id, b.addUser("bob").id)
        rows().getChildAt(0).performClick()
        await { top() is UserProfileFragment && "ana" in shown() }
        v<View>(R.id.metaBoxFollowing).performClick()
        await { top() !is UserProfileFragment && "bob" in shown(rows()) }
        AppRoutingManager.instance.backPressed()
        await { top() is UserProfileFragment }
        AppRoutingManager.instance.backPressed()
        await { top() !is UserProfileFragment }
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(v(R.id.refreshLayout)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        await { "ana" !in shown(rows()) }
        assertFalse("bob" in shown(rows()))
    }

    @Test
    fun editingNamesBioAndAvatarUpdatesTheProfile() { // J20
        val avatar = b.url + "/avatars/7.png"
        synchronized(b) { b.presetAvatars.clear(); b.presetAvatars += avatar }
        openMyProfile()
        v<View>(R.id.editUser).performClick()
        await { v<EditText?>(R.id.textFirstname)?.text?.toString() == "Mia" }
        v<View>(R.id.editAvatar).performClick()
        await { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.avatarPresetsRecycler)?.childCount == 2 } // none, the preset
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.avatarPresetsRecycler).getChildAt(1).performClick()
        host.run()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.finishAvatarSelection).performClick()
        host.run()
        v<EditText>(R.id.textFirstname).setText("Maya")
        v<EditText>(R.id.textBio).setText("Vinyl collector")

        v<View>(R.id.finishEditing).performClick()
        await { synchronized(b) { me.profile!!.run { firstName == "Maya" && metaBio == "Vinyl collector" && urlAvatarImage == avatar } } &&
            AppManager.instance.currentUser?.profile?.metaBio == "Vinyl collector" } // and the app's user document
        v<View>(R.id.itemCloseButton).performClick()
        await { top() is UserProfileFragment && "Vinyl collector" in shown() }
    }

    @Test
    fun fansListPagesWithFollowButtons() { // J21
        repeat(21) { b.follow(b.addUser("fan$it").id, me.id) }
        openMyProfile()
        v<View>(R.id.metaBoxFans).performClick()
        await { top() !is UserProfileFragment && rows().adapter?.itemCount == 21 } // two pages
        AppRoutingManager.instance.backPressed() // out before the list hides its refresh spinner (2 s), and back in
        host.run(java.time.Duration.ofSeconds(3))
        v<View>(R.id.metaBoxFans).performClick()
        await { top() !is UserProfileFragment && rows().adapter?.itemCount == 21 }
        val first = rows().getChildAt(0)
        val fan = synchronized(b) { b.users.values.single { it.username == first.findViewById<TextView>(R.id.username).text } }
        first.findViewById<View>(R.id.followUser).performClick()
        await { synchronized(b) { b.following[me.id] == setOf(fan.id) } && first.findViewById<TextView>(R.id.followUser).text == "Unfollow" }
    }
}
