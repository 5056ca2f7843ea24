/*
 * Acts as a mutable property reference to storyDailyItem, bound to one fragment instance, so code
 * given this object can read or replace that field.
 */
package co.lanvabex.sequences.feed.feed_item_views

import co.lanvabex.models.DailyUserPost
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class FeedStoriesItemGridFragmentOnViewCreatedClosure2(fragment: FeedStoriesItemGridFragment) : MutablePropertyReference0(fragment) {
    override fun getOwner(): KDeclarationContainer =
        Reflection.getOrCreateKotlinClass(FeedStoriesItemGridFragment::class.java)
    override val name: String get() = "storyDailyItem"
    override fun getSignature(): String = "getStoryDailyItem()Lco/lanvabex/models/DailyUserPost;"
    /**
     * Both accessors cast the bound receiver back to the fragment. The setter also casts its value
     * to a non-null DailyUserPost, so passing null throws.
     */
    override fun get(): Any? {
        return (this.receiver as FeedStoriesItemGridFragment).storyDailyItem
    }
    override fun set(value: Any?) {
        (this.receiver as FeedStoriesItemGridFragment).storyDailyItem = value as DailyUserPost
    }
}
