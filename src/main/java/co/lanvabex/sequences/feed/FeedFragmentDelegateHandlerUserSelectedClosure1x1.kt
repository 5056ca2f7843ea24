/*
 * Refreshes one user in a discover row after that user is selected. It fetches the profile by id
 * and, on the main thread, writes the returned user into the row's list at userIdx, then posts
 * that list to the view model at the row's position. The Bundle argument is not read.
 */
package co.lanvabex.sequences.feed

import android.os.Bundle
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.FeedPost
import co.lanvabex.models.User
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

class FeedFragmentDelegateHandlerUserSelectedClosure1x1(
    private val handler: FeedDelegateHandler,
    private val user: User,
    private val position: Int,
    private val discoverPost: FeedPost,
    private val userIdx: Int
): (Bundle?) -> Unit {

    override fun invoke(bundle: Bundle?) {
        // The subscription is added to the fragment's disposableSubscription, so disposing that
        // set cancels the request. Errors are only printed, and a response with a null value
        // changes nothing.
        RESTManager.instance.getUserProfile(
            user.id
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = {
                it.printStackTrace()
            }, onNext = { user ->
                user.value?.let { userValue ->
                    handler.fragment.viewModel.postSetDataItem(
                        position,
                        (discoverPost.generatedData as MutableList<User>?)?.also {
                            it[userIdx] = userValue
                        }
                    )
                }
            })
            .addTo(handler.fragment.disposableSubscription)
    }
}
