/*
 * Keeps the app-wide login and session state in one lazily created instance. The user id, login
 * stage, phone fields, device token and load timestamps are read from and written to
 * SharedPreferencesManager on every property access, so nothing is cached here, and the current
 * user is fetched from DBManager by that id. initialize must run before initializeNavigationStack,
 * which picks the first screen from the stored login stage. At HOME it also starts a session that
 * loads the feed flag, notification settings and alert count. All network subscriptions go into
 * one CompositeDisposable, which exit and logout clear.
 */
package co.lanvabex.managers

import android.content.Context
import androidx.lifecycle.MutableLiveData
import co.lanvabex.managers.SharedPreferencesManager.SharedPrefKey
import co.lanvabex.managers.music.MusicProvidersManager
import co.lanvabex.models.DataShare
import co.lanvabex.models.DataShareType
import co.lanvabex.models.User
import co.lanvabex.models.UserNotificationSettings
import co.lanvabex.sequences.login.permissions.LoginPermissionsActivity
import co.lanvabex.sequences.login.setup.SetupProfileActivity
import co.lanvabex.sequences.login.validate.ValidatePhoneNumberActivity
import co.lanvabex.sequences.main.MainActivity
import co.lanvabex.sequences.onboarding.OnboardingIntroActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

/**
 * The app's state across screens: who is logged in, how far the login went (persisted), the counters and
 * flags the main screens observe, and the first screen of the navigation stack.
 */
class AppManager {

    /**
     * Stored by name, so the order of the constants is not persisted, but renaming one makes a
     * stored value fall back to NONE.
     */
    enum class LoginStage { NONE, INTRO, PHONE_VALIDATION, SETUP_PROFILE, PERMISSION_REQUEST, HOME }

    companion object {
        val instance: AppManager by lazy {
            AppManager()
        }
    }

    private val disposableSubscription = CompositeDisposable()
    private val preferences: SharedPreferencesManager
        get() = SharedPreferencesManager.instance

    // Persisted login state

    var currentUserId: String?
        get() = preferences.getString(SharedPrefKey.PREFS_USER_ID)
        set(value) = preferences.putString(SharedPrefKey.PREFS_USER_ID, value)

    /**
     * Looked up in the database on every read; null when no user id is stored or no User document
     * has that id.
     */
    val currentUser: User?
        get() = currentUserId?.let { DBManager.instance.firstOrDefault(User::class.java, "id" to it) }

    /**
     * A missing or unknown stored name reads as NONE: a stored "HOME" gives HOME, and a stored
     * "FOO" gives NONE.
     */
    var currentLoginStage: LoginStage
        get() = preferences.getString(SharedPrefKey.PREFS_LOGIN_STAGE)?.let { name -> LoginStage.values().firstOrNull { it.name == name } } ?: LoginStage.NONE
        set(value) = preferences.putString(SharedPrefKey.PREFS_LOGIN_STAGE, value.name)

    var loginPropertyPhoneNumber: String?
        get() = preferences.getString(SharedPrefKey.PREFS_USER_FULL_PHONE)
        set(value) = preferences.putString(SharedPrefKey.PREFS_USER_FULL_PHONE, value)

    var loginPropertyPhoneAreaCode: String?
        get() = preferences.getString(SharedPrefKey.PREFS_USER_AREA_CODE)
        set(value) = preferences.putString(SharedPrefKey.PREFS_USER_AREA_CODE, value)

    var loginPropertyPhoneCountryISO: String?
        get() = preferences.getString(SharedPrefKey.PREFS_USER_PHONE_COUNTRY_ISO)
        set(value) = preferences.putString(SharedPrefKey.PREFS_USER_PHONE_COUNTRY_ISO, value)

    var loginPropertyPhoneNational: String?
        get() = preferences.getString(SharedPrefKey.PREFS_USER_NATIONAL_NUMBER)
        set(value) = preferences.putString(SharedPrefKey.PREFS_USER_NATIONAL_NUMBER, value)

    /** Epoch seconds after which a new validation code may be requested. */
    var loginPropertyNextPhoneVerification: Long?
        get() = preferences.getLong(SharedPrefKey.PREFS_USER_NEXT_PHONE_VERIFICATION)
        set(value) = preferences.putLong(SharedPrefKey.PREFS_USER_NEXT_PHONE_VERIFICATION, value)

    var deviceToken: String?
        get() = preferences.getString(SharedPrefKey.PREFS_USER_DEVICE_TOKEN)
        set(value) = preferences.putString(SharedPrefKey.PREFS_USER_DEVICE_TOKEN, value)

    /** Epoch seconds of the last playlist update loaded. */
    var lastPlaylistLoadTime: Long
        get() = preferences.getLong(SharedPrefKey.PREFS_LAST_USER_PLAYLISTS_LOAD) ?: 0L
        set(value) = preferences.putLong(SharedPrefKey.PREFS_LAST_USER_PLAYLISTS_LOAD, value)

