/*
 * Wraps a fragment as a no-argument function returning its feedViewModel, read anew on every
 * invocation.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.sequences.feed.FeedViewModel

internal class UserProfileFeedBaseFragmentOnDestroyViewClosure(private val fragment: UserProfileFeedBaseFragment) : () -> FeedViewModel {
    override fun invoke(): FeedViewModel = fragment.feedViewModel
}
