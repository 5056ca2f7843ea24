/*
 * Keeps app settings in a private SharedPreferences file, writing each value as the Gson JSON of
 * what Encryption().encrypt returns for its UTF-8 text under a fixed passphrase, and storing it
 * under the key passed through toBase64(). The typed put and get overloads that take a
 * SharedPrefKey delegate to the String-key versions, and putting null removes the key. The
 * singleton must be set up with initialize(context) before instance is read. migratePreferences
 * copies values from a legacy EncryptedPreferences store into the new store once, guarded by
 * PREFS_DATA_MIGRATED, and then clears the legacy store. Rx subscriptions from network calls are
 * collected in one CompositeDisposable.
 */
package co.lanvabex.managers

import android.content.Context
import android.content.SharedPreferences
import android.telephony.TelephonyManager
import co.lanvabex.global.extensions.toBase64
import co.lanvabex.models.core.ApiRequestModels
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pddstudio.preferences.encrypted.EncryptedPreferences
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

class SharedPreferencesManager {

        /**
         * Key names in the legacy EncryptedPreferences store, read only during migration.
         */
        enum class FallbackSharedPrefs(var keyName: String) {
            FALLBACK_PREFS_HASH("hash"),
            FALLBACK_PREFS_USERPHONE("userPhone"),
            FALLBACK_PREFS_USERID("com.mugo.global.managers.userId"),
            FALLBACK_PREFS_FACEBOOKID("co.lanvabex.global.managers.facebookId"),
            FALLBACK_PREFS_GOOGLEID("co.lanvabex.global.managers.googleId"),
            FALLBACK_PREFS_ONBOARDING_STEP("sharedPrefKeyCurrentOnboardingStep")
        }

        /**
         * Keys of the current store; keyName, not the enum constant name, is what gets transformed
         * and stored.
         */
        enum class SharedPrefKey(var keyName: String) {
            PREFS_DATA_MIGRATED("co.lanvabex.migrated"),
            PREFS_USER_FULL_PHONE("co.lanvabex.user.fullPhone"),
            PREFS_USER_PHONE_COUNTRY_ISO("co.lanvabex.user.countryISO"),
            PREFS_USER_AREA_CODE("co.lanvabex.user.areaCode"),
            PREFS_USER_NATIONAL_NUMBER("co.lanvabex.user.nationalNumber"),
            PREFS_USER_NEXT_PHONE_VERIFICATION("co.lanvabex.user.nextPhoneVerification"),
            PREFS_USER_ID("co.lanvabex.user.id"),
            PREFS_USER_DEVICE_TOKEN("co.lanvabex.user.deviceToken"),
            PREFS_LOGIN_STAGE("co.lanvabex.loginStage"),
            PREFS_LOGIN_PERMISSION_STAGE("co.lanvabex.loginPermissionStage"),
            PREFS_LAST_USER_PLAYLISTS_LOAD("co.lanvabex.lastUserPlaylistLoadTime"),
            PREFS_LAST_POPUP_FETCH("co.lanvabex.lastPopupFetch"),
            PREFS_CONTACT_SYNC_ACTIVE("co.lanvabex.contactSyncActive"),
            PREFS_FACEBOOK_SYNC_ACTIVE("co.lanvabex.facebookSyncActive"),
            PREFS_PERMISSION_ONTOP_REQUESTED("co.lanvabex.permissionsOnTopRequested"),
            PREFS_PROFILE_SUGGESTION_CONTACTS("co.lanvabex.profile.suggestion.contacts"),
            PREFS_SPLITVIEW_TUTORIAL_DISPLAYED("co.lanvabex.splitview.tutorial.displayed"),
            PREFS_GARLATOR_WAS_SETUP("co.lanvabex.garlator.isSetup"),
            PREFS_GARLATOR_EQ_ACTIVE("co.lanvabex.garlator.equalizer.active")
        }

