/*
 * Responds to message-row events from the comments adapter on behalf of PostMessagesFragment,
 * using its view model, adapter and context. The more-options event opens a bottom option sheet
 * with two actions. Show-profile collapses the comments, shrinks an expanded split view or else
 * navigates back, then pushes the author's profile. Report collects a reason in a popup, hands it
 * to the view model and shows a confirmation. The load-more event sets the adapter to loading and
 * asks the view model for more messages.
 */
package co.lanvabex.sequences.global.messages

import co.lanvabex.R
import co.lanvabex.global.dialogs.popup.PopupDialog
import co.lanvabex.global.views.bottom_option_sheet.BottomOptionSheet
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.managers.music.MusicProvidersManager
import co.lanvabex.models.ParsedMessage
import co.lanvabex.sequences.global.splitview.SplitViewManager
import co.lanvabex.sequences.profile.user.UserProfileFragment

class PostMessagesFragmentInitializeViewsClosure constructor(private val fragment: PostMessagesFragment) : BottomMessagesAdapter.MessageItemSelectionDelegate {
	override fun moreOptionsClicked(message: ParsedMessage) {
		val mSheet = BottomOptionSheet()
		mSheet.setSheetTitle(fragment.getString(R.string.comments_more_options_title))
		mSheet.addAction(fragment.getString(R.string.comments_more_option_show_profile), R.drawable.icon_option_original_post) {
			BottomMessagesViewManager.instance.setCommentsExpanded(false)

			// Repeats the collapse only when the shared sheet state still reads EXPANDED after the
			// first call.
			if(BottomMessagesViewManager.instance.sheetState.value == BottomMessagesViewManager.CommentsSheetState.EXPANDED) {
				BottomMessagesViewManager.instance.setCommentsExpanded(false)
			}

			//if the split view is expanded, shrink it instead of going back
			if(SplitViewManager.instance.currentExpandLevel == SplitViewManager.ExpandLevel.EXPANDED) {
				// A missing now-playing provider id falls back to 0 for the lookup; a null
				// provider or null settings counts as not a video player, which leads to MINIFIED.
				val provider = MusicProvidersManager.instance.getProviderById(MusicPlayerManager.instance.nowPlayingTrackProvider.value?.providerId ?: 0)

				if(provider?.settings?.isVideoPlayer == true) {
					SplitViewManager.instance.setExpandLevel(SplitViewManager.ExpandLevel.LARGE)
				} else {
					SplitViewManager.instance.setExpandLevel(SplitViewManager.ExpandLevel.MINIFIED)
				}
			} else {
				AppRoutingManager.instance.backPressed()
			}

			// Runs after the split-view change or the back navigation, pushing the author's
			// profile into fragmentContainer with slide animations.
			AppRoutingManager.instance.addFragmentToNavigationStack(
				UserProfileFragment.getInitializationUrl(message.userId, message.user), R.id.fragmentContainer, Pair(Pair(R.anim.slide_left, R.anim.slide_right), Pair(R.anim.slide_left, R.anim.slide_right)), null)
		}
		mSheet.addAction(fragment.getString(R.string.comments_more_option_report), R.drawable.icon_option_report) {
			PopupDialog.PopupDialogBuilder()
				.setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_QUESTION_POSITIVE)
				.setCustomButtonLayout(PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_DOUBLE)
				.setBodyType(PopupDialog.PopupDialogBuilder.PopupDialogBodyType.POPUP_INPUT_BODY_MULTILINE)
				.setInputHint(fragment.getString(R.string.comment_report_input_hint))
				.setTitle(fragment.getString(R.string.popup_title_comment_report))
				.setCancelable(true)
				.setDismissButton(fragment.getString(R.string.cancel), null)
				.setActionButton(fragment.getString(R.string.report)) { input ->
					fragment.viewModel.reportMessage(message, input ?: "-")

					// The report is sent with the typed reason, or "-" when the input is null, and
					// this confirmation opens straight away without checking the outcome.
					PopupDialog.PopupDialogBuilder()
						.setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_NOTIFICATION)
						.setCustomButtonLayout(PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_SINGLE)
						.setBodyType(PopupDialog.PopupDialogBuilder.PopupDialogBodyType.POPUP_TEXT_BODY)
						.setTitle(fragment.getString(R.string.popup_title_comment_reported))
						.setBody(fragment.getString(R.string.popup_body_comment_reported))
						.setCancelable(true)
						.setDismissButton(fragment.getString(R.string.ok), {})
						.build(fragment.context!!).show()
				}
				.build(fragment.context!!).show()
		}
		// Uses the fragment's fragmentManager, falling back to its childFragmentManager when that
		// is null.
		mSheet.show(fragment.fragmentManager ?: fragment.childFragmentManager, "BOTTOM_OPTION_SHEET_TAG")
	}

	override fun loadMoreMessagesClicked() {
		// Sets the adapter to loading before the request starts.
		fragment.messagesAdapter.setLoading(true)
		fragment.viewModel.loadMessages()
	}
}
