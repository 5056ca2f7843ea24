/*
 * Shows one page of a login permission walkthrough. newInstance packs an adapter item into the
 * fragment's arguments, and onCreateView reads them back to fill the inflated layout and to route
 * the action button's clicks to the delegate. When the delegate reports back,
 * handlePermissionActionButtonState maps the stage to a permission and sets the button's enabled
 * state and label from PermissionManager or SocialManager. viewModel must be assigned before that
 * method runs, and onCreateView calls it only if it already is. The click subscription is held in
 * disposableSubscription until onDestroy.
 */
package co.lanvabex.sequences.login.permissions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import co.lanvabex.R
import co.lanvabex.managers.PermissionManager
import co.lanvabex.managers.SocialManager

import com.jakewharton.rxbinding2.view.clicks

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class LoginPermissionsItemFragment : Fragment() {
    /**
     * When this is null, taps on the action button and the skip comment reach no handler.
     */
    var delegate: LoginPermissionRequestDelegate? = null
    /**
     * Holds the click subscription made in onCreateView and is disposed in onDestroy.
     */
    private val disposableSubscription = CompositeDisposable()
    /**
     * Holds the stage as its enum name, and valueOf turns it back into the enum. valueOf throws
     * IllegalArgumentException for a name that is not a constant.
     */
    private lateinit var permissionStageName: String
    private lateinit var actionButton: TextView
    /**
     * Restored as the label while the permission is not yet held. It is empty when the argument is
     * missing.
     */
    private lateinit var permissionActionText: String

    interface LoginPermissionRequestDelegate {
        /**
         * The fragment ignores the Boolean it is given and re-reads the state itself in
         * handlePermissionActionButtonState.
         */
        fun validatePermission(permissionStageName: String, onActionRegistered : (Boolean) -> Unit)
        fun skipPermission()
    }

    /**
     * handlePermissionActionButtonState reads this, so calling that method before assignment
     * throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: LoginPermissionsViewModel

    companion object {
        /**
         * Each key is written once in newInstance and read once in onCreateView.
         */
        private const val keyLayoutId = "keyLayoutId"
        private const val keyPermissionTitle = "keyPermissionTitle"
        private const val keyPermissionSubTitle = "keyPermissionSubTitle"
        private const val keyPermissionDescription = "keyPermissionDescription"
        private const val keyActionText = "keyActionText"
        private const val keyPermissionStage = "keyPermissionStage"
        private const val keyBackgroundImageResourceId = "keyBackgroundImageResourceId"
        private const val keyIconResourceId = "keyIconResourceId"
        private const val keySkipCommentText = "keySkipCommentText"
        private const val keySkipCommentSkips = "keySkipCommentSkips"
        private const val keyItemPosition = "keyItemPosition"

        /**
         * Arguments go in a Bundle so that they are restored when the framework re-creates the
         * fragment.
         */
        fun newInstance(position:Int, item : LoginPermissionsAdapter.LoginPermissionItem ) : LoginPermissionsItemFragment {

            val bundle = Bundle().apply {
                putInt(keyLayoutId,item.layoutId)
                putInt(keyBackgroundImageResourceId,item.backgroundImageResourceId)
                putInt(keyIconResourceId,item.iconResourceId)
                putString(keyPermissionTitle,item.permissionTitle)
                putString(keyPermissionSubTitle,item.permissionSubTitle)
                putString(keyPermissionDescription,item.permissionDescription)
                putString(keyActionText,item.actionText)
                // Stored by name because a Bundle has no enum type.
                putString(keyPermissionStage,item.permissionStage.name)
                putString(keySkipCommentText,item.skipCommentText)
                putBoolean(keySkipCommentSkips,item.skipCommentSkips)
                // onCreateView later puts this value on the root view as its tag.
                putInt(keyItemPosition,position)

            }
            return LoginPermissionsItemFragment().apply {
                arguments = bundle
            }
        }

    }


    /**
     * For example, if the stage maps to a permission id that is already held, the button is
     * disabled and shows permission_granted. Otherwise it is enabled with the original label.
     */
    fun handlePermissionActionButtonState(){

        val stage = LoginPermissionsViewModel.LoginPermissionStage.valueOf(permissionStageName)

        val permissionId = viewModel.permissionForStage(stage)

        if(permissionId != null) {

            if (PermissionManager.instance.hasPermission(permissionId)) {
                actionButton.isEnabled = false
                actionButton.text = getString(R.string.permission_granted)
            } else {
                actionButton.isEnabled = true
                actionButton.text = permissionActionText
            }
        }

        // Only stages with no mapped permission reach here, so the two ifs never both apply.
        if(permissionId == null) {

            when (stage) {
                LoginPermissionsViewModel.LoginPermissionStage.PERMISSION_STAGE_FACEBOOK -> {
                    // If the fragment has no context, the button is left as it is.
                    context?.let { context ->
                        if (SocialManager.instance.isSocialLoggedIn(context, SocialManager.SocialLoginType.SOCIAL_LOGIN_FACEBOOK)) {
                            actionButton.isEnabled = false
                            actionButton.text = getString(R.string.permission_facebook_granted)
                        } else {
                            actionButton.isEnabled = true
                            actionButton.text = permissionActionText
                        }
                    }
                }
                // The button is re-enabled after a click, but its label is not changed.
                LoginPermissionsViewModel.LoginPermissionStage.PERMISSION_STAGE_PROVIDERS -> {
                    actionButton.isEnabled = true
                }
                else -> {
                }
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A missing arguments bundle yields 0 for the ints and null for the strings.
        val argsBundle = arguments ?: Bundle()

        val root = inflater.inflate(argsBundle.getInt(keyLayoutId), container, false)
        val permissionTitle: TextView = root.findViewById(R.id.permissionTitle)
        val permissionImage: ImageView = root.findViewById(R.id.permissionImage)
        val permissionSubTitle: TextView = root.findViewById(R.id.permissionSubTitle)
        val permissionDescription: TextView = root.findViewById(R.id.permissionDescription)
        val backgroundImage: ImageView = root.findViewById(R.id.backgroundImage)
        val skipComment: TextView = root.findViewById(R.id.skipComment)
        actionButton = root.findViewById(R.id.acceptPermission)

        permissionTitle.text = argsBundle.getString(keyPermissionTitle)
        permissionImage.setImageResource(argsBundle.getInt(keyIconResourceId))
        permissionSubTitle.text = argsBundle.getString(keyPermissionSubTitle)
        permissionDescription.text = argsBundle.getString(keyPermissionDescription)
        backgroundImage.setImageResource(argsBundle.getInt(keyBackgroundImageResourceId))
        skipComment.text = argsBundle.getString(keySkipCommentText)
        permissionActionText = argsBundle.getString(keyActionText) ?: ""
        actionButton.text = permissionActionText

        // Tags the page's root view with its position.
        root.tag =argsBundle.getInt(keyItemPosition)



        // A missing stage falls back to PERMISSION_STAGE_NONE. That stage reaches the empty else
        // branch only if the view model maps no permission to it.
        permissionStageName = argsBundle.getString(keyPermissionStage) ?: LoginPermissionsViewModel.LoginPermissionStage.PERMISSION_STAGE_NONE.name

        val clicks = actionButton.clicks()

        // The button is disabled at once so that repeat taps cannot start a second request. It is
        // re-enabled only through the delegate's callback.
        disposableSubscription.add(clicks.observeOn(AndroidSchedulers.mainThread()).subscribe{
            actionButton.isEnabled = false
            delegate?.validatePermission(permissionStageName){
                handlePermissionActionButtonState()
            }

        })

        // The skip comment is made clickable only when the item asks for it.
        if (argsBundle.getBoolean(keySkipCommentSkips)) {
            skipComment.setOnClickListener {
                delegate?.skipPermission()
            }
        }


        // The view model may be assigned only after the fragment is created
        if(this::viewModel.isInitialized){
            handlePermissionActionButtonState()
        }

        return root
    }

    /**
     * Disposing here ends the click subscription together with the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposableSubscription.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }


}
