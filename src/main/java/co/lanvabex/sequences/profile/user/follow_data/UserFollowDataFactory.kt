package co.lanvabex.sequences.profile.user.follow_data

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import co.lanvabex.models.User

class UserFollowDataFactory : DataSource.Factory<Long, User>() {
    private var dataSource: UserFollowDataSource? = null
    private var userId: String? = null
    val dataSourceLiveData = MutableLiveData<UserFollowDataSource>()
    var dataType: UserProfileFollowViewModel.FollowDataType = UserProfileFollowViewModel.FollowDataType.NONE
        set(value) {
            field = value
            // the type's user id, kept here as the next screen's list may set another on the same type
            userId = value.userId
            create()
        }

    override fun create(): DataSource<Long, User> {
        dataSource = UserFollowDataSource(dataType, userId)
        dataSourceLiveData.postValue(dataSource)
        return dataSource!!
    }
}
