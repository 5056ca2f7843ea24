/*
 * Watches the feed's network loading state to switch off the refresh indicator and, after a load,
 * connects loaded feed entries to live sessions. Once the state is LOADED, each item in the
 * current paged snapshot requests a socket refresh. Story items then register the viewer by
 * position. Live-user items re-subscribe as a viewer to their session's event stream, update the
 * item on a track switch, and turn it into a recently played track when the stream stops.
 */
package co.lanvabex.sequences.feed

import androidx.lifecycle.Observer
import co.lanvabex.managers.music.LiveSessionSocketManager
import co.lanvabex.models.FeedPostDataType
import co.lanvabex.models.LiveSession
import co.lanvabex.models.global.NetworkLoadingState

internal class FeedViewModelRefreshCompletionObserverClosure(private val viewModel: FeedViewModel) : Observer<NetworkLoadingState> {
    /**
     * Handle observer on change.
     */
    override fun onChanged(status: NetworkLoadingState?) {

        val isNotLoading = status != NetworkLoadingState.LOADING
        // LOADING and FIRSTLOAD both leave the indicator on; any other state, including null,
        // clears it, and only if it is currently true.
        if (isNotLoading && status != NetworkLoadingState.FIRSTLOAD && viewModel.isRefreshingFeed.value == true) {

            viewModel.isRefreshingFeed.value = false
        }

        if (status == NetworkLoadingState.LOADED) {
            // mapIndexed is used only for the index; its result is discarded, and one socket
            // refresh is requested per snapshot item.
            viewModel.feedPostsLiveData.value?.snapshot()?.mapIndexed { idx, element ->

                LiveSessionSocketManager.instance.
                refreshSocketConnection {

                    if (element.type == FeedPostDataType.STORIES.keyName) {
                        viewModel.registerLiveViewer(idx)
                    } else if (element.type == FeedPostDataType.LIVE_USER.keyName) {
                        // A live-user item without a LiveSession payload is skipped.
                        val session = (element.generatedData as LiveSession?) ?: return@refreshSocketConnection

                        // Make sure we're only listening as a viewer on one stream at a time.
                        LiveSessionSocketManager.instance.stopEventStreamListener(
                            LiveSessionSocketManager.LiveSessionHookType.VIEWER,
                            session.id
                        )

                        LiveSessionSocketManager.instance.startEventStreamListener(
                            LiveSessionSocketManager.LiveSessionHookType.VIEWER,
                            session
                        ) { eventType, dataItem ->

                            when (eventType) {
                                LiveSessionSocketManager.LiveSessionEventType.TRACK_SWITCH ->
                                    if (element.type == FeedPostDataType.LIVE_USER.keyName) {
                                        viewModel.postSetDataItem(idx, dataItem)
                                    }
                                LiveSessionSocketManager.LiveSessionEventType.STOP -> {
                                    // The ended session's track becomes the item's content under
                                    // the recently played type.
                                    viewModel.postUpdateType(
                                        idx, FeedPostDataType.RECENTLY_PLAYED_TRACK, session.track
                                    )

                                    // Make sure we stop listening to streams that have ended.
                                    LiveSessionSocketManager.instance.stopEventStreamListener(
                                        LiveSessionSocketManager.LiveSessionHookType.VIEWER,
                                        session.id
                                    )
                                }
                                else -> {}
                            }
                        }
                    }
                }
            }
        }
    }
}
