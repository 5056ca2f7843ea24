/*
 * Supplies the discover-users list straight from RESTManager and toggles following a user,
 * changing the User object locally before the server request is sent.
 */
package co.lanvabex.sequences.feed.view_models

import android.content.Context

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

import co.lanvabex.global.extensions.Optional
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.User

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

class FeedDiscoverUsersViewModel(private val context: Context, private val lifecycleOwner: LifecycleOwner) : ViewModel()
{
    private val disposableSubscription = CompositeDisposable()

    fun loadDiscoverUsers(): Observable<Optional<List<User>>> = RESTManager.instance.getDiscoverUsers()

    override fun onCleared() {
        super.onCleared()
        this.disposableSubscription.dispose()
    }

    fun updateFollowing(user: User, completion: (() -> Unit)? = null)
    {
        // Both changes happen before the request; e.g. an unfollowed user with 10 fans becomes
        // followed with 11 at once.
        user.isFollowed = !user.isFollowed
        user.countFans += if (user.isFollowed) 1 else -1

        // completion runs on the main thread whether the request succeeds or fails, and the
        // subscription joins disposableSubscription so clearing the ViewModel disposes it.
        RESTManager.instance
                .userSetFollowed(user.id, user.isFollowed)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            it.printStackTrace()
                            completion?.let { it1 -> it1() }
                        },
                        onNext  = {
                            completion?.let { it1 -> it1() }
                        }).addTo(this.disposableSubscription)
    }
}