        /**
         * Set only by initialize; the instance getter checks it so the lateinit stores are never
         * read unassigned.
         */
        private var initialized = false
        private val gsonConverter : Gson = Gson()
        private lateinit var sharedPreferences : SharedPreferences
        private lateinit var fallbackPreferences : EncryptedPreferences
        private val disposableSubscription = CompositeDisposable()

        /**
         * Every encrypt and decrypt call uses this passphrase, so a value can only be read back
         * with the same result; a fresh CharArray is built on each call.
         */
        private fun generateEncPwd() : CharArray {
            return ("ENC_PASSPHRASE_PLACEHOLDER" + "ENC_PASSPHRASE_SUFFIX_PLACEHOLDER").toCharArray()
        }

        protected fun finalize() {
            this.disposableSubscription.dispose()
        }

        /**
         * Needs initialize to have run, since it reads fallbackPreferences; the flag is written at
         * the end, so later calls do nothing until destroyStore clears it.
         */
        fun  migratePreferences(context: Context) {
            if (!getBoolean(SharedPrefKey.PREFS_DATA_MIGRATED)) {
                fallbackPreferences.getString(FallbackSharedPrefs.FALLBACK_PREFS_HASH.keyName, "")
                val userPhoneFull = fallbackPreferences.getString(FallbackSharedPrefs.FALLBACK_PREFS_USERPHONE.keyName, "")
                val userId = fallbackPreferences.getLong(FallbackSharedPrefs.FALLBACK_PREFS_USERID.keyName, 0L)
                val onboardingStep = fallbackPreferences.getString(FallbackSharedPrefs.FALLBACK_PREFS_ONBOARDING_STEP.keyName, "")

                if (userPhoneFull.isNotEmpty()) {
                    //create a phone util to parse the phone number
                    val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    // The network country ISO code, uppercased, is the default region for parsing;
                    // "ZZ" is used when it is empty.
                    var networkCountryCode = telephonyManager.networkCountryIso.uppercase()
                    if (networkCountryCode.isEmpty()) networkCountryCode = "ZZ"

                    val phoneNumberUtil = io.michaelrocks.libphonenumber.android.PhoneNumberUtil.createInstance(context)
                    try {
                        // A "+" is prepended, so the legacy number is parsed as international; on
                        // NumberParseException the trace is printed, none of the four phone keys
                        // are written, and migration still goes on.
                        val phoneNumber = phoneNumberUtil.parse(String.format("+%s", userPhoneFull),networkCountryCode)
                        putString(SharedPrefKey.PREFS_USER_FULL_PHONE,userPhoneFull)
                        // Maps the parsed calling code to a region, falling back to the network
                        // country, e.g. a number starting "49" gives calling code 49, region "DE",
                        // and "49" is stored under PREFS_USER_AREA_CODE.
                        putString(SharedPrefKey.PREFS_USER_PHONE_COUNTRY_ISO,phoneNumberUtil.getRegionCodeForCountryCode(phoneNumber.countryCode) ?: networkCountryCode)
                        putString(SharedPrefKey.PREFS_USER_AREA_CODE,phoneNumber.countryCode.toString())
                        putString(SharedPrefKey.PREFS_USER_NATIONAL_NUMBER,phoneNumber.nationalNumber.toString())
                    } catch (e: io.michaelrocks.libphonenumber.android.NumberParseException) {
                        e.printStackTrace()
                    }
                }

                //migrate login stat to login type
                if (onboardingStep.isNotEmpty()) {
                    // Only the step "home" maps to HOME; any other non-empty step is stored as
                    // NONE.
                    var loginType = AppManager.LoginStage.NONE
                    when (onboardingStep) {
                        "home" -> {
                            loginType = AppManager.LoginStage.HOME
                        }
                    }
                    putString(SharedPrefKey.PREFS_LOGIN_STAGE,loginType.name)
                }

                // Only a positive legacy id starts the server call; its errors are just printed.
                if (userId > 0) {
                    RESTManager.instance.migrateOldAccount(ApiRequestModels.MigrateOldAccountRequest(userId))
                            .subscribeBy(onError = { it.printStackTrace() }, onNext = SharedPreferencesManagerMigratePreferencesClosure2(this)
                            ).addTo(this.disposableSubscription)
                }

                //delete all the working shared prefs components
                val editor = fallbackPreferences.edit()
                // Runs right after subscribing, without waiting for the server call, so the legacy
                // values are gone whatever that call returns.
                editor.clear()
                editor.apply();

                putBoolean(SharedPrefKey.PREFS_DATA_MIGRATED,true)
            }
        }

