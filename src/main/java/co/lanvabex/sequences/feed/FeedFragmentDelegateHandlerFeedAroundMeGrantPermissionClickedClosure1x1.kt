package co.lanvabex.sequences.feed

internal class FeedFragmentDelegateHandlerFeedAroundMeGrantPermissionClickedClosure1x1(private val outer: FeedFragmentDelegateHandler) : (Boolean) -> Unit {
    override operator fun invoke(isGranted: Boolean) {
        // The adapter is lateinit and may not be set up yet
        if (isGranted && outer.fragment.isFeedAdapterInitialized()) {
            outer.fragment.feedAdapter.notifyDataSetChanged()
        }
    }
}
