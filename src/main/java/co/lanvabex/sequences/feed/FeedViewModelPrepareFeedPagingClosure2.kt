/*
 * Exposes FeedViewModel's feedPostsLiveData as a Kotlin mutable property reference, so code
 * holding the reference can read or replace the paged feed LiveData on the view model given as
 * receiver.
 */
package co.lanvabex.sequences.feed

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import co.lanvabex.models.FeedPost
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Mutable reference to FeedViewModel.feedPostsLiveData.
internal class FeedViewModelPrepareFeedPagingClosure2 (model: FeedViewModel) : MutablePropertyReference0(model) {
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(FeedViewModel::class.java)
    }

    override val name: String get() {
        return "feedPostsLiveData"
    }

    override fun getSignature(): String {
        // JVM getter signature of the property, ending in its LiveData return type.
        return "getFeedPostsLiveData()Landroidx/lifecycle/LiveData;"
    }

    override fun get(): Any? {
        return (this.receiver as FeedViewModel).feedPostsLiveData
    }

    /**
     * Generics are erased, so only the LiveData type is checked at runtime, not the PagedList or
     * FeedPost arguments.
     */
    @Suppress("UNCHECKED_CAST")
    override fun set(value: Any?) {
        (this.receiver as FeedViewModel).feedPostsLiveData = value as LiveData<PagedList<FeedPost>>
    }
}
