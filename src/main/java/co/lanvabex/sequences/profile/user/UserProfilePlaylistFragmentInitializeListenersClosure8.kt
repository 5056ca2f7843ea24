/*
 * Opens a two-button popup with a text input, prefilled with the current playlist title or empty
 * when none is loaded. Confirming sends the entered name to viewModel.renamePlaylist. Cancel
 * dismisses with no callback.
 */
package co.lanvabex.sequences.profile.user

import android.view.View
import co.lanvabex.R
import co.lanvabex.global.dialogs.popup.PopupDialog.PopupDialogBuilder

class UserProfilePlaylistFragmentInitializeListenersClosure8(private val fragment: UserProfilePlaylistFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        val dialogBuilder = PopupDialogBuilder().setPopupType(PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_QUESTION_POSITIVE)
                .setCustomButtonLayout(PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_DOUBLE)
                .setBodyType(PopupDialogBuilder.PopupDialogBodyType.POPUP_INPUT_BODY)
                .setInputHint(fragment.getString(R.string.playlist_name_hint))
                .setTitle(fragment.getString(R.string.popup_title_playlist_rename))
                .setBody(fragment.viewModel.playlist.value?.title ?: "")
                .setCancelable(true)
                .setDismissButton(fragment.getString(R.string.cancel), null)
                .setActionButton(fragment.getString(R.string.rename)){
                    // A null input is treated as empty.
                    var playlistName = it ?: ""
                    // An empty name falls back to the untitled string, so renamePlaylist always
                    // gets a non-empty name; a name of only spaces is not empty and passes
                    // through.
                    if (playlistName.isEmpty()) {
                        playlistName = fragment.getString(R.string.untitled)
                    }
                    fragment.viewModel.renamePlaylist(playlistName)
                }
        // This throws if the fragment has no context.
        dialogBuilder.build(fragment.context!!).show()
    }
}
