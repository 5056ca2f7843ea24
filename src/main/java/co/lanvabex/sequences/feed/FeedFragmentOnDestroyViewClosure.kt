/*
 * Exposes the fragment's viewModel as a bound, mutable property reference: get and set cast the
 * stored receiver to FeedFragment and read or assign viewModel, while name, owner and signature
 * describe that property.
 */
package co.lanvabex.sequences.feed

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Bound mutable reference to the fragment's viewModel property.
internal class FeedFragmentOnDestroyViewClosure(
    fragment: FeedFragment
) : MutablePropertyReference0(fragment) {

    override fun get(): Any? = (receiver as FeedFragment).viewModel

    /**
     * A value that is not a FeedViewModel fails the cast with ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as FeedFragment).viewModel = value as FeedViewModel
    }

    override val name: String get() = "viewModel"

    override fun getOwner(): KDeclarationContainer =
        Reflection.getOrCreateKotlinClass(FeedFragment::class.java)

    /**
     * JVM descriptor of the getter: no parameters, returns FeedViewModel.
     */
    override fun getSignature(): String =
        "getViewModel()Lco/lanvabex/sequences/feed/FeedViewModel;"
}
