/*
 * Exposes a FeedFragment's feedAdapter as a mutable property reference bound to that fragment. get
 * and set go straight to the field, and owner, name and signature describe it for Kotlin
 * reflection.
 */
package co.lanvabex.sequences.feed

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class FeedFragmentDelegateHandlerFeedAroundMeGrantPermissionClickedClosure1x1x1(fragment: FeedFragment) :
    MutablePropertyReference0(fragment) {

    override fun get(): Any? = (receiver as FeedFragment).feedAdapter

    /**
     * A null value, or one that is not a FeedAdapter, makes the cast throw.
     */
    override fun set(value: Any?) {
        (receiver as FeedFragment).feedAdapter = value as FeedAdapter
    }

    override val name: String
        get() = "feedAdapter"

    override fun getOwner(): KDeclarationContainer = FeedFragment::class

    override fun getSignature(): String = "getFeedAdapter()Lco/lanvabex/sequences/feed/FeedAdapter;"
}
