/*
 * Supplies a pager with one LoginPermissionsItemFragment page per LoginPermissionItem in items,
 * with page n built from items[n]. getItem creates each fresh page, and instantiateItem covers
 * every page the base adapter returns, so all pages share the same view model and delegate. The
 * companion holds string key constants.
 */
package co.lanvabex.sequences.login.permissions

import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import co.lanvabex.sequences.login.permissions.LoginPermissionsViewModel.LoginPermissionStage

/**
 * The delegate may be null, and pages then receive null. items is a var, and getCount and getItem
 * read its current value on each call.
 */
class LoginPermissionsAdapter(
        fragmentManager: FragmentManager,
        val viewModel: LoginPermissionsViewModel,
        val delegate: LoginPermissionsItemFragment.LoginPermissionRequestDelegate? = null,
        var items : List<LoginPermissionItem>
) :
        FragmentStatePagerAdapter(fragmentManager) {
    /**
     * An empty items list yields zero pages.
     */
    override fun getCount(): Int {
        return items.size
    }

    /**
     * position must lie in 0 until items.size, or items[position] throws
     * IndexOutOfBoundsException.
     */
    override fun getItem(position: Int): Fragment {
        return LoginPermissionsItemFragment.newInstance(position, items[position]).apply {
            viewModel = this@LoginPermissionsAdapter.viewModel
            delegate = this@LoginPermissionsAdapter.delegate
        }
    }

    // A page the system restored (after a configuration change) was not made by getItem: it gets the view model and delegate here
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The cast holds for pages made by getItem, since it only returns
        // LoginPermissionsItemFragment.
        return (super.instantiateItem(container, position) as LoginPermissionsItemFragment).apply {
            viewModel = this@LoginPermissionsAdapter.viewModel
            delegate = this@LoginPermissionsAdapter.delegate
        }
    }

    /**
     * Being a data class, two items with equal fields compare equal and share a hashCode.
     */
    data class LoginPermissionItem(
        @LayoutRes val layoutId: Int,
        @DrawableRes val backgroundImageResourceId: Int,
        @DrawableRes val iconResourceId: Int,
        val permissionTitle: String,
        val permissionSubTitle: String,
        val permissionDescription: String,
        val actionText: String,
        val skipCommentText: String,
        val skipCommentSkips: Boolean,
        val permissionStage: LoginPermissionStage,
    ) {
        /**
         * Each key's value is the same text as its constant name.
         */
        companion object {
            const val keyItemPosition = "keyItemPosition"
            const val keyLayoutId = "keyLayoutId"
            const val keyActionText = "keyActionText"
            const val keyBackgroundImageResourceId = "keyBackgroundImageResourceId"
            const val keyIconResourceId = "keyIconResourceId"
            const val keyPermissionTitle = "keyPermissionTitle"
            const val keyPermissionSubTitle = "keyPermissionSubTitle"
            const val keyPermissionDescription = "keyPermissionDescription"
            const val keySkipCommentText = "keySkipCommentText"
            const val keySkipCommentSkips = "keySkipCommentSkips"
            const val keyPermissionStage = "keyPermissionStage"
        }
    }
}
