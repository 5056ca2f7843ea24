/*
 * Runs when a daily story is tapped. It sets the tapped entry's stories value to 0 in the feed's
 * story list, posts that list back to the view model at the row's position, then pushes the story
 * owner's profile opened on its STORY sub-screen.
 */
package co.lanvabex.sequences.feed

import co.lanvabex.R
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.models.DailyUserPost
import co.lanvabex.models.FeedPost
import co.lanvabex.sequences.profile.user.UserProfileFragment

class FeedFragmentDelegateHandlerStoryDailyPostClickedClosure1x2(
    private val handler: FeedDelegateHandler,
    private val storiesPost: FeedPost,
    private val storyIdx: Int,
    private val position: Int,
    private val story: DailyUserPost
) : () -> Unit {
    override fun invoke() {
        // view story
        (storiesPost.generatedData as List<DailyUserPost>?)?.let { storyList ->
            storyList[storyIdx].stories = 0
            handler.fragment.viewModel.postSetDataItem(position, storyList)
        }

        // on view user profile
        AppRoutingManager.instance.addFragmentToNavigationStack(
            UserProfileFragment.getInitializationUrl(
                story.userId, story.user,
                UserProfileFragment.ProfileSubScreenType.STORY
            ), R.id.homeNavigatorMasterContainer,

            Pair(
                R.anim.slide_left to R.anim.slide_right,
                R.anim.slide_left to R.anim.slide_right
            ),
            null
        )
    }
}
