/*
 * Receives Firebase Cloud Messaging callbacks. Incoming messages with a numeric "t" data entry and
 * a notification part become PushNotification values published on the shared receivedNotification
 * LiveData for observers elsewhere. Refreshed tokens are always stored in AppManager. When push
 * permission is granted and a user is signed in, the token is also saved on that user locally and
 * sent to the server.
 */
package co.lanvabex.global.services

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import co.lanvabex.global.extensions.showELog
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.DBManager
import co.lanvabex.managers.PermissionManager
import co.lanvabex.managers.PermissionManager.PermissionType
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.UserNotificationSettings.PushNotificationMessageType
import co.lanvabex.models.core.ApiRequestModels.SetupAccountDeviceTokenRequest
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

class FCMMessagingService : FirebaseMessagingService() {

    companion object {
        /**
         * Shared by all service instances. postValue lets the FCM worker thread publish, and
         * observers get values on the main thread, where rapid posts may collapse to the last one.
         */
        val receivedNotification = MutableLiveData<PushNotification>()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        remoteMessage.toString()
        remoteMessage?.data?.toString()
        remoteMessage?.notification?.body

        // The "t" value picks the message type via fromType, so "3" becomes fromType(3). "i" is
        // passed through as dataId, and a missing body becomes an empty string.
        if (remoteMessage?.data?.containsKey("t") == true && TextUtils.isDigitsOnly(remoteMessage.data["t"]!!) && remoteMessage.notification != null)
            receivedNotification.postValue(
                    PushNotification(
                            body = remoteMessage.notification!!.body ?: "",
                            dataId = remoteMessage.data["i"],
                            type = PushNotificationMessageType.fromType(remoteMessage.data["t"]!!.toInt())
                    ))
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        token?.let {
            AppManager.instance.deviceToken = token
            // Without the permission the new token is only kept in AppManager and is not pushed to
            // the user record or server.
            if (PermissionManager.instance.hasPermission(PermissionType.PUSH_NOTIFICATIONS)) {
                val currentUser = AppManager.instance.currentUser
                currentUser?.deviceToken = AppManager.instance.deviceToken
                currentUser?.let {
                    DBManager.instance.insertOrUpdateDocument(currentUser)
                    // Server errors are only logged. The database write above has already happened
                    // either way.
                    RESTManager.instance.setupAccountDeviceToken(
                            SetupAccountDeviceTokenRequest(currentUser.id, currentUser.deviceToken)
                    )
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeBy(
                                    onError = { showELog(this, it.message ?: "") },
                                    onComplete = {}
                            )
                }
            }
        }
    }


}
