/*
 * Sends the user's contacts to the backend through RESTManager. Device phone numbers are read on
 * an IO thread and normalized with libphonenumber, and Facebook friend ids come from a Graph API
 * friends request. The two sync switches are booleans in SharedPreferencesManager that this class
 * only stores; AppManager checks the contacts flag before calling startSyncContacts. Results and
 * errors are only logged.
 */
package co.lanvabex.managers

import android.content.Context
import android.provider.ContactsContract
import android.telephony.TelephonyManager
import co.lanvabex.global.extensions.showDLog
import co.lanvabex.global.extensions.showELog
import co.lanvabex.managers.SharedPreferencesManager.SharedPrefKey
import com.facebook.AccessToken
import com.facebook.GraphRequest
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.Locale

/**
 * Finds friends for the current user: sends the phone numbers of the device contacts and the ids of the
 * Facebook friends to the backend. Whether each sync is switched on is kept in the preferences.
 */
class ContactsSyncManager private constructor() {

    companion object {
        val instance: ContactsSyncManager by lazy {
            ContactsSyncManager()
        }
    }

    private val disposableSubscription = CompositeDisposable()

    var contactSyncActive: Boolean
        get() = SharedPreferencesManager.instance.getBoolean(SharedPrefKey.PREFS_CONTACT_SYNC_ACTIVE)
        set(value) = SharedPreferencesManager.instance.putBoolean(SharedPrefKey.PREFS_CONTACT_SYNC_ACTIVE, value)

    var facebookSyncActive: Boolean
        get() = SharedPreferencesManager.instance.getBoolean(SharedPrefKey.PREFS_FACEBOOK_SYNC_ACTIVE)
        set(value) = SharedPreferencesManager.instance.putBoolean(SharedPrefKey.PREFS_FACEBOOK_SYNC_ACTIVE, value)

    fun startSyncContacts(context: Context) {
        // Without the contacts permission the call returns silently; nothing is read or sent.
        if (!PermissionManager.instance.hasPermission(PermissionManager.PermissionType.CONTACTS)) return

        // The application context is passed so the background read holds no activity. The
        // empty-list filter means no request is made when no valid number was found.
        Observable.fromCallable { readContactPhones(context.applicationContext) }
            .subscribeOn(Schedulers.io())
            .filter { it.isNotEmpty() }
            .flatMap { phones -> RESTManager.instance.syncUserContacts(phones) }
            .subscribeBy(
                onError = { showELog(this, it.message ?: "") },
                onNext = { showDLog(this, "contacts synced") }
            )
            .addTo(disposableSubscription)
    }

    fun syncSocialContacts(type: SocialManager.SocialLoginType) {
        when (type) {
            SocialManager.SocialLoginType.SOCIAL_LOGIN_FACEBOOK -> {
                // Without a current Facebook access token nothing is requested.
                val accessToken = AccessToken.getCurrentAccessToken() ?: return

                GraphRequest.newMyFriendsRequest(accessToken) { friends, response ->
                    if (response?.error != null || friends == null) {
                        showELog(this, "facebook friends: ${response?.error?.errorMessage}")
                        return@newMyFriendsRequest
                    }

                    // optString returns an empty string for a friend without an id, and the filter
                    // drops it.
                    val friendIds = (0 until friends.length())
                        .mapNotNull { friends.optJSONObject(it)?.optString("id") }
                        .filter { it.isNotEmpty() }

                    // An empty id list sends nothing.
                    if (friendIds.isNotEmpty()) {
                        RESTManager.instance.syncFacebookContacts(friendIds)
                            .subscribeBy(
                                onError = { showELog(this, it.message ?: "") },
                                onNext = { showDLog(this, "facebook friends synced") }
                            )
                            .addTo(disposableSubscription)
                    }
                }.executeAsync()
            }
            SocialManager.SocialLoginType.SOCIAL_LOGIN_GMAIL -> {
                // Google sign-in gives no friend list to sync
            }
        }
    }

    /**
     * The distinct phone numbers of the device contacts in the app's own format: country code followed by the
     * national number (as the phone login sends it). Local numbers are read as numbers of the user's own region.
     */
    private fun readContactPhones(context: Context): List<String> {
        val phoneNumberUtil = PhoneNumberUtil.createInstance(context)
        val region = defaultRegion(context)
        // The LinkedHashSet drops duplicates and keeps first-seen order. For example, "+1 650 253
        // 0000" and "(650) 253-0000" read with region US both become "16502530000" and are stored
        // once.
        val phones = LinkedHashSet<String>()

        context.contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER),
            null,
            null,
            null
        )?.use { cursor ->
            val numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
            // A negative index, meaning the column was not returned, skips the loop and gives an
            // empty list.
            while (numberIndex >= 0 && cursor.moveToNext()) {
                val rawNumber = cursor.getString(numberIndex) ?: continue
                try {
                    val phoneNumber = phoneNumberUtil.parse(rawNumber, region)
                    // Numbers that parse but fail validation are dropped without a log entry.
                    if (phoneNumberUtil.isValidNumber(phoneNumber)) {
                        phones.add("${phoneNumber.countryCode}${phoneNumberUtil.getNationalSignificantNumber(phoneNumber)}")
                    }
                } catch (e: NumberParseException) {
                    // An unparseable number is logged and skipped, so one bad entry does not stop
                    // the read.
                    showDLog(this, "skipped contact number: ${e.message}")
                }
            }
        }

        // A null cursor from the query also ends here with an empty list.
        return phones.toList()
    }

    /**
     * The country ISO saved during phone login comes first, uppercased ("de" becomes "DE"), then
     * the telephony network country. "ZZ" is libphonenumber's unknown region, with which only
     * numbers written with a leading + and country code parse.
     */
    private fun defaultRegion(context: Context): String {
        AppManager.instance.loginPropertyPhoneCountryISO?.takeIf { it.isNotEmpty() }?.let { return it.uppercase(Locale.ROOT) }

        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val networkCountryCode = telephonyManager?.networkCountryIso?.uppercase(Locale.ROOT) ?: ""
        return if (networkCountryCode.isEmpty()) "ZZ" else networkCountryCode
    }
}
