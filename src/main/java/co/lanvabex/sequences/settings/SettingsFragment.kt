/*
 * Shows a settings list whose content depends on a screen type read from the fragment arguments,
 * and turns taps and switch toggles into permission requests, preference writes, server updates,
 * navigation or external intents. onViewCreated builds the view model for the current type, wires
 * a SettingsItemAdapter whose delegate forwards clicks to handleSelectedSetting and toggles to
 * handleCheckedSettingSwitch, then sets the nav bar title. Sub-screens are opened by pushing
 * another SettingsFragment through the routing URL built by the companion, so this one class
 * serves every settings level. Requests started by switch changes are collected in
 * disposableSubscription and cleared when the view is destroyed.
 */
package co.lanvabex.sequences.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R
import co.lanvabex.global.Globals
import co.lanvabex.global.dialogs.loader.LoaderDialog
import co.lanvabex.global.dialogs.popup.PopupDialog
import co.lanvabex.global.utilities.AnalyticsLogger
import co.lanvabex.global.utilities.ContextLifecycleViewModelFactory
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.ContactsSyncManager
import co.lanvabex.managers.PermissionManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.RoutingFragment
import co.lanvabex.managers.RoutingScreenFactory
import co.lanvabex.managers.SharedPreferencesManager
import co.lanvabex.managers.SharedPreferencesManager.SharedPrefKey
import co.lanvabex.managers.SocialManager
import co.lanvabex.models.UserNotificationSettings
import co.lanvabex.sequences.music_providers.MusicProvidersFragment
import co.lanvabex.sequences.settings.SettingsViewModel.SettingOptionType
import co.lanvabex.sequences.settings.SettingsViewModel.SettingScreenType
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.garlator.tfsdkui.TfSdkUiActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

/**
 * One routing fragment reused for every settings level; which items and title it shows is decided
 * only by settingsType.
 */
class SettingsFragment: RoutingFragment() {

    /**
     * Created in onViewCreated; the handlers that use it are reached only through the adapter
     * delegate, so they run after it exists.
     */
    internal lateinit var itemAdapter: SettingsItemAdapter

    /**
     * Stays DEFAULT unless initializeFromArguments replaces it; read when building items, choosing
     * the nav title and rebuilding after changes.
     */
    private var settingsType: SettingScreenType = SettingScreenType.DEFAULT

    private lateinit var viewModel: SettingsViewModel
    private var loadingProgressDialog: LoaderDialog? = null

    /**
     * Cleared, not disposed, in onDestroyView, so the same container can accept new requests if
     * the view is created again.
     */
    val disposableSubscription = CompositeDisposable()

    /**
     * The routing layer builds this screen through these factory members, passing a Bundle to
     * createInstance.
     */
    companion object: RoutingScreenFactory {
        const val keySettingType = "keySettingType"

        // Produces the query part of the routing URL; a screen type whose type value is 3 gives
        // "keySettingType=3", appended after "?" to the result of getUrlBase().
        override var queryFormat: String? = "$keySettingType=%d"
        fun getInitializationUrl(settingType: SettingScreenType = SettingScreenType.DEFAULT): String {
            // queryFormat is a nullable var, so this throws if it has been set to null.
            return "${getUrlBase()}?${String.format(queryFormat!!, settingType.type)}"
        }

        override var arguments: MutableList<Bundle>? = null
        override var fragmentContainerId: Int? = null
        override var urlHost: String = "settings"
        override var screenClass: Class<*> = SettingsFragment::class.java
        // The Bundle is stored unchanged as the fragment arguments; initializeFromArguments later
        // reads keySettingType from it as an Int.
        override fun createInstance(argumentPath: Bundle?): RoutingFragment {
            val fragment = SettingsFragment()
            fragment.arguments = argumentPath

            return fragment
        }
    }

