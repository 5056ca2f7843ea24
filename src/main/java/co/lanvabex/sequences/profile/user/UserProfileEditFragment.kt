/*
 * Shows an editable profile form and saves it through UserProfileEditViewModel. The companion
 * builds the routing URL, putting a user id and a Gson-serialized User in the query, each run
 * through toBase64UrlEncoded. initializeFromArguments reads both back from the fragment arguments.
 * onViewCreated then posts the parsed User to viewModel.user, and an observer class fills the form
 * from it. Only if that step ran first is there a user to post. The finish button validates the
 * form, calls updateProfile and turns each reported ProfileEditState into loader text or a popup.
 * The profileEdited flag decides whether the close button asks before leaving.
 */
package co.lanvabex.sequences.profile.user

import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import co.lanvabex.R
import co.lanvabex.global.dialogs.loader.LoaderDialog
import co.lanvabex.global.dialogs.popup.PopupDialog
import co.lanvabex.global.extensions.toBase64UrlEncoded
import co.lanvabex.global.utilities.ContextLifecycleViewModelFactory
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.RoutingFragment
import co.lanvabex.managers.RoutingScreenFactory
import co.lanvabex.models.User

import com.google.gson.Gson

import io.reactivex.disposables.CompositeDisposable

class UserProfileEditFragment : RoutingFragment() {

    /**
     * Set to true by the avatar result callback and back to false after a successful save; while
     * true, closing the screen shows a confirmation popup.
     */
    internal var profileEdited = false

    /**
     * Created in onViewCreated; any use before that throws UninitializedPropertyAccessException.
     */
    internal lateinit var loadingProgressDialog: LoaderDialog

    internal lateinit var viewModel: UserProfileEditViewModel
    private val disposableSubscription: CompositeDisposable = CompositeDisposable()
    internal var editingStateSubscription: CompositeDisposable = CompositeDisposable()

    /**
     * After initializeFromArguments this is never null: the argument value, else the current user
     * id, else an empty string.
     */
    private var selectedUserId: String? = null
    private var selectedUserObject: User? = null

    companion object : RoutingScreenFactory {
        const val keyUserId = "keyUserId"
        const val keyUserObj = "keyUserObj"

        override fun createInstance(argumentPath: Bundle?): RoutingFragment {
            return UserProfileEditFragment().apply {
                arguments = argumentPath
            }
        }

        override var fragmentContainerId: Int? = null
        override var screenClass: Class<*> = UserProfileEditFragment::class.java
        override var urlHost: String = "userProfileEdit"
        /**
         * The two %s slots are filled in order by getInitializationUrl, first the encoded user id
         * and then the encoded user JSON.
         */
        override var queryFormat: String? = "keyUserId=%s&keyUserObj=%s"
        override var arguments: MutableList<Bundle>? = null

        /**
         * With user = null the JSON part is an empty string, which still goes through
         * toBase64UrlEncoded, so both query keys are always present.
         */
        fun getInitializationUrl(userId: String? = AppManager.instance.currentUserId, user: User? = null): String {
            val gson: Gson = RESTManager.instance.generateGsonSerializers()
            // Uses the RESTManager serializer Gson, while initializeFromArguments parses the value
            // with the RESTManager deserializer Gson.
            val gsonUser = if (user != null) gson.toJson(user).toString() else ""

            return "${this.getUrlBase()}?${
            String.format(
                queryFormat!!,
                (userId ?: "").toBase64UrlEncoded(),
                gsonUser.toBase64UrlEncoded()
            )
            }"
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_user_profile_edit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadingProgressDialog = LoaderDialog(view.context)

        // ViewModelProviders scopes the view model to this fragment, so later calls for the same
        // fragment return the same instance.
        viewModel = this.let {
            ViewModelProviders.of(
                it,
                ContextLifecycleViewModelFactory(
                    context!!,
                    it
                )
            ).get(UserProfileEditViewModel::class.java)
        }

        initializeListeners()
        initializeActionListeners()

        // postValue hands the value to the main thread later, so the form is filled after this
        // method returns, not during it.
        selectedUserObject?.let {
            viewModel.user.postValue(it)

        }
    }

    private fun initializeActionListeners() {

        // Without unsaved changes this goes straight back; otherwise the dismiss button only
        // closes the popup, and only the proceed button leaves.
        view!!.findViewById<ImageView>(R.id.itemCloseButton).setOnClickListener {
            if (profileEdited) {
                val popupDialog = PopupDialog.PopupDialogBuilder().setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_QUESTION_POSITIVE)
                    .setCustomButtonLayout(PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_DOUBLE)
                    .setTitle(this.getString(R.string.popup_title_user_edit_dismiss_confirmation))
                    .setBody(this.getString(R.string.popup_body_user_edit_dismiss_confirmation))
                    .setCancelable(true)
                    .setDismissButton(this.getString(R.string.cancel), null)
                    .setActionButton(this.getString(R.string.proceed)) {
                        AppRoutingManager.instance.backPressed()
                    }
                    .build(context!!)

                popupDialog.show()
            } else {
                AppRoutingManager.instance.backPressed()
            }
        }

