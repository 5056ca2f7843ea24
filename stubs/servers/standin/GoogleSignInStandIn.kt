// Stand-in for Google Sign-In's account picker (the screen behind GoogleSignInClient.signInIntent): the test host
// answers that screen with a signed-in stand-in identity, as Google would after the user picked an account. Test code only.
package standin

import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import org.json.JSONObject

object GoogleSignInStandIn {
    const val SCREEN = "com.google.android.gms.auth.api.signin.internal.SignInHubActivity"

    /** The identity the picker signs in with. */
    var id = "104200000000000000001"
    var email = "dana.levi@gmail.example"
    var givenName = "Dana"
    var familyName = "Levi"

    fun answer(request: Intent): Intent = Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(JSONObject()
        .put("id", id).put("email", email).put("givenName", givenName).put("familyName", familyName)
        .put("displayName", "$givenName $familyName").put("photoUrl", "https://lh3.googleusercontent.example/$id.jpg")
        .put("expirationTime", (System.currentTimeMillis() / 1000 + 3600).toString()).put("obfuscatedIdentifier", id)
        .put("grantedScopes", org.json.JSONArray().put("email").put("profile")).toString()))
}