    /** Epoch seconds of the last welcome popup shown. */
    var lastPopupFetch: Long
        get() = preferences.getLong(SharedPrefKey.PREFS_LAST_POPUP_FETCH) ?: 0L
        set(value) = preferences.putLong(SharedPrefKey.PREFS_LAST_POPUP_FETCH, value)

    // Session state

    var accountNotificationSettings = UserNotificationSettings(mutableListOf())
    /**
     * Written only after observeOn(mainThread), as LiveData.value requires; logout resets it to 0.
     */
    val alertCount = MutableLiveData<Long>()
    /**
     * Set to false when each home session starts, then to the boolean emitted by the feed request.
     */
    val feedGenerationCompleted = MutableLiveData<Boolean>()

    // Lifecycle

    fun initialize(context: Context) {
        // Migration runs before anything reads the preferences, including the sync flag read on
        // the next line.
        preferences.migratePreferences(context)
        // the device's contacts go to the backend each time the app comes to its home while the sync is on
        if (ContactsSyncManager.instance.contactSyncActive) ContactsSyncManager.instance.startSyncContacts(context)
    }

    fun initializeNavigationStack() {
        // NONE and INTRO both open onboarding. PHONE_VALIDATION reopens the validation screen with
        // the stored country ISO and national number, or with empty strings when they are missing.
        val url = when (currentLoginStage) {
            LoginStage.NONE, LoginStage.INTRO -> OnboardingIntroActivity.getInitializationUrl()
            LoginStage.PHONE_VALIDATION -> ValidatePhoneNumberActivity.getInitializationUrl(loginPropertyPhoneCountryISO ?: "", loginPropertyPhoneNational ?: "")
            LoginStage.SETUP_PROFILE -> SetupProfileActivity.initializationUrl
            LoginStage.PERMISSION_REQUEST -> LoginPermissionsActivity.getUrlBase()
            // Only the HOME stage starts the session loads here, before the main screen goes on
            // the stack.
            LoginStage.HOME -> {
                startHomeSession()
                MainActivity.getInitializationUrl()
            }
        }
        // clearStack = true makes this URL the only root, replacing whatever stack existed.
        AppRoutingManager.instance.createNavigationStack(url, clearStack = true)
    }

    fun initiateExitSequence() {
        // clear() disposes every pending request but leaves the container usable, so this same
        // instance can take new subscriptions later.
        disposableSubscription.clear()
    }

    fun refreshLoginStageData() {
        // Needs both a stored user id and the HOME stage; otherwise nothing is reloaded.
        if (currentUserId != null && currentLoginStage == LoginStage.HOME) {
            startHomeSession()
        }
    }

    fun refreshAlertCount() {
        // Errors only print the stack trace, so alertCount keeps its previous value.
        RESTManager.instance.getAlertsCount()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = { it.printStackTrace() }, onNext = { alertCount.value = it })
            .addTo(disposableSubscription)
    }

    /**
     * completion gets null synchronously, with no request, when dataId is null. It also gets null
     * when the request fails; otherwise it gets the generated DataShare on the main thread.
     */
    fun generateSharingUrl(type: DataShareType, dataId: String?, completion: (DataShare?) -> Unit) {
        if (dataId == null) {
            completion(null)
            return
        }
        RESTManager.instance.dataShareGenerateUrl(type, dataId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = { completion(null) }, onNext = { completion(it) })
            .addTo(disposableSubscription)
    }

    fun logout() {
        // Pending requests are disposed first, so no late response writes into the state being
        // reset below.
        disposableSubscription.clear()
        MusicProvidersManager.instance.logoutFromProviders()
        RESTManager.logout()
        // The preferences are wiped before the login stage is written, so INTRO is the only login
        // value left and the next start opens onboarding.
        preferences.destroyStore()
        DBManager.instance.clear()
        // Setting .value directly requires this method to be called on the main thread.
        feedGenerationCompleted.value = false
        alertCount.value = 0L
        accountNotificationSettings = UserNotificationSettings(mutableListOf())
        currentLoginStage = LoginStage.INTRO
    }

    // The feed is generated once per session; the main screens wait for it

    private fun startHomeSession() {
        // postValue may be called from any thread; the false is delivered on the main thread.
        feedGenerationCompleted.postValue(false)
        RESTManager.instance.generateInitialFeed()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = { it.printStackTrace() }, onNext = { feedGenerationCompleted.value = it })
            .addTo(disposableSubscription)
        // A response whose value is null leaves the previous settings in place.
        RESTManager.instance.getAccountNotificationSettings()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = { it.printStackTrace() }, onNext = { settings ->
                settings.value?.let { accountNotificationSettings = it }
            })
            .addTo(disposableSubscription)
        refreshAlertCount()
    }
}