        view!!.findViewById<TextView>(R.id.finishEditing).setOnClickListener {

            // validateFields also sets inline error text on every invalid field before this popup
            // appears.
            if (!this.validateFields()) {
                val popupDialog = PopupDialog.PopupDialogBuilder().setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_ERROR)
                    .setCustomButtonLayout(PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_SINGLE)
                    .setTitle(this.getString(R.string.user_profile_edit_popup_missing_fields_title))
                    .setBody(this.getString(R.string.user_profile_edit_popup_missing_fields_body))
                    .setCancelable(true)
                    .setDismissButton(this.getString(R.string.ok), null)
                    .build(context!!)

                popupDialog.show()
            } else {
                loadingProgressDialog.show()

                // The avatar argument is the URL already stored on the observed user's profile, or
                // an empty string when there is none.
                viewModel.updateProfile(
                    viewModel.user.value?.profile?.urlAvatarImage ?: "",
                    view!!.findViewById<EditText>(R.id.textStatus).text.toString(),
                    view!!.findViewById<EditText>(R.id.textBio).text.toString(),
                    view!!.findViewById<EditText>(R.id.textFirstname).text.toString(),
                    view!!.findViewById<EditText>(R.id.textLastname).text.toString(),
                    view!!.findViewById<EditText>(R.id.textEmail).text.toString(),
                    view!!.findViewById<EditText>(R.id.textInstagram).text.toString()
                ) {
                    // The loader stays open through AVATAR_UPLOAD and PROFILE_UPDATE, which only
                    // change its text; NONE, DONE and ERROR close it.
                    when (it) {
                        UserProfileEditViewModel.ProfileEditState.NONE -> {
                            loadingProgressDialog.dismiss()
                        }
                        UserProfileEditViewModel.ProfileEditState.AVATAR_UPLOAD -> {
                            loadingProgressDialog.setLoaderText(getString(R.string.loader_uploading_image))
                        }
                        UserProfileEditViewModel.ProfileEditState.PROFILE_UPDATE -> {
                            loadingProgressDialog.setLoaderText(getString(R.string.loader_setting_account))
                        }
                        UserProfileEditViewModel.ProfileEditState.DONE -> {
                            loadingProgressDialog.dismiss()

                            // Clearing the flag lets the close button leave without the discard
                            // prompt after a save.
                            profileEdited = false

                            PopupDialog.PopupDialogBuilder().setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_NOTIFICATION)
                                .setCustomButtonLayout(PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_SINGLE)
                                .setTitle(getString(R.string.popup_title_user_edit_success))
                                .setBody(getString(R.string.popup_body_user_edit_success))
                                .setCancelable(true)
                                .setDismissButton(getString(R.string.ok), null)
                                .build(context!!)
                                .show()
                        }
                        UserProfileEditViewModel.ProfileEditState.ERROR -> {
                            loadingProgressDialog.dismiss()

                            PopupDialog.PopupDialogBuilder().setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_ERROR)
                                .setCustomButtonLayout(PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_SINGLE)
                                .setTitle(getString(R.string.popup_title_user_edit_error))
                                .setBody(getString(R.string.popup_body_user_edit_error))
                                .setCancelable(true)
                                .setDismissButton(getString(R.string.ok), null)
                                .build(context!!)
                                .show()
                        }
                    }
                }
            }
        }

        view!!.findViewById<TextView>(R.id.editAvatar).setOnClickListener(UserProfileEditFragmentInitializeActionListenersClosure3(this))
    }

    private fun initializeListeners() {
        // The fragment itself is the lifecycle owner, so updates arrive only while the fragment is
        // at least started.
        viewModel.user.observe(this, UserProfileEditFragmentInitializeListenersClosure(this))
    }

    internal fun validateFields(): Boolean {
        var hasMissingFields = false

        // Only the first-name view is null-checked; the other fields are assumed to exist whenever
        // it does.
        if (!this.isRemoving && view!!.findViewById<EditText>(R.id.textFirstname) != null) {
            if (view!!.findViewById<EditText>(R.id.textFirstname).text.isEmpty()) {
                view!!.findViewById<EditText>(R.id.textFirstname).error = this.getString(R.string.user_profile_invalid_firstname)

                hasMissingFields = true
            } else {
                view!!.findViewById<EditText>(R.id.textFirstname).error = null
            }

            if (view!!.findViewById<EditText>(R.id.textLastname).text.isEmpty()) {
                view!!.findViewById<EditText>(R.id.textLastname).error = this.getString(R.string.user_profile_invalid_lastname)

                hasMissingFields = true
            } else {
                view!!.findViewById<EditText>(R.id.textLastname).error = null
            }

            if (view!!.findViewById<EditText>(R.id.textEmail).text.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(view!!.findViewById<EditText>(R.id.textEmail).text).matches()) {
                view!!.findViewById<EditText>(R.id.textEmail).error = this.getString(R.string.user_profile_invalid_email)

                hasMissingFields = true
            } else {
                view!!.findViewById<EditText>(R.id.textEmail).error = null
            }
        } else {
            // Nothing to validate while the fragment is being removed or has no fields
            return false
        }

        return !hasMissingFields
    }

    override fun initializeFromArguments() {
        selectedUserId = arguments?.getString(UserProfileEditFragment.keyUserId)
            ?: AppManager.instance.currentUserId ?: ""

        // Parses only when the key is present; malformed JSON makes Gson throw instead of leaving
        // selectedUserObject null.
        arguments?.getString(UserProfileEditFragment.keyUserObj)?.let {
            selectedUserObject =  RESTManager.instance.generateGsonDeserializers().fromJson(it, User::class.java)
        }
    }
}
