/*
 * Base activity whose creation hands off to the subclass's initializeFromArguments, whose back key
 * collapses open panels before routing back, and which forwards activity and permission results to
 * the shared managers.
 */
package co.lanvabex.managers

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.managers.music.MusicProvidersManager
import co.lanvabex.sequences.global.messages.BottomMessagesViewManager
import co.lanvabex.sequences.global.splitview.SplitViewManager

abstract class RoutingScreen : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initializeFromArguments()
    }

    // region abstract methods
    abstract fun initializeFromArguments()
    // endregion

    // region open methods
    override fun onBackPressed() {
        // Each press undoes one layer: an expanded comments sheet closes first, then an expanded
        // split view shrinks, and only otherwise does routing go back.
        if(BottomMessagesViewManager.instance.sheetState.value == BottomMessagesViewManager.CommentsSheetState.EXPANDED) {
            BottomMessagesViewManager.instance.setCommentsExpanded(false)
        } else if(SplitViewManager.instance.currentExpandLevel == SplitViewManager.ExpandLevel.EXPANDED) {
            // A video provider shrinks to LARGE instead of MINIFIED; with nothing playing the id
            // falls back to 0, and a null provider or settings counts as not video.
            if(MusicProvidersManager.instance.getProviderById(MusicPlayerManager.instance.nowPlayingTrackProvider.value?.providerId ?: 0)?.settings?.isVideoPlayer ?: false)
                SplitViewManager.instance.setExpandLevel(SplitViewManager.ExpandLevel.LARGE)
            else
                SplitViewManager.instance.setExpandLevel(SplitViewManager.ExpandLevel.MINIFIED)
        } else {
            AppRoutingManager.instance.backPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode) {
            // Both codes reach the same handler; every result, matched or not, then goes to the
            // social manager's callback manager and to super.
            4593 -> AppRoutingManager.instance.returnExternalResult(resultCode, data)
            9568 -> AppRoutingManager.instance.returnExternalResult(resultCode, data)
        }

        SocialManager.instance.fbCallbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when(requestCode) {
            1389 -> PermissionManager.instance.permissionResultReceived(requestCode, permissions.toList(), grantResults)
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
    // endregion
}
