/*
 * Keeps the message list for either a feed post's comments or a live session chat, chosen by
 * setCommentType. Post comments come from the REST manager one page at a time, and each older page
 * is placed before the items already loaded. Live messages come instead from observers on the
 * socket manager's LiveData. sendMessage sends through whichever channel is active. REST
 * subscriptions collect in one CompositeDisposable that onCleared disposes.
 */
package co.lanvabex.sequences.global.messages

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.music.LiveSessionSocketManager
import co.lanvabex.models.FeedPostComment
import co.lanvabex.models.LiveSessionMessage
import co.lanvabex.models.ParsedMessage
import co.lanvabex.models.PostReportDataType
import co.lanvabex.models.core.ApiRequestModels
import co.lanvabex.sequences.global.messages.BottomMessagesViewManager.PostCommentType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.util.Date
import java.util.UUID

class PostMessagesViewModel(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner
) : ViewModel() {
    /**
     * Collects every REST subscription made here so onCleared can cancel any that are still
     * pending.
     */
    private val disposableSubscription = CompositeDisposable()
    /**
     * Selects the branch taken by both setCommentType and sendMessage, so it should be set through
     * setCommentType.
     */
    var postCommentType = PostCommentType.NONE
    var postSourceId: String? = null

    val quickCommentEmojiCodes =
        listOf(0x1F44D, 0x1F618, 0x1F602, 0x1F389, 0x1F613)

    val lastMessage = MutableLiveData<ParsedMessage>()
    val messages = MutableLiveData<MutableList<ParsedMessage>>()
    /**
     * For posts this is the server's total plus locally sent comments; live mode resets it to 0.
     */
    var totalMessages = 0
    /**
     * -1 means no page has loaded yet; loadMessages increments first, so the first request is for
     * page 0.
     */
    var lastLoadedMessagePage = -1

    fun loadMessages() {
        if (postSourceId == null) {
            totalMessages = 0
            // Keeps messages non-null, emitting an empty list when there is none yet.
            messages.value = messages.value ?: mutableListOf()

        } else {
            // A failed request decrements this again, so the next call retries the same page (for
            // example -1 → 0 → back to -1).
            lastLoadedMessagePage++

            RESTManager.instance.getPostComments(postSourceId!!, lastLoadedMessagePage)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        it.printStackTrace()
                        lastLoadedMessagePage--
                        messages.value = messages.value ?: mutableListOf()
                    },
                    onNext = {
                        totalMessages = it.total

                        messages.value =
                            (it.items.filter { comment ->
                                comment.user != null
                            }.map { comment ->
                                ParsedMessage(
                                    comment.body,
                                    comment.id,
                                    comment.userId,
                                    comment.timestamp,
                                    comment.user!!,
                                    PostReportDataType.COMMENT
                                )
                            }.toMutableList()).apply {
                                // Existing items follow the new page: with [c, d] loaded and page
                                // [a, b] arriving, the result is [a, b, c, d]. Comments without a
                                // user are dropped before mapping, so user!! cannot throw.
                                addAll(
                                    messages.value ?: mutableListOf()
                                )
                            }
                    }
                ).addTo(disposableSubscription)
        }
    }

    fun reportMessage(
        message: ParsedMessage,
        reportReason: String
    ) {
        // The result is not moved to the main thread, and a success does nothing.
        RESTManager.instance.reportPost(
            ApiRequestModels.PostReportRequest(
                message.userId, reportReason,
                message.messageId,
                message.reportDataType.keyName
            )
        ).subscribeBy(
            onError = {
                it.printStackTrace()
            },
            onNext = {

            }
        ).addTo(disposableSubscription)
    }

    fun setCommentType(commentType: PostCommentType, sourceId: String? = null) {
        this.postCommentType = commentType
        postSourceId = sourceId

        // Each branch first removes both live observers, so switching modes or repeating LIVE
        // never leaves duplicate registrations.
        when (commentType) {
            PostCommentType.POST -> {
                LiveSessionSocketManager.instance.currentSessionMessages.removeObserver(
                    liveSessionMessageObserver
                )

                LiveSessionSocketManager.instance.lastSessionMessage.removeObserver(
                    liveSessionLastMessageObserver
                )

                // Resets paging and clears the list so loadMessages fetches page 0 into an empty
                // list.
                lastLoadedMessagePage = -1
                totalMessages = 0
                messages.value = mutableListOf()

                loadMessages()
            }

            PostCommentType.LIVE -> {
                totalMessages = 0

                LiveSessionSocketManager.instance.currentSessionMessages.removeObserver(
                    liveSessionMessageObserver
                )

                LiveSessionSocketManager.instance.lastSessionMessage.removeObserver(
                    liveSessionLastMessageObserver
                )

                // Both observers are bound to lifecycleOwner, so they also stop when that owner is
                // destroyed.
                LiveSessionSocketManager.instance.currentSessionMessages.observe(
                    lifecycleOwner, liveSessionMessageObserver
                )

                LiveSessionSocketManager.instance.lastSessionMessage.observe(
                    lifecycleOwner, liveSessionLastMessageObserver
                )
            }

            else -> {
                LiveSessionSocketManager.instance.currentSessionMessages.removeObserver(
                    liveSessionMessageObserver
                )

                LiveSessionSocketManager.instance.lastSessionMessage.removeObserver(
                    liveSessionLastMessageObserver
                )
            }
        }
    }

    /**
     * Replaces the whole list on every emission; entries without a user are filtered out before
     * user!! runs.
     */
    private val liveSessionMessageObserver = Observer<MutableList<LiveSessionMessage>> {
        messages.value = it.filter {
            it.user != null
        }.map {
            ParsedMessage(
                it.body, it.id, it.userId, it.timestamp, it.user!!, PostReportDataType.LIVE_MESSAGE
            )
        }.toMutableList()
    }

    private val liveSessionLastMessageObserver = Observer<LiveSessionMessage> {
        // A null message passes through and sets lastMessage to null, but a non-null message with
        // no user is skipped and the previous value stays.
        if (it != null && it.user == null) return@Observer
        lastMessage.value = it?.let { liveMessage ->

            ParsedMessage(
                liveMessage.body,
                liveMessage.id,
                liveMessage.userId,
                liveMessage.timestamp,
                liveMessage.user!!,
                PostReportDataType.LIVE_MESSAGE
            )
        }
    }

    /**
     * completion reports true or false when a send is attempted; with no source id in POST mode,
     * no session in LIVE mode, or any other type, it is never invoked.
     */
    fun sendMessage(messageBody: String, completion: ((Boolean) -> Unit)? = null) {
        when (postCommentType) {
            PostCommentType.POST -> {
                postSourceId?.let { sourceId ->
                    if (messageBody.trim().isEmpty()) {
                        completion?.invoke(false)
                        return
                    }

                    // The comment gets a client-made random id and the current time, and the same
                    // values are shown locally.
                    val postComment = FeedPostComment(
                        UUID.randomUUID().toString(),
                        messageBody.trim(),
                        sourceId,
                        AppManager.instance.currentUserId ?: "",
                        Date(),
                        user = AppManager.instance.currentUser
                    )

                    // completion runs on the main thread once the server answers, but the local
                    // list below is updated right away without waiting for it.
                    RESTManager.instance.sendComment(postComment).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                        onError = {
                            it.printStackTrace()
                            completion?.invoke(false)
                        },
                        onNext = {
                            completion?.invoke(true)
                        }
                    ).addTo(disposableSubscription)

                    // The current list is changed in place and then reassigned, because the
                    // assignment is what notifies observers.
                    val tempMessages =
                        (this.messages.value
                            ?: mutableListOf()).apply {
                            add(
                                ParsedMessage(
                                    postComment.body,
                                    postComment.id,
                                    postComment.userId,
                                    postComment.timestamp,
                                    postComment.user!!,
                                    PostReportDataType.COMMENT
                                )
                            )
                        }

                    // Keeps the count in step with the comment just appended.
                    totalMessages++
                    messages.value = tempMessages
                }
            }

            PostCommentType.LIVE -> {
                totalMessages = 0

                // With no current session, nothing is sent and completion is not invoked.
                LiveSessionSocketManager.instance.currentSession?.let { currentSession ->
                    if (messageBody.trim().isNotEmpty()) {
                        // Success is reported by the socket manager through the passed completion.
                        LiveSessionSocketManager.instance.sendLiveMessage(
                            currentSession.id, messageBody.trim(), completion
                        )

                    } else {
                        completion?.invoke(false)
                    }
                }
            }
            else -> {
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels any pending REST calls so their callbacks no longer update this model.
        disposableSubscription.dispose()
    }
}
