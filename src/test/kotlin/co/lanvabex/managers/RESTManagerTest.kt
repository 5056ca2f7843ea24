package co.lanvabex.managers

import co.lanvabex.AppHost
import co.lanvabex.models.Playlist
import co.lanvabex.models.PlaylistTrack
import co.lanvabex.models.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date
import java.util.concurrent.TimeUnit

/** Issue 3: RESTManager and DBManager as the Application set them up, against the REST stand-in. */
@RunWith(RobolectricTestRunner::class)
class RESTManagerTest {
    private val host = AppHost()
    private val rest get() = RESTManager.instance

    private fun logIn() = host.backend.addUser("me").also { AppManager.instance.currentUserId = it.id }

    @Test
    fun phoneLoginThenAProtectedCallReauthenticatesByUserId() {
        val auth = rest.accountLoginPhone("972501234567").blockingFirst()
        AppManager.instance.currentUserId = auth.userId // as the login screen does; the token itself isn't kept
        // no Bearer token yet: HTTP 401, then /account/auth with the user id, then the call again
        val user = rest.validatePhoneAuth(host.backend.validationCodeFor(auth.userId)!!).blockingFirst()
        assertEquals(auth.userId, user.id)
        assertNotNull(RESTManager.requestToken)
    }

    @Test
    fun aTokenAboutToExpireIsRefreshedBeforeTheCall() {
        val me = logIn()
        rest.getUserFollowing(me.id, 0).blockingFirst() // 401, then /account/auth gives a token
        val old = RESTManager.requestToken!!.copy(expires = Date(System.currentTimeMillis() + 5_000))
        RESTManager.requestToken = old
        rest.getUserFollowing(me.id, 0).test().awaitDone(20, TimeUnit.SECONDS).assertComplete()
        val refreshed = RESTManager.requestToken!!
        assertTrue(refreshed.token != old.token && refreshed.expires.time > old.expires.time)
    }

    @Test
    fun anErrorCodeInTheEnvelopeSurfacesAsTheAppsError() {
        host.backend.addUser("taken")
        logIn()
        rest.validateUsername("taken").test().awaitDone(10, TimeUnit.SECONDS).assertErrorMessage("409")
    }

    @Test
    fun datesRoundTripInSeconds() {
        logIn()
        val track = host.backend.addTrack("Song", "Artist")
        val sent = Date(1_600_000_000_000L)
        val playlist = rest.createPlaylist(Playlist(title = "Mine", playlistTracks = mutableListOf(PlaylistTrack(trackId = track.id, timestampUpdated = sent))))
            .blockingFirst().value!!
        assertEquals(sent.time, host.backend.playlists[playlist.id]!!.entries.single().updated)
        assertEquals(sent, playlist.playlistTracks!!.single().timestampUpdated)
    }

    @Test
    fun theLocalStoreUpsertsByIdAndLogoutEmptiesIt() {
        val db = DBManager.instance
        db.insertOrUpdateDocument(User(id = "u-1", username = "first"))
        db.insertOrUpdateDocument(User(id = "u-1", username = "second"))
        db.insertOrUpdateDocument(Playlist(id = "p-1", title = "Mine"))
        assertEquals(listOf("second"), db.find<User>("id" to "u-1").map { it.username })

        AppManager.instance.logout() // the next user must not see this one's documents
        assertTrue(db.find<User>().isEmpty() && db.find<Playlist>().isEmpty())
    }
}