        /**
         * Pages recursively: each non-empty page is saved to the database and the next page
         * requested, and an empty page ends the chain by setting lastPlaylistLoadTime to the
         * current time in seconds.
         */
        internal fun loadPlaylistUpdates(page : Int = 0) {
            RESTManager.instance.loadAllPlaylists(0, page).subscribeBy(onError = { it.printStackTrace() },
                    onNext = {
                        if (it.size==0) {
                            AppManager.instance.lastPlaylistLoadTime = System.currentTimeMillis() / 1000
                        } else {
                            // Uses the last item's timestampUpdated in milliseconds (0 if null)
                            // divided by 1000, e.g. 1,700,000,000,500 ms becomes 1,700,000,000 s.
                            AppManager.instance.lastPlaylistLoadTime = (it.map { it.timestampUpdated?.time ?: 0L;}.lastOrNull() ?: 0L)/1000
                            DBManager.instance.insertOrUpdateDocument(*it.toTypedArray())
                            loadPlaylistUpdates(page+1)
                        }
                    }
            ).addTo(this.disposableSubscription)
        }

        /**
         * The value is encrypted as UTF-8 bytes, the encrypted result is serialized by Gson, and
         * the JSON is saved asynchronously with apply(); null removes the key instead.
         */
        fun putString(key: String, value: String?) {
            if (value != null)
                Encryption().encrypt(value.toByteArray(Charsets.UTF_8),this.generateEncPwd())
                        .apply {
                            sharedPreferences.edit().putString(key.toBase64(),this@SharedPreferencesManager.gsonConverter.toJson(this)).apply()
                        }
            else
                removeKey(key)
        }

        fun putLong(key: String, value: Long?) {
            if (value != null)
                // Longs are stored as decimal text, e.g. 42 becomes the bytes of "42", which
                // getLong parses back with toLong.
                Encryption().encrypt(value.toString().toByteArray(Charsets.UTF_8),this.generateEncPwd())
                        .apply {
                            sharedPreferences.edit().putString(key.toBase64(),this@SharedPreferencesManager.gsonConverter.toJson(this)).apply()
                        }
            else
                removeKey(key)
        }

        fun putBoolean(key: String, value: Boolean?) {
            if (value != null)
                // Booleans are stored as "1" or "0"; getBoolean treats only "1" as true.
                Encryption().encrypt((if (value) "1" else "0").toByteArray(Charsets.UTF_8),this.generateEncPwd())
                        .apply {
                            sharedPreferences.edit().putString(key.toBase64(),this@SharedPreferencesManager.gsonConverter.toJson(this)).apply()
                        }
            else
                removeKey(key)
        }

        /**
         * Null is handled here as well as in the String overload, so both paths remove the key.
         */
        fun putString(key: SharedPrefKey, value: String?) {
            if (value != null)
                putString(key.keyName,value)
            else
                removeKey(key)
        }

        fun putLong(key: SharedPrefKey, value : Long?) {
            if (value != null)
                putLong(key.keyName,value)
            else
                removeKey(key)
        }

        fun putBoolean(key: SharedPrefKey, value: Boolean?) {
            if (value != null)
                putBoolean(key.keyName,value)
            else
                removeKey(key)
        }

