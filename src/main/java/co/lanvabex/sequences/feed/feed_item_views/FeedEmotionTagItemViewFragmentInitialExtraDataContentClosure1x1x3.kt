/*
 * Delegate for the other-tags fragment whose user and chat click callbacks both do nothing.
 */
package co.lanvabex.sequences.feed.feed_item_views

import co.lanvabex.models.User

class FeedEmotionTagItemViewFragmentInitialExtraDataContentClosure1x1x3 : FeedEmotionTagItemOtherTagsFragment.FeedEmotionOtherTagsDelegate {
    override fun userChatClicked(user: User) { }
    override fun userClicked(user: User) { }
}
