/*
 * Reacts to each profile setup state passed to this consumer by driving the owning activity's
 * continue button and progress loader. States that mean work is under way disable the button, and
 * NONE, ERROR or an unlisted state re-enable it. DONE keeps the button disabled, logs the setup
 * analytics event and routes to the permissions flow. ERROR stores a non-cancelable retry popup in
 * the activity's retryDialog field and shows it.
 */
package co.lanvabex.sequences.login.setup

import android.widget.TextView

import co.lanvabex.R
import co.lanvabex.global.dialogs.popup.PopupDialog
import co.lanvabex.global.utilities.AnalyticsLogger
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.sequences.login.permissions.LoginPermissionsActivity

import io.reactivex.functions.Consumer
internal class SetupProfileActivityInitializeBindingsClosure(internal val owner: SetupProfileActivity) : Consumer<SetupProfileViewModel.ProfileSetupState> {
    override fun accept(state: SetupProfileViewModel.ProfileSetupState?) {

        when (state) {
            SetupProfileViewModel.ProfileSetupState.NONE -> {
                owner.findViewById<TextView>(R.id.setupProfileContinue).isEnabled = true
                owner.loaderProfileSetupProgress.dismiss()
            }

            SetupProfileViewModel.ProfileSetupState.AVATAR_UPLOAD -> {
                owner.findViewById<TextView>(R.id.setupProfileContinue).isEnabled = false
                owner.loaderProfileSetupProgress.show()
                owner.loaderProfileSetupProgress.setLoaderText(owner.getString(R.string.loader_uploading_image))
            }

            SetupProfileViewModel.ProfileSetupState.SETUP_ACCOUNT, SetupProfileViewModel.ProfileSetupState.SETUP_PROFILE -> {

                owner.findViewById<TextView>(R.id.setupProfileContinue).isEnabled = false
                // These two states change only the loader text and never call show, so the
                // loader's visibility stays as the previous state left it.
                owner.loaderProfileSetupProgress.setLoaderText(owner.getString(R.string.loader_setting_account))
            }


            SetupProfileViewModel.ProfileSetupState.DONE -> {
                owner.findViewById<TextView>(R.id.setupProfileContinue).isEnabled = false
                // Unlike NONE and ERROR, success leaves the button disabled while the permissions
                // screen's initialization URL is pushed as a new navigation stack.
                owner.loaderProfileSetupProgress.dismiss()

                AnalyticsLogger.instance.logEvent(AnalyticsLogger.AnalyticsEvent.SETUP_PROFILE)

                AppRoutingManager.instance.createNavigationStack(LoginPermissionsActivity.initializationUrl, true)
            }

            SetupProfileViewModel.ProfileSetupState.ERROR -> {

                owner.findViewById<TextView>(R.id.setupProfileContinue).isEnabled = true
                owner.loaderProfileSetupProgress.dismiss()

                // When ERROR arrives again while the earlier popup is still visible, no second
                // popup is stacked, though the button and loader have already been reset above.
                if (owner.retryDialog?.isShowing == true) return

                // Cancel dismisses with no listener, and Retry hands this closure to
                // SetupProfileActivityInitializeBindingsClosure1x1; the result replaces any
                // earlier dialog kept in retryDialog.
                owner.retryDialog = PopupDialog.PopupDialogBuilder()
                        .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_ERROR)
                        .setCustomButtonLayout(PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_DOUBLE)
                        .setTitle(owner.getString(R.string.popup_title_profile_setup_error))
                        .setBody(owner.getString(R.string.popup_body_profile_setup_error))
                        .setCancelable(false)
                        .setDismissButton(owner.getString(R.string.cancel), null)
                        .setActionButton(owner.getString(R.string.retry), SetupProfileActivityInitializeBindingsClosure1x1(this))
                        .build(owner)

                owner.retryDialog?.show()
            }

            else -> {
                // A null state also lands here, since the parameter is nullable, and is treated
                // the same as NONE.
                owner.findViewById<TextView>(R.id.setupProfileContinue).isEnabled = true
                owner.loaderProfileSetupProgress.dismiss()
            }
        }
    }

}
