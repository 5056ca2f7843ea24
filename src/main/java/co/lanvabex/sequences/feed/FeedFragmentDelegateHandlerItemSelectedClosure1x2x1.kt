/*
 * Error callback that prints the throwable's stack trace and then swallows it.
 */
package co.lanvabex.sequences.feed

object FeedFragmentDelegateHandlerItemSelectedClosure1x2x1 : (Throwable)->Unit {

    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