        /**
         * Reverses putString: looks up the transformed key, parses the JSON back into a
         * HashMap<String, ByteArray> and decrypts it with the same passphrase; returns null when
         * the key is absent or decrypt yields null.
         */
        fun getString(key: String) : String? {
            return sharedPreferences.getString(key.toBase64(),null)?.run {
                Encryption().decrypt(this@SharedPreferencesManager.gsonConverter.fromJson<HashMap<String, ByteArray>>(this,object : TypeToken<HashMap<String, ByteArray>>(){}.type),this@SharedPreferencesManager.generateEncPwd())?.let {
                    String(it, Charsets.UTF_8)
                }
            }
        }

        fun getLong(key: String) : Long? {
            return sharedPreferences.getString(key.toBase64(),null)?.run {
                Encryption().decrypt(this@SharedPreferencesManager.gsonConverter.fromJson<HashMap<String, ByteArray>>(this,object : TypeToken<HashMap<String, ByteArray>>(){}.type),this@SharedPreferencesManager.generateEncPwd())?.let {
                    // toLong throws NumberFormatException when the stored text is not a whole
                    // number, e.g. a key written with putString.
                    String(it, Charsets.UTF_8).toLong()
                }
            }
        }

        /**
         * Never returns null: a missing key or a null decryption both give false.
         */
        fun getBoolean(key: String) : Boolean {
            return sharedPreferences.getString(key.toBase64(),null)?.run {
                Encryption().decrypt(this@SharedPreferencesManager.gsonConverter.fromJson<HashMap<String, ByteArray>>(this,object : TypeToken<HashMap<String, ByteArray>>(){}.type),this@SharedPreferencesManager.generateEncPwd())?.let {
                    String(it, Charsets.UTF_8) == "1"
                } ?: false
            } ?: false
        }

        fun getString(key: SharedPrefKey) : String? {
            return getString(key.keyName)
        }

        fun getLong(key: SharedPrefKey) : Long? {
            return getLong(key.keyName)
        }

        fun getBoolean(key: SharedPrefKey) : Boolean {
            return getBoolean(key.keyName)
        }

        /**
         * Applies the same toBase64 transform as the put methods, so removal hits the stored key.
         */
        fun removeKey(key: String) {
            this.sharedPreferences.edit().remove(key.toBase64()).apply()
        }

        fun removeKey(key: SharedPrefKey) {
            removeKey(key.keyName)
        }

        /**
         * Wipes both the legacy and current stores; afterwards PREFS_DATA_MIGRATED reads false, so
         * migratePreferences would run its steps again.
         */
        fun destroyStore() {
            fallbackPreferences.forceDeleteExistingPreferences()
            sharedPreferences.edit().clear().apply()
        }

        companion object {
            /**
             * Created eagerly with the companion object, but unusable through instance until
             * initialize sets its stores.
             */
            private val instanceHolder : SharedPreferencesManager = SharedPreferencesManager()

            val instance : SharedPreferencesManager
                get() {
                    if (!instanceHolder.initialized)
                        // Thrown on any access before initialize, rather than letting a lateinit
                        // store fail later.
                        throw AssertionError("you need to initialize SharedPreferencesManager with context first")

                    return instanceHolder
                }

            /**
             * Assigns both stores and then sets the flag; calling it again replaces the stores on
             * the same instance.
             */
            fun initialize(context: Context ) {
                this.instanceHolder.fallbackPreferences = EncryptedPreferences.Builder(context)
                        .withEncryptionPassword("ENC_PASSPHRASE_PLACEHOLDER")
                        .withPreferenceName("MUGO").withSaveAsSingleton(true).build()

                // MODE_PRIVATE keeps this file to the app; it is a separate file from the legacy
                // store, so keys of the two stores do not collide.
                this.instanceHolder.sharedPreferences =  context.getSharedPreferences("MUGOv4",Context.MODE_PRIVATE)
                this.instanceHolder.initialized = true
            }
        }
}
