// Stand-in for push delivery (Firebase Cloud Messaging on the device): finds the app's messaging service by its
// manifest intent filter, as Google Play services does, and hands it a new token or a message (data + notification).
package standin

import android.app.Service
import android.content.Intent
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.robolectric.Robolectric

object PushStandIn {
    fun newToken(token: String) = service().onNewToken(token)

    fun deliver(data: Map<String, String>, body: String) = service().onMessageReceived(RemoteMessage(Bundle().apply {
        data.forEach { (k, v) -> putString(k, v) }
        putString("gcm.n.e", "1")
        putString("gcm.n.body", body)
    }))

    private fun service(): FirebaseMessagingService {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val found = context.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.packageName), 0)
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(found.single().serviceInfo.name) as Class<Service>
        return Robolectric.buildService(type).create().get() as FirebaseMessagingService
    }
}
