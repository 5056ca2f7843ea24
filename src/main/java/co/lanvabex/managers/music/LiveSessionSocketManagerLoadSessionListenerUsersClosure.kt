/*
 * Fetches the listeners of the manager's current session from the sync server and adds them to
 * that session. The session id is sent as a text message. Each streamed batch of items is parsed
 * into users and appended, with duplicates cleared after every batch. On completion the session is
 * published through currentSessionHook. With no current session, session id or stub, nothing is
 * requested and nothing is published.
 */
package co.lanvabex.managers.music

import app.message.ItemList
import app.message.TextMessage
import co.lanvabex.models.LiveUser
import co.lanvabex.models.User
import io.grpc.stub.StreamObserver

internal class LiveSessionSocketManagerLoadSessionListenerUsersClosure(
    private val manager: LiveSessionSocketManager
) : () -> Unit
{
    override fun invoke()
    {
        try
        {
            manager.currentSession?.let { currentSession ->
                currentSession.id?.let { currentSessionId ->
                    val serviceStub = manager.serviceStub
                    if (serviceStub != null)
                    {
                        val textMessageBuilder = TextMessage.newBuilder()
                        textMessageBuilder.text = currentSessionId
                        val itemObserver = object : StreamObserver<ItemList?>
                        {
                            override fun onCompleted()
                            {
                                manager.currentSession?.clearListenerDuplicates()
                                manager.currentSessionHook.publish(manager.currentSession)
                            }

                            override fun onError(t: Throwable?)
                            {
                                t?.printStackTrace()
                            }

                            override fun onNext(value: ItemList?)
                            {
                                // currentSession is looked up again on every callback, so if it is
                                // replaced mid-stream, later batches go into the new session.
                                value?.let { listenerList ->
                                    if (manager.currentSession?.liveListeners.isNullOrEmpty())
                                    {
                                        manager.currentSession?.liveListeners = mutableListOf()
                                    }
                                    listenerList.items?.forEach { sessionUserAt ->
                                        val user = manager.gsonParser.fromJson(sessionUserAt.value, User::class.java)
                                        user?.let { _user ->
                                            manager.currentSession?.liveListeners?.add(LiveUser(_user, sessionUserAt.isEnabled))
                                        }
                                    }
                                }
                                manager.currentSession?.clearListenerDuplicates()
                            }
                        }
                        serviceStub.getLiveListeners(textMessageBuilder.build(), itemObserver)
                    }
                }
            }
        }
        catch (e: java.lang.Exception)
        {
            e.printStackTrace()
        }
    }
}
