/*
 * Builds paging sources of FeedPost items keyed by Long for the current feed type, and publishes
 * each new source through LiveData for observers.
 */
package co.lanvabex.sequences.feed

import androidx.paging.DataSource

import androidx.lifecycle.MutableLiveData

import co.lanvabex.models.FeedPost

class FeedDataFactory : DataSource.Factory<Long, FeedPost>() {

    val dataSourceLiveData = MutableLiveData<FeedDataSource>()
    /**
     * Setting feedType builds and publishes a new source immediately.
     */
    var feedType: FeedViewModel.FeedType = FeedViewModel.FeedType.MAIN
        set(value) {
            field = value
            // Build a fresh data source for the new feed type
            create()
        }

    private var feedDataSource: FeedDataSource? = null

    override fun create(): DataSource<Long, FeedPost> {
        return FeedDataSource(feedType).also {
            feedDataSource = it
            // postValue lets create() run off the main thread; rapid posts may reach observers
            // only as the latest.
            dataSourceLiveData.postValue(it)
        }
    }

}
