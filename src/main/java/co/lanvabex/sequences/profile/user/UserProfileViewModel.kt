/*
 * Loads a user's profile and match value from RESTManager into the user LiveData, and applies
 * follow and privacy changes to it before the server confirms them. setProfileUser must run first,
 * since it sets userId, which reportUser reads. Every request subscription joins one
 * CompositeDisposable, which onCleared disposes, ending any still pending.
 */
package co.lanvabex.sequences.profile.user

import android.content.Context

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import co.lanvabex.global.extensions.Optional
import co.lanvabex.managers.DBManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.PrivacyMode
import co.lanvabex.models.User
import co.lanvabex.models.core.ApiRequestModels
import co.lanvabex.sequences.feed.FeedViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

class UserProfileViewModel(private val context: Context, private val lifecycleOwner: LifecycleOwner): ViewModel() {

    lateinit var userId: String
    val user = MutableLiveData<User>()
    private val disposableSubscription = CompositeDisposable()

    lateinit var profilePostsViewModel: FeedViewModel

    override fun onCleared() {
        super.onCleared()
        disposableSubscription.dispose()
    }

    fun setProfileUser(userId: String){
        this.userId = userId

        // The match request starts only after a profile arrives, and the inner observeOn puts the
        // LiveData write on the main thread. If the match request fails, the profile is still
        // published, just without a match.
        RESTManager.instance.getUserProfile(userId).subscribeBy(onError = { e -> e.printStackTrace() }, onNext = { userData: Optional<User> ->

            RESTManager.instance.getUserMatch(userId).observeOn(AndroidSchedulers.mainThread()).subscribeBy(onError =  { e -> e.printStackTrace(); user.value = userData.value}, onNext = { matchInt: Int ->
                val pairUserData = userData.value

                pairUserData?.match = matchInt

                user.value = pairUserData
            }).addTo(disposableSubscription)

        }).addTo(disposableSubscription)
    }

    fun reportUser( reportReason: String){
        RESTManager.instance.reportUserProfile(ApiRequestModels.UserReportRequest(userId, reportReason)).subscribeBy(onError = { e -> e.printStackTrace() }, onNext = { completed ->

        }).addTo(disposableSubscription)
    }

    fun updateFollowing(){
        var userData = user.value

        if (userData != null){
            // Toggles the follow state locally and adjusts the fan count to match: following a
            // user with 10 fans shows 11, and unfollowing shows 9. The server call comes
            // afterwards, and its failure only prints the trace.
            userData.isFollowed = !userData.isFollowed
            userData.countFans += if (!userData.isFollowed) -1 else 1;

            user.value = userData

            RESTManager.instance.userSetFollowed(userData.id, userData.isFollowed).subscribeBy(onError = { e -> e.printStackTrace() }, onNext = { response ->

            }).addTo(disposableSubscription)
        }
    }

    fun updatePrivacy(privacyMode: PrivacyMode){
        val userData = user.value
        // Kept so that the error handler can restore it.
        val previousPrivacyMode = userData?.profile?.privacyMode

        if (userData != null){
            userData.profile?.privacyMode = privacyMode.type
            user.value = userData
        }

        RESTManager.instance.updateUserPrivacy(privacyMode).subscribeBy(onError = { e ->
            e.printStackTrace()
            if (userData != null && previousPrivacyMode != null) {
                // On failure the earlier mode is put back, and nothing is restored if there was
                // none. postValue can be called from any thread.
                userData.profile?.privacyMode = previousPrivacyMode
                user.postValue(userData)
            }
        }, onNext = { response ->
            if (userData != null) {
                // The changed user is saved locally only after the server accepts the new mode.
                DBManager.instance.insertOrUpdateDocument(userData)
            }
        }).addTo(disposableSubscription)
    }
}