    /**
     * Handles switch toggles only; option types not listed fall into the empty else branch and do
     * nothing.
     */
    private fun handleCheckedSettingSwitch(item: SettingsViewModel.SettingOptionType, checked: Boolean) {
        when (item) {
            SettingOptionType.CONNECT_SOCIAL_CONTACTS -> {
                // The contact-sync flag follows the switch only after the permission is granted,
                // and sync starts only when turning on; on denial the flag is forced false and the
                // list is redrawn.
                PermissionManager.instance.checkAndRequestPermission(activity!!, PermissionManager.PermissionType.CONTACTS) {success ->
                    if (success) {
                        ContactsSyncManager.instance.contactSyncActive = checked

                        if (checked)
                            ContactsSyncManager.instance.startSyncContacts(activity!!)
                    }
                    else {
                        ContactsSyncManager.instance.contactSyncActive = false
                        itemAdapter.notifyDataSetChanged()
                    }

                }
            }
            SettingOptionType.CONNECT_SOCIAL_FACEBOOK -> {
                // If already logged in, the Facebook flag follows the switch and a social sync
                // starts when turned on; if not logged in, turning on starts a login, and turning
                // off just clears the flag.
                if (SocialManager.instance.isSocialLoggedIn(context!!, SocialManager.SocialLoginType.SOCIAL_LOGIN_FACEBOOK)) {
                    ContactsSyncManager.instance.facebookSyncActive = checked

                    if (checked) {
                        ContactsSyncManager.instance.syncSocialContacts(SocialManager.SocialLoginType.SOCIAL_LOGIN_FACEBOOK)
                    }
                }
                else if (checked) {
                    SocialManager.instance.performSocialLogin(this, SocialManager.SocialLoginType.SOCIAL_LOGIN_FACEBOOK)
                    // The delegate is assigned right after performSocialLogin is called, receiving
                    // this fragment and the requested checked state.
                    SocialManager.instance.delegate = SettingsFragmentHandleCheckedSettingSwitchClosure2(this, checked)
                }
                else {
                    ContactsSyncManager.instance.facebookSyncActive = false
                }
            }

            SettingOptionType.PUSH_NOTIFICATIONS_SOCIAL -> {
                // The shared settings object is changed locally first, then the whole object is
                // sent, so the request carries every push type, not only the toggled one.
                AppManager.instance.accountNotificationSettings.updateSetting(UserNotificationSettings.PushNotificationType.PUSH_TYPE_SOCIAL, checked)

                // Added to disposableSubscription so the request is disposed if the view goes away
                // before it finishes.
                RESTManager.instance.updateAccountNotificationSettings(AppManager.instance.accountNotificationSettings).subscribeBy(onError = SettingsFragmentHandleCheckedSettingSwitchClosure3, onNext = SettingsFragmentHandleCheckedSettingSwitchClosure4).addTo(disposableSubscription)
            }

            SettingOptionType.PUSH_NOTIFICATIONS_FANS -> {
                AppManager.instance.accountNotificationSettings.updateSetting(UserNotificationSettings.PushNotificationType.PUSH_TYPE_FAN, checked)

                RESTManager.instance.updateAccountNotificationSettings(AppManager.instance.accountNotificationSettings).subscribeBy(onError = SettingsFragmentHandleCheckedSettingSwitchClosure5, onNext = SettingsFragmentHandleCheckedSettingSwitchClosure6).addTo(disposableSubscription)
            }

            SettingOptionType.PUSH_NOTIFICATIONS_FOLLOW_PLAYLIST -> {
                AppManager.instance.accountNotificationSettings.updateSetting(UserNotificationSettings.PushNotificationType.PUSH_TYPE_FOLLOW_PLAYLIST, checked)

                RESTManager.instance.updateAccountNotificationSettings(AppManager.instance.accountNotificationSettings).subscribeBy(onError = SettingsFragmentHandleCheckedSettingSwitchClosure7, onNext = SettingsFragmentHandleCheckedSettingSwitchClosure8).addTo(disposableSubscription)
            }

            SettingOptionType.PUSH_NOTIFICATIONS_FRIEND_JOIN -> {
                AppManager.instance.accountNotificationSettings.updateSetting(UserNotificationSettings.PushNotificationType.PUSH_TYPE_FRIEND_JOIN, checked)

                RESTManager.instance.updateAccountNotificationSettings(AppManager.instance.accountNotificationSettings).subscribeBy(onError = SettingsFragmentHandleCheckedSettingSwitchClosure9, onNext = SettingsFragmentHandleCheckedSettingSwitchClosure10).addTo(disposableSubscription)
            }

            // The equalizer flag is only written to preferences; no server request is made.
            SettingOptionType.TUNE_FORK_EQUALIZER_STATE -> SharedPreferencesManager.instance.putBoolean(SharedPrefKey.PREFS_GARLATOR_EQ_ACTIVE, checked)

            else -> {

            }
        }
    }

