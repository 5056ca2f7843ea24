package co.lanvabex.sequences.feed

import androidx.paging.DataSource

import androidx.lifecycle.MutableLiveData

import co.lanvabex.models.FeedPost

class FeedDataFactory : DataSource.Factory<Long, FeedPost>() {

    val dataSourceLiveData = MutableLiveData<FeedDataSource>()
    var feedType: FeedViewModel.FeedType = FeedViewModel.FeedType.MAIN
        set(value) {
            field = value
            // the type's user id, kept here as the next screen's feed may set another on the same type
            userId = value.userId
            // Build a fresh data source for the new feed type
            create()
        }

    private var feedDataSource: FeedDataSource? = null
    private var userId: String? = null

    override fun create(): DataSource<Long, FeedPost> {
        return FeedDataSource(feedType, userId).also {
            feedDataSource = it
            dataSourceLiveData.postValue(it)
        }
    }

}
