package co.lanvabex.sequences.login.permissions

import android.os.Bundle
import android.view.View

import androidx.viewpager.widget.ViewPager

import co.lanvabex.R
import co.lanvabex.global.dialogs.loader.LoaderDialog
import co.lanvabex.global.utilities.AnalyticsLogger
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.PermissionManager
import co.lanvabex.managers.RoutingScreen
import co.lanvabex.managers.RoutingScreenFactory
import co.lanvabex.managers.SocialManager
import co.lanvabex.sequences.main.MainActivity

import com.jakewharton.rxbinding2.view.clicks

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.activity_login_permissions.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Onboarding pager that asks for one permission per page. The skip button moves to the next page,
 * and on the last page it becomes Finish and opens the main screen.
 */
class LoginPermissionsActivity: RoutingScreen(), LoginPermissionsItemFragment.LoginPermissionRequestDelegate {
    companion object: RoutingScreenFactory {
        override var urlHost: String = "loginPermissions"
        override var screenClass: Class<*> = LoginPermissionsActivity::class.java
        override var arguments: MutableList<Bundle>? = null
        override var fragmentContainerId: Int? = null
        override var queryFormat: String? = null

        val initializationUrl: String
            get() = getUrlBase()
    }

    private lateinit var loginPermissionsAdapter: LoginPermissionsAdapter
    private val disposableSubscription = CompositeDisposable()
    private val permissionResultJobs = Job()
    private var permissionItemList = mutableListOf<LoginPermissionsAdapter.LoginPermissionItem>()
    private val viewModel = LoginPermissionsViewModel(this)

    internal val loaderSettingPermission = LoaderDialog(this)

    /**
     * Page order is Facebook, contacts, notifications, location, providers, on-top. Each page
     * except providers is added only while its login or permission is still missing.
     */
    private fun initializePermissionPages() {
        if (!SocialManager.instance.isSocialLoggedIn(this, SocialManager.SocialLoginType.SOCIAL_LOGIN_FACEBOOK)) {
            permissionItemList.add(LoginPermissionsAdapter.LoginPermissionItem(
                R.layout.fragment_login_permissions_template,
                R.drawable.screen_background_permissions_facebook,
                R.drawable.login_permissions_icon_facebook,
                getString(R.string.permission_facebook_title),
                getString(R.string.permission_facebook_subtitle),
                getString(R.string.permission_facebook_description),
                getString(R.string.permission_facebook_action),
                getString(R.string.permission_facebook_skip_comment),
                true,
                LoginPermissionsViewModel.LoginPermissionStage.PERMISSION_STAGE_FACEBOOK
            ))
        }

        if (!PermissionManager.instance.hasPermission(PermissionManager.PermissionType.CONTACTS)) {
            permissionItemList.add(LoginPermissionsAdapter.LoginPermissionItem(
                R.layout.fragment_login_permissions_template,
                R.drawable.screen_background_permissions_contacts,
                R.drawable.login_permissions_icon_contacts,
                getString(R.string.permission_contacts_title),
                getString(R.string.permission_contacts_subtitle),
                getString(R.string.permission_contacts_description),
                getString(R.string.permission_contacts_action),
                getString(R.string.permission_contacts_skip_comment),
                true,
                LoginPermissionsViewModel.LoginPermissionStage.PERMISSION_STAGE_CONTACTS
            ))
        }

        if (!PermissionManager.instance.hasPermission(PermissionManager.PermissionType.PUSH_NOTIFICATIONS)) {
            permissionItemList.add(LoginPermissionsAdapter.LoginPermissionItem(
                R.layout.fragment_login_permissions_template,
                R.drawable.screen_background_permissions_notifications,
                R.drawable.login_permissions_icon_notifications,
                getString(R.string.permission_notifications_title),
                getString(R.string.permission_notifications_subtitle),
                getString(R.string.permission_notifications_description),
                getString(R.string.permission_notifications_action),
                getString(R.string.permission_notifications_skip_comment),
                true,
                LoginPermissionsViewModel.LoginPermissionStage.PERMISSION_STAGE_NOTIFICATIONS
            ))
        }

        if (!PermissionManager.instance.hasPermission(PermissionManager.PermissionType.LOCATION)) {
            permissionItemList.add(LoginPermissionsAdapter.LoginPermissionItem(
                R.layout.fragment_login_permissions_template,
                R.drawable.screen_background_permissions_location,
                R.drawable.login_permissions_icon_location,
                getString(R.string.permission_gps_title),
                getString(R.string.permission_gps_subtitle),
                getString(R.string.permission_gps_description),
                getString(R.string.permission_gps_action),
                getString(R.string.permission_gps_skip_comment),
                true,
                LoginPermissionsViewModel.LoginPermissionStage.PERMISSION_STAGE_LOCATION
            ))
        }

        // The providers page is added unconditionally, so the list always has at least one page.
        // This keeps permissionItemList[currentItem] and size-1 valid elsewhere.
        permissionItemList.add(LoginPermissionsAdapter.LoginPermissionItem(
            R.layout.fragment_login_permissions_template,
            R.drawable.screen_background_permissions_providers,
            R.drawable.login_permissions_icon_providers,
            getString(R.string.permission_providers_title),
            getString(R.string.permission_providers_subtitle),
            getString(R.string.permission_providers_description),
            getString(R.string.permission_providers_action),
            getString(R.string.permission_providers_skip_comment),
            true,
            LoginPermissionsViewModel.LoginPermissionStage.PERMISSION_STAGE_PROVIDERS
        ))

        if (!PermissionManager.instance.hasPermission(PermissionManager.PermissionType.ON_TOP)) {
            permissionItemList.add(LoginPermissionsAdapter.LoginPermissionItem(
                R.layout.fragment_login_permissions_template,
                R.drawable.screen_background_permissions_bgmusic,
                R.drawable.login_permissions_icon_bgmusic,
                getString(R.string.permission_ontop_title),
                getString(R.string.permission_ontop_subtitle),
                getString(R.string.permission_ontop_description),
                getString(R.string.permission_ontop_action),
                getString(R.string.permission_ontop_skip_comment),
                true,
                LoginPermissionsViewModel.LoginPermissionStage.PERMISSION_STAGE_ONTOP
            ))
        }
    }

