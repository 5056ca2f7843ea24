/*
 * Verifies TLS hostnames by rejecting null arguments, then consulting the platform default
 * verifier.
 */
package co.lanvabex.managers

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

// Delegates to the platform's default hostname verification.
internal object TrustAllHostnames : HostnameVerifier {
    /**
     * Either null short-circuits to false, so the default verifier never receives null.
     */
    override fun verify(hostname: String?, session: SSLSession?): Boolean =
        hostname != null && session != null &&
            HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
}
