/*
 * Checks and requests app permissions: Android runtime permissions, the draw-over-other-apps
 * setting and push-notification readiness. checkAndRequestPermission asks hasPermission first and
 * reports true at once if the permission is already held. Otherwise each type takes its own route:
 * the overlay settings screen, a device-token upload, or a system runtime request. For runtime
 * requests the activity must pass its result to permissionResultReceived, which calls the stored
 * delegate and, on a grant, starts location updates or contact sync.
 */
package co.lanvabex.managers

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import co.lanvabex.global.extensions.showELog
import co.lanvabex.models.User
import co.lanvabex.models.core.ApiRequestModels
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

class PermissionManager private constructor() {

    companion object {
        /**
         * permissionResultReceived ignores results that carry any other request code.
         */
        const val codePermissionRequest = 1389

        val instance: PermissionManager by lazy {
            PermissionManager()
        }
    }

    /**
     * Holds only the latest runtime request's delegate, so a second request made before the first
     * result arrives replaces the first caller's delegate.
     */
    private var currentActionDelegate: ((Boolean) -> Unit)? = null
    /**
     * Set by initialize. Reading it earlier throws, because it is lateinit, and hasPermission
     * reads it for ON_TOP and the runtime types.
     */
    private lateinit var context: Context


    fun initialize(context: Context) {
        this.context = context
    }

    /**
     * For runtime types the delegate is called later, from permissionResultReceived, not during
     * this call.
     */
    fun checkAndRequestPermission(targetActivity: Activity, permissionType: PermissionType, currentActionDelegate: ((Boolean) -> Unit)? = null) {
        if (!hasPermission(permissionType)) {
            when (permissionType) {
                PermissionType.ON_TOP -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + targetActivity.packageName));
                        // The callback's arguments are ignored, and the delegate gets a fresh
                        // overlay check instead.
                        AppRoutingManager.instance.createExternalNavigationStack(targetActivity, intent) { _, _ ->
                            currentActionDelegate?.invoke(hasPermission(PermissionType.ON_TOP))
                        }
                    }
                }
                PermissionType.PUSH_NOTIFICATIONS -> {
                    AppManager.instance.deviceToken
                    val currentUser = AppManager.instance.currentUser

                    // When a user exists, their token becomes non-null here, even if it is empty,
                    // so hasPermission then reports PUSH_NOTIFICATIONS as held.
                    currentUser?.deviceToken = AppManager.instance.deviceToken ?: ""
                    AppManager.instance.deviceToken = AppManager.instance.deviceToken ?: ""

                    // With no current user, nothing is saved or sent and the delegate is never
                    // called.
                    currentUser?.let {
                        DBManager.instance.insertOrUpdateDocument(arrayOf(it))

                        // The delegate runs on the main thread whether the upload completes or
                        // fails.
                        RESTManager.instance.setupAccountDeviceToken(ApiRequestModels.SetupAccountDeviceTokenRequest(it.id, it.deviceToken))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeBy(
                                        onError = {
                                            showELog(this,it.message ?: "")
                                            currentActionDelegate?.invoke(AppManager.instance.deviceToken != null)
                                        },
                                        onComplete = {
                                            currentActionDelegate?.invoke(AppManager.instance.deviceToken != null)
                                        }
                                )
                    }
                }
                else -> {
                    this.currentActionDelegate = currentActionDelegate
                    // The answer returns through permissionResultReceived under
                    // codePermissionRequest.
                    ActivityCompat.requestPermissions(targetActivity, arrayOf(permissionType.permissionName),codePermissionRequest);
                }
            }
        } else {
            currentActionDelegate?.invoke(true)
        }
    }

    fun hasPermission(permissionType: PermissionType): Boolean {
        when (permissionType) {
            PermissionType.ON_TOP -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return Settings.canDrawOverlays(context)
                }

                // Before Android M the overlay right is granted at install, so it counts as held.
                return true
            }
            PermissionType.PUSH_NOTIFICATIONS -> {
                val currentUser = AppManager.instance.currentUser

                // Judged only by the current user having a token. An empty string counts as
                // granted, and having no user counts as not granted.
                if (currentUser?.deviceToken == null) {
                    return false
                }
                return true
            }
            else -> {
                if (ContextCompat.checkSelfPermission(context, permissionType.permissionName) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
                return true
            }
        }
    }

    fun permissionResultReceived(requestCode: Int, permissions: List<String>, grantedResults: IntArray) {
        if (requestCode == codePermissionRequest) {
            if (grantedResults.isNotEmpty()) {
                // Only the first result is read, and it is applied to every listed permission.
                // checkAndRequestPermission requests one permission at a time, so this is that
                // permission's result.
                grantedResults.first().also { granted ->
                    currentActionDelegate?.invoke(granted == PackageManager.PERMISSION_GRANTED)

                    permissions.forEach {
                        when (it) {
                            PermissionType.LOCATION.permissionName -> {
                                if (granted == PackageManager.PERMISSION_GRANTED) {
                                    LocationManager.instance.startLocationUpdates()
                                }
                            }
                            PermissionType.CONTACTS.permissionName -> {
                                if (granted == PackageManager.PERMISSION_GRANTED) {
                                    ContactsSyncManager.instance.contactSyncActive = true
                                }
                            }
                        }
                    }
                }
            } else {
                // Empty results with permissions listed mean the request was cancelled, so denial
                // is reported. If both lists are empty, the delegate is not called.
                if (permissions.isNotEmpty()) {
                    currentActionDelegate?.invoke(false)
                }
            }
        }
    }

    /**
     * The ON_TOP and PUSH_NOTIFICATIONS names are not Android permissions. Both types have their
     * own branches and never reach checkSelfPermission or requestPermissions.
     */
    enum class PermissionType(val permissionName: String) {
        EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE),
        CAMERA(Manifest.permission.CAMERA),
        CONTACTS(Manifest.permission.READ_CONTACTS),
        LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
        ON_TOP("ON_TOP"),
        PUSH_NOTIFICATIONS("PUSH_NOTIFICATIONS")
    }
}