    /**
     * Handles plain taps on options; types not listed do nothing.
     */
    private fun handleSelectedSetting(item: SettingOptionType) {
        val slideInRight = R.anim.slide_right
        val slideOutLeft = R.anim.slide_left

        when(item) {
            SettingOptionType.PUSH_NOTIFICATIONS -> {
                // When the push permission is missing, a popup explains it first and the request
                // runs only after the user presses OK; otherwise the request runs at once.
                if (!PermissionManager.instance.hasPermission(PermissionManager.PermissionType.PUSH_NOTIFICATIONS)) {
                    // Explain the missing permission before asking for it
                    val dialog = PopupDialog.PopupDialogBuilder()
                        .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_NOTIFICATION)
                        .setCustomButtonLayout(PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_DOUBLE)
                        .setBodyType(PopupDialog.PopupDialogBuilder.PopupDialogBodyType.POPUP_TEXT_BODY)
                        .setTitle(getString(R.string.settings_popup_no_notification_permissions_title))
                        .setBody(getString(R.string.settings_popup_no_notification_permissions_body))
                        .setCancelable(true)
                        .setDismissButton(getString(R.string.cancel), null)
                        .setActionButton(getString(R.string.ok)) {
                            PermissionManager.instance.checkAndRequestPermission(activity!!, PermissionManager.PermissionType.PUSH_NOTIFICATIONS, SettingsFragmentHandleSelectedSettingClosure3x1)
                        }
                        .build(context!!)

                    dialog.show()
                }
                else {
                    PermissionManager.instance.checkAndRequestPermission(activity!!, PermissionManager.PermissionType.PUSH_NOTIFICATIONS, SettingsFragmentHandleSelectedSettingClosure4)
                }
            }
            SettingOptionType.CONNECT_SOCIAL -> {
                // Pushes a new SettingsFragment onto mainContainer for the social sub-screen, with
                // slide animations for both enter and exit pairs.
                AppRoutingManager.instance.addFragmentToNavigationStack(SettingsFragment.getInitializationUrl(SettingScreenType.CONNECT_SOCIAL),
                    R.id.mainContainer,
                    Pair(Pair(slideOutLeft, slideInRight), Pair(slideOutLeft, slideInRight)),
                    null, SettingsFragmentHandleSelectedSettingClosure2)
            }
            SettingOptionType.TUNE_FORK -> {
                // The TUNE_FORK option opens the TUNE_FORK_SETUP screen type, which
                // initializeNavbar titles with the tune fork string.
                AppRoutingManager.instance.addFragmentToNavigationStack(SettingsFragment.getInitializationUrl(SettingScreenType.TUNE_FORK_SETUP),
                    R.id.mainContainer,
                    Pair(Pair(slideOutLeft, slideInRight), Pair(slideOutLeft, slideInRight)),
                    null, SettingsFragmentHandleSelectedSettingClosure2)
            }
            // The request code is the TUNE_FORK_SETUP type value, which onActivityResult matches
            // to store the setup outcome.
            SettingOptionType.TUNE_FORK_SETUP -> startActivityForResult(Intent(context, TfSdkUiActivity::class.java), SettingScreenType.TUNE_FORK_SETUP.type)
            SettingOptionType.TUNE_FORK_DISABLE -> {
                // Clears both setup and equalizer flags, then rebuilds the items for the same
                // screen type and redraws the list.
                SharedPreferencesManager.instance.putBoolean(SharedPrefKey.PREFS_GARLATOR_WAS_SETUP, false)
                SharedPreferencesManager.instance.putBoolean(SharedPrefKey.PREFS_GARLATOR_EQ_ACTIVE, false)
                viewModel.initializeWithType(settingsType)
                itemAdapter.notifyDataSetChanged()
            }
            SettingOptionType.MUSIC_PROVIDERS -> {
                // Music providers are pushed as a subfragment, without naming a container.
                AppRoutingManager.instance.addSubfragmentToNavigationStack(MusicProvidersFragment.getInitializationUrl(),
                    Pair(Pair(slideOutLeft, slideInRight), Pair(slideOutLeft, slideInRight)))
            }
            SettingOptionType.VIEW_PRIVACY_POLICY -> {
                Utilities.openExternalUrl(getString(R.string.url_privacy_policy), context!!)
            }
            SettingOptionType.VIEW_TERMS -> {
                Utilities.openExternalUrl(getString(R.string.url_terms_of_use), context!!)
            }
            SettingOptionType.VIEW_COPYRIGHT_POLICY -> {
                Utilities.openExternalUrl(getString(R.string.url_copyright_policy), context!!)
            }
            SettingOptionType.VISIT_WEBSITE -> {
                Utilities.openExternalUrl(getString(R.string.url_website), context!!)
            }
            SettingOptionType.INVITE_FACEBOOK_FRIENDS -> {
                // Opens the Facebook share dialog for the app share link from Globals.
                val content = ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(Globals.urlShareApp))
                    .build()

                ShareDialog.show(this, content)
            }
            SettingOptionType.SHARE_APP -> {
                // A detached fragment has no activity; sharing, rating and feedback are then
                // silently skipped.
                val activity = this.activity
                if (activity != null) {
                    AnalyticsLogger.instance.logEvent(AnalyticsLogger.AnalyticsEvent.SHARE
                        .addParam("source", "settings")
                        .addParam("type", "app"))

                    val sharingIntent = Intent(Intent.ACTION_SEND)
                    // The share text is a format string whose placeholder is filled with the app
                    // share URL.
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.settings_share_app_content), getString(R.string.url_share_app)))
                    sharingIntent.type = "text/plain"

                    AppRoutingManager.instance.createExternalNavigationStack(activity, Intent.createChooser(sharingIntent, getString(R.string.settings_share_app_action_title)))
                }
            }
            SettingOptionType.RATE_APP -> {
                val activity = this.activity
                if (activity != null) {
                    val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + activity.packageName))
                    AppRoutingManager.instance.createExternalNavigationStack(activity, intent)
                }
            }
            SettingOptionType.FEEDBACK -> {
                val activity = this.activity
                if (activity != null) {
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.email_contact)))
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_contact_us_subject))
                    intent.type = "text/plain"
                    // On return from the chooser the keyboard is hidden.
                    AppRoutingManager.instance.createExternalNavigationStack(activity, Intent.createChooser(intent, getString(R.string.settings_share_app_action_title)), resultDelegate = {_, _ ->
                        Utilities.hideKeyboard(context!!)
                    })
                }
            }

            SettingOptionType.ONTOP_PERMISSIONS -> {
                // Requested only while attached to an activity.
                this.activity?.let {
                    PermissionManager.instance.checkAndRequestPermission(it, PermissionManager.PermissionType.ON_TOP)
                }
            }
            SettingOptionType.LOGOUT -> {
                // Logging out sits on the dismiss button and cancelling on the action button; the
                // popup is not cancelable, so one of them must be pressed.
                val dialog = PopupDialog.PopupDialogBuilder()
                    .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_QUESTION)
                    .setCustomButtonLayout(PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_DOUBLE)
                    .setTitle(getString(R.string.popup_logout_title))
                    .setBody(getString(R.string.popup_logout_body))
                    .setCancelable(false)
                    .setDismissButton(getString(R.string.logout)) {
                        // App logout runs first, then both Facebook and Gmail sessions are ended,
                        // and the navigation stack is rebuilt last.
                        AppManager.instance.logout()
                        SocialManager.instance.performSocialLogout(activity!!, SocialManager.SocialLoginType.SOCIAL_LOGIN_FACEBOOK)
                        SocialManager.instance.performSocialLogout(activity!!, SocialManager.SocialLoginType.SOCIAL_LOGIN_GMAIL)
                        AppManager.instance.initializeNavigationStack()
                    }.setActionButton(getString(R.string.cancel), null)
                    .build(context!!)

                dialog.show()
            }
            else -> {

            }
        }
    }

    /**
     * Uses requireView, so it can only run once the view exists; onViewCreated calls it last.
     */
    private fun initializeNavbar() {
        val titleView = requireView().findViewById<TextView>(R.id.navTitle)
        // Only the push notifications, connect social and tune fork setup types get their own
        // titles; every other type shows the generic settings title.
        val title = when (settingsType) {
            SettingScreenType.PUSH_NOTIFICATIONS -> {
                getString(R.string.settings_option_push_notifications)
            }
            SettingScreenType.CONNECT_SOCIAL -> {
                getString(R.string.settings_option_connect_social)
            }
            SettingScreenType.TUNE_FORK_SETUP -> getString(R.string.settings_option_tune_fork)
            else -> {
                getString(R.string.settings_nav_title)
            }
        }
        titleView.text = title

        val backNavView = requireView().findViewById<ImageView>(R.id.navBack)
        backNavView.setOnClickListener(SettingsFragmentInitializeNavbarClosure)
    }

    /**
     * With no arguments settingsType keeps DEFAULT; getInt returns 0 when the key is absent, and
     * fromType decides what 0 maps to.
     */
    override fun initializeFromArguments() {
        arguments?.let { parseUri ->
            val parseType = parseUri.getInt(keySettingType)

            settingsType = SettingScreenType.fromType(parseType)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    /**
     * Acts only on the tune fork setup request with RESULT_OK; the stored setup flag is the
     * test-passed extra, false when it or the data is missing, then the list is rebuilt.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SettingScreenType.TUNE_FORK_SETUP.type && resultCode == Activity.RESULT_OK) {
            SharedPreferencesManager.instance.putBoolean(SharedPrefKey.PREFS_GARLATOR_WAS_SETUP, data?.getBooleanExtra(TfSdkUiActivity.EXTRA_TEST_PASSED, false) ?: false)
            viewModel.initializeWithType(settingsType)
            itemAdapter.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        // Cleared before super so pending requests stop while the view is torn down.
        disposableSubscription.clear()

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the same view model is returned when the view is recreated;
        // initializeWithType is still called on every view creation.
        viewModel = ViewModelProviders.of(this, ContextLifecycleViewModelFactory(context!!, viewLifecycleOwner)).get(SettingsViewModel::class.java)
        viewModel.initializeWithType(settingsType)

        // The adapter is given viewModel.settingItems and a delegate that routes taps and switch
        // changes to the two handlers above.
        itemAdapter = SettingsItemAdapter(context!!, viewModel.settingItems, object: SettingsItemAdapter.SettingsSelectionDelegate {
            override fun onOptionClicked(type: SettingOptionType) {
                handleSelectedSetting(type)
            }

            override fun onOptionSwitchCheckChange(type: SettingOptionType, checked: Boolean) {
                handleCheckedSettingSwitch(type, checked)
            }
        })

        // Sets a vertical, non-reversed layout before the adapter is attached on the same
        // RecyclerView.
        requireView().findViewById<RecyclerView>(R.id.optionsRecycler).apply {
            layoutManager =  LinearLayoutManager(this@SettingsFragment.context, RecyclerView.VERTICAL, false)
        }

        requireView().findViewById<RecyclerView>(R.id.optionsRecycler).apply {
            adapter = itemAdapter
        }

        // Built from the view's context each time the view is created.
        loadingProgressDialog = LoaderDialog(view.context)

        initializeNavbar()
    }
}
