/*
 * A predicate that matches a LiveUser whose user id equals the captured session's userId. It
 * returns false for every other user.
 */
package co.lanvabex.managers.music

import co.lanvabex.models.LiveSession
import co.lanvabex.models.LiveUser

internal class LiveSessionSocketManagerStartListeningForConnectedLiveSessionClosure1x1x2(private val session: LiveSession) : (LiveUser) -> Boolean {

    override fun invoke(it: LiveUser): Boolean {
        return it.user.id == session.userId
    }
}
