// Stand-in for Facebook Login and the Graph API (graph.facebook.com) as Facebook SDK 8.2.0 reaches them: the test host
// answers the SDK's login screen (FacebookActivity) with a token of a stand-in account holding the asked permissions, as
// Facebook does after the user accepts, and GraphApiStandIn, a shadow of GraphRequest.executeAsync, answers the Graph
// requests made with that token (me with the asked fields, me/friends) on the main looper, as the server would, without
// any network. Test code only; the shadow is registered in src/test/resources/robolectric.properties.
package standin

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookRequestError
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphRequestAsyncTask
import com.facebook.GraphResponse
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.util.Date

object FacebookStandIn {
    const val SCREEN = "com.facebook.FacebookActivity"

    /** The account the login screen signs in with, and the Facebook ids of its friends. */
    var id = "10158000000000001"
    var firstName = "Noa"
    var lastName = "Barak"
    var email = "noa.barak@facebook.example"
    var friends = listOf<String>()
    val token get() = "EAAStandIn$id"

    /** The login screen's result: LoginClient.Result.createTokenResult(request, token), as LoginFragment hands it back. */
    fun answer(intent: Intent): Intent {
        val request = intent.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<Parcelable>("request")!!
        @Suppress("UNCHECKED_CAST")
        val asked = request.javaClass.getDeclaredMethod("getPermissions").apply { isAccessible = true }.invoke(request) as Set<String>
        val now = System.currentTimeMillis()
        val granted = AccessToken(token, FacebookSdk.getApplicationId(), id, asked, emptySet(), emptySet(),
            AccessTokenSource.FACEBOOK_APPLICATION_WEB, Date(now + 3_600_000), Date(now), Date(now + 7_776_000_000))
        val result = Class.forName("com.facebook.login.LoginClient\$Result").getDeclaredMethod("createTokenResult", request.javaClass,
            AccessToken::class.java).apply { isAccessible = true }.invoke(null, request, granted) as Parcelable
        return Intent().putExtra("com.facebook.LoginFragment:Result", result)
    }

    private val account get() = JSONObject().put("id", id).put("name", "$firstName $lastName").put("first_name", firstName)
        .put("last_name", lastName).put("email", email).put("age_range", JSONObject().put("min", 21))
        .put("picture", JSONObject().put("data", JSONObject().put("url", "https://graph.facebook.example/$id/picture.jpg").put("is_silhouette", false)))

    fun graph(request: GraphRequest): GraphResponse {
        if ((request.accessToken?.token ?: request.parameters.getString("access_token")) != token)
            return GraphResponse(request, null, FacebookRequestError(190, "OAuthException", "Invalid OAuth access token."))
        val body = when (request.graphPath) {
            "me" -> JSONObject().also { me ->
                request.parameters.getString("fields").orEmpty().split(",").map { it.substringBefore('.') }.forEach { me.putOpt(it, account.opt(it)) }
            }
            "me/friends" -> JSONObject().put("data", JSONArray(friends.map { JSONObject().put("id", it) }))
            else -> return GraphResponse(request, null, FacebookRequestError(803, "OAuthException", "(#803) Unknown path: ${request.graphPath}"))
        }
        return GraphResponse(request, null, body.toString(), body)
    }
}

@Implements(GraphRequest::class, isInAndroidSdk = false)
class GraphApiStandIn {
    @field:RealObject
    private lateinit var request: GraphRequest

    @Implementation
    fun executeAsync(): GraphRequestAsyncTask? {
        val response = FacebookStandIn.graph(request)
        Handler(Looper.getMainLooper()).post { request.callback?.onCompleted(response) }
        return null
    }
}
