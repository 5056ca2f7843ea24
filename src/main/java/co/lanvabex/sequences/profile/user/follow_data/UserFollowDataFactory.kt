/*
 * Builds paged User data sources keyed by Long for the current follow data type, and publishes
 * each new source through LiveData so observers can reach it.
 */
package co.lanvabex.sequences.profile.user.follow_data

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import co.lanvabex.models.User

class UserFollowDataFactory : DataSource.Factory<Long, User>() {
    private var dataSource: UserFollowDataSource? = null
    val dataSourceLiveData = MutableLiveData<UserFollowDataSource>()
    var dataType: UserProfileFollowViewModel.FollowDataType = UserProfileFollowViewModel.FollowDataType.NONE
        set(value) {
            field = value
            // Assigning a type immediately builds and posts a matching source.
            create()
        }

    override fun create(): DataSource<Long, User> {
        dataSource = UserFollowDataSource(dataType)
        // postValue can be called off the main thread and delivers the source to observers later.
        dataSourceLiveData.postValue(dataSource)
        return dataSource!!
    }
}
