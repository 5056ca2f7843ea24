/*
 * Wraps Facebook and Google sign-in behind one shared singleton that reports every outcome to the
 * single nullable delegate. initialize() must run first: it creates fbCallbackManager, registers
 * fbCallback with the Facebook LoginManager and builds googleSignInResultDelegate, and both are
 * lateinit, so earlier use throws. On Facebook login, the SDK result reaches fbCallback, which
 * then fetches the profile with an asynchronous Graph "me" request before reporting success and
 * starting a contacts sync. On Google login, an already signed-in account is reported at once;
 * otherwise the sign-in intent goes out through AppRoutingManager with request code 9568, and
 * googleSignInResultDelegate handles the returned result.
 */
package co.lanvabex.managers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import co.lanvabex.models.core.ApiResponseModels
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException

class SocialManager {

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so every caller on any thread gets the same
         * instance and therefore shares the same delegate and callbacks.
         */
        val instance: SocialManager by lazy { SocialManager() }
    }

    enum class SocialLoginType {
        SOCIAL_LOGIN_FACEBOOK,
        SOCIAL_LOGIN_GMAIL
    }

    interface SocialLoginResultDelegate {
        fun onLoginSuccess(socialLoginResponse: ApiResponseModels.SocialLoginResponse)
        fun onLoginError(exception: Exception?)
        fun onMissingPermissions()
        fun onLoginCancelled()
    }

    /**
     * Assigned only by prepareSocialLogin for Gmail; it takes the activity result code and intent
     * of the Google sign-in screen.
     */
    lateinit var googleSignInResultDelegate: (resultCode: Int, data: Intent?) -> Unit
    /**
     * Public so the hosting screen can reach it; the Facebook SDK routes login results to
     * fbCallback through this manager's onActivityResult.
     */
    lateinit var fbCallbackManager: CallbackManager
    /**
     * Reads delegate at the moment a result arrives, not at registration, so whichever delegate is
     * set by then receives it.
     */
    private val fbCallback: FacebookCallback<LoginResult> = object : FacebookCallback<LoginResult> {
        override fun onCancel() {
            delegate?.onLoginCancelled()
        }

        override fun onError(error: FacebookException?) {
            error?.printStackTrace()
            val errorMessage = "Error: ${error?.message}"
            delegate?.onLoginError(error)
        }

        override fun onSuccess(result: LoginResult?) {
            // A null result ends here without any delegate callback.
            if (result == null) return
            val accessToken = result.accessToken
            val userId = accessToken.userId.toString()
            val recentlyDeniedPermissions = result.recentlyDeniedPermissions?.toString()
            val recentlyGrantedPermissions = result.recentlyGrantedPermissions.toString()

            // Any denied permission, for example the user declining "email", reports
            // onMissingPermissions and skips the profile request; only a login with no denials
            // goes on.
            if (result.recentlyDeniedPermissions.size > 0) {
                delegate?.onMissingPermissions()
            } else {
                // Runs when the Graph request completes, with one of three outcomes: a Graph
                // error, a JSON object containing "id" treated as success, or anything else
                // reported as an error.
                val request = GraphRequest.newMeRequest(result.accessToken) { jsonResponse, response ->
                    if (response?.error != null) {
                        delegate?.onLoginError(response.error.exception)
                        val errorString = "ERROR@: ${response.error}"
                    } else if (jsonResponse != null && jsonResponse.has("id")) {
                        val pictureObject = jsonResponse.optJSONObject("picture")
                        val pictureUrl = pictureObject?.optJSONObject("data")?.optString("url")
                        // optString yields an empty string for absent keys, so each field missing
                        // from the response becomes null, and getString only runs once the value
                        // is known to exist; the picture URL is read from picture.data.url, with
                        // empty also mapped to null.
                        delegate?.onLoginSuccess(ApiResponseModels.SocialLoginResponse(jsonResponse.optString("id"),
                            if (jsonResponse.optString("first_name").isNotEmpty()) jsonResponse.getString("first_name") else null,
                            if (jsonResponse.optString("last_name").isNotEmpty()) jsonResponse.getString("last_name") else null,
                            if (jsonResponse.optString("email").isNotEmpty()) jsonResponse.getString("email") else null,
                            if (pictureUrl.isNullOrEmpty()) null else pictureUrl))

                        // The sync flag is set before the sync starts, and both happen only after
                        // the delegate has been told of success.
                        ContactsSyncManager.instance.facebookSyncActive = true
                        ContactsSyncManager.instance.syncSocialContacts(SocialLoginType.SOCIAL_LOGIN_FACEBOOK)
                    } else {
                        delegate?.onLoginError(Exception("Login object is empty or missing ID"))
                    }
                    jsonResponse.toString()
                }

                val bundle = Bundle()
                // The parser above reads id, first_name, last_name, email and picture, so those
                // must stay listed; picture.type(large) selects the larger image, while name and
                // age_range are requested but not read.
                bundle.putString("fields", "id,name,email,age_range,first_name,last_name,picture.type(large)")
                request.parameters = bundle
                // Returns at once; the outcome is delivered later to the callback built above.
                request.executeAsync()
            }
        }
    }

    var delegate: SocialLoginResultDelegate? = null

    /**
     * Each call replaces the previous setup, so a second initialize() creates a new
     * CallbackManager and registers fbCallback again.
     */
    private fun prepareSocialLogin(socialLoginType: SocialLoginType) {
        when (socialLoginType) {
            SocialLoginType.SOCIAL_LOGIN_FACEBOOK -> {
                //Facebook
                fbCallbackManager = CallbackManager.Factory.create()
                LoginManager.getInstance().registerCallback(fbCallbackManager, fbCallback)
            }

            SocialLoginType.SOCIAL_LOGIN_GMAIL -> {
                //GoogleSignIn
                googleSignInResultDelegate = googleSignInResultDelegate@{ resultCode: Int, data: Intent? ->
                    "$resultCode -> ${data?.toString()}"
                    // The task is built before the result code is checked, but it is only read
                    // when the code is not RESULT_CANCELED.
                    val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                    try {
                        when (resultCode) {
                            Activity.RESULT_CANCELED -> {
                                delegate?.onLoginCancelled()
                                return@googleSignInResultDelegate
                            }
                        }
                        // getResult throws ApiException when sign-in failed; the catch below
                        // forwards it to onLoginError.
                        val account = task.getResult(ApiException::class.java)
                        if (account == null || account.id == null) {
                            delegate?.onLoginError(Exception("Login object is empty or missing ID"))
                        } else {
                            delegate?.onLoginSuccess(ApiResponseModels.SocialLoginResponse(account.id!!,
                                account.givenName,
                                account.familyName,
                                account.email,
                                account.photoUrl?.toString()))
                            "$account ${account.givenName} ${account.familyName} ${account.email} ${account.photoUrl?.toString()} ${account.id}"
                        }
                    } catch (exception: ApiException) {
                        exception.printStackTrace()
                        val errorString = "ERROR: ${exception.message}"
                        delegate?.onLoginError(exception)
                    }
                }
            }
        }
    }

    /**
     * Both login types must be prepared before any performSocialLogin call, because the Gmail path
     * passes googleSignInResultDelegate and Facebook results need the registered callback.
     */
    fun initialize() {
        prepareSocialLogin(SocialLoginType.SOCIAL_LOGIN_FACEBOOK)
        prepareSocialLogin(SocialLoginType.SOCIAL_LOGIN_GMAIL)
    }

    fun isSocialLoggedIn(context: Context, socialLoginType: SocialLoginType): Boolean = when (socialLoginType) {
        // A token must both exist and be active; an expired token counts as logged out.
        SocialLoginType.SOCIAL_LOGIN_FACEBOOK -> AccessToken.getCurrentAccessToken() != null && AccessToken.isCurrentAccessTokenActive()
        // The result hinges on getLastSignedInAccount: true only when a Google account has already
        // signed in on this device for this app.
        SocialLoginType.SOCIAL_LOGIN_GMAIL -> GoogleSignIn.getClient(context, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()) != null && GoogleSignIn.getLastSignedInAccount(context) != null
    }

    fun performSocialLogin(sourceScreen: Activity, socialLoginType: SocialLoginType) {
        when (socialLoginType) {
            SocialLoginType.SOCIAL_LOGIN_FACEBOOK -> {
                // Nothing is reported here; the outcome arrives later through fbCallback.
                LoginManager.getInstance().logInWithReadPermissions(sourceScreen,
                    listOf("email", "public_profile", "user_friends")
                )
            }

            SocialLoginType.SOCIAL_LOGIN_GMAIL -> {
                val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()
                val googleSignInClient = GoogleSignIn.getClient(sourceScreen, gso)
                // When an account is already present, the delegate gets success synchronously with
                // no sign-in screen; unlike the Facebook path, no contacts sync is started.
                val account = GoogleSignIn.getLastSignedInAccount(sourceScreen)
                if (account != null && account.id != null) {
                    delegate?.onLoginSuccess(ApiResponseModels.SocialLoginResponse(account.id!!,
                        account.givenName,
                        account.familyName,
                        account.email,
                        account.photoUrl?.toString()))
                } else {
                    // With no account present, the interactive sign-in intent is handed to
                    // AppRoutingManager together with request code 9568, the same code the
                    // Fragment overload uses.
                    val signInIntent = googleSignInClient.signInIntent
                    AppRoutingManager.instance.createExternalNavigationStack(sourceScreen, signInIntent, 9568, googleSignInResultDelegate)
                }
            }
        }
    }

    /**
     * After the Facebook logOut the current token is cleared, so isSocialLoggedIn returns false;
     * Google signOut returns a Task that is not awaited here.
     */
    fun performSocialLogout(sourceScreen: Activity, socialLoginType: SocialLoginType) {
        when (socialLoginType) {
            SocialLoginType.SOCIAL_LOGIN_FACEBOOK -> {
                LoginManager.getInstance().logOut()
            }

            SocialLoginType.SOCIAL_LOGIN_GMAIL -> {
                val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()
                val googleSignInClient = GoogleSignIn.getClient(sourceScreen, gso)
                googleSignInClient.signOut()
            }
        }
    }

    /**
     * This mirrors the Activity overload. The Facebook branch needs the fragment attached to an
     * activity, because activity!! throws otherwise. The Gmail branch quietly does nothing when
     * context is null, and launches no sign-in screen when activity is null.
     */
    fun performSocialLogin(sourceScreen: Fragment, socialLoginType: SocialLoginType) {
        when (socialLoginType) {
            SocialLoginType.SOCIAL_LOGIN_FACEBOOK -> {
                LoginManager.getInstance().logInWithReadPermissions(sourceScreen.activity!!,
                    listOf("email", "public_profile", "user_friends"))
            }

            SocialLoginType.SOCIAL_LOGIN_GMAIL -> {
                val context = sourceScreen.context
                context?.let {
                    val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()
                    val googleSignInClient = GoogleSignIn.getClient(context, gso)

                    val account = GoogleSignIn.getLastSignedInAccount(context)
                    if (account != null && account.id != null) {
                        delegate?.onLoginSuccess(ApiResponseModels.SocialLoginResponse(account.id!!,
                            account.givenName,
                            account.familyName,
                            account.email,
                            account.photoUrl?.toString()))
                    } else {
                        val signInIntent = googleSignInClient.signInIntent
                        sourceScreen.activity?.let { AppRoutingManager.instance.createExternalNavigationStack(it, signInIntent, 9568, googleSignInResultDelegate) }
                    }
                }
            }
        }
    }
}