    private fun initializeIntroPager() {
        loginPermissionsAdapter = LoginPermissionsAdapter(
            supportFragmentManager,
            viewModel,
            this,
            permissionItemList
        )

        permissionsPager.adapter = loginPermissionsAdapter
        permissionsPagerIndicator.setViewPager(permissionsPager)

        // If no page matches the current stage, indexOfFirst returns -1, which ViewPager clamps to
        // the first page.
        permissionsPager.setCurrentItem(permissionItemList.indexOfFirst { it.permissionStage == viewModel.currentLoginPermissionStage }, true)

        permissionsPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // Keeps the view model's stage in step with the page actually shown.
                viewModel.currentLoginPermissionStage = permissionItemList[position].permissionStage
                handleCurrentPermissionPageState()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
        })

        // onPageSelected does not fire for the page set before the listener was added, so the
        // button state for the first page is set here.
        handleCurrentPermissionPageState()
    }

    private fun initializeButtonListeners() {
        disposableSubscription.add(permissionSkip.clicks()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                skipToNextPage()
            }
        )
    }

    private fun handleCurrentPermissionPageState() {
        // Pages whose skip comment skips hide the button, except on the last page
        permissionSkip.visibility = if (!permissionItemList[permissionsPager.currentItem].skipCommentSkips) View.VISIBLE
                                    else if (permissionsPager.currentItem != permissionItemList.size-1) View.GONE
                                    else View.VISIBLE

        // On the last page the button label reads Finish instead of Skip.
        if (permissionsPager.currentItem == permissionItemList.size-1) {
            permissionSkip.text = getString(R.string.finish)
        }
        else {
            permissionSkip.text = getString(R.string.skip)
        }
    }

    fun skipToNextPage() {
        // Skipping from the last page ends the flow. It logs the skip, marks the login stage as
        // HOME and routes to the main screen.
        if (permissionsPager.currentItem == permissionItemList.size-1) {
            AnalyticsLogger.instance.logEvent(AnalyticsLogger.AnalyticsEvent.SKIPPED_PERMISSIONS)
            AppManager.instance.currentLoginStage = (AppManager.LoginStage.HOME)
            AppRoutingManager.instance.createNavigationStack(MainActivity.getInitializationUrl(), true)
        }
        else {
            // The min() keeps the target index within the last page.
            permissionsPager.setCurrentItem(Math.min(permissionsPager.currentItem + 1, permissionItemList.size - 1), true)
        }

        // The button state is refreshed right away rather than waiting for the page change
        // callback.
        handleCurrentPermissionPageState()
    }

    override fun initializeFromArguments() {
        AppRoutingManager.instance.addNavigationStackInstance(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_permissions)

        initializePermissionPages()
        initializeIntroPager()
        initializeButtonListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the button click subscriptions along with the activity.
        disposableSubscription.dispose()
        // Cancels delayed permission results still pending, so they never advance the pager or
        // touch the loader after the activity is gone.
        permissionResultJobs.cancel()
    }

    override fun skipPermission() {
        skipToNextPage()
    }

    /**
     * Shows the loader while the view model checks the permission. The pager advances only when
     * the permission was granted.
     */
    override fun validatePermission(permissionName: String, permissionResultDelegate: (Boolean) -> Unit) {
        loaderSettingPermission.show()
        viewModel.validatePermission(this, permissionName) {
            // Results are handled on the main thread and run as children of permissionResultJobs,
            // so onDestroy can cancel them.
            GlobalScope.launch(Dispatchers.Main + permissionResultJobs) {
                // With a 1000 ms delay the loader stays visible for a second before the page moves
                // on.
                delay(1000)
                if (it)
                    skipToNextPage()

                // The delegate receives the result whether or not the permission was granted.
                permissionResultDelegate?.invoke(it)

                loaderSettingPermission.dismiss()
            }
        }
    }
}
