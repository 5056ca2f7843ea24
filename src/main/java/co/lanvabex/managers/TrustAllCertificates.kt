/*
 * Implements X509TrustManager by forwarding every check and the issuer list to the platform's
 * default X509 trust manager, which is built on first use.
 */
package co.lanvabex.managers

import java.security.KeyStore
import java.security.cert.X509Certificate

import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

// Delegates to the platform's default trust manager.
class TrustAllCertificates internal constructor() : X509TrustManager {
    /**
     * Built lazily on the first trust call and reused afterwards.
     */
    private val defaultTrustManager: X509TrustManager by lazy {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // Casting null to KeyStore picks the KeyStore overload and makes the factory use the
        // platform's default trust store.
        factory.init(null as KeyStore?)
        // Takes the first X509 manager; first() throws NoSuchElementException if the factory
        // offers none.
        factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    override fun checkClientTrusted(chain: Array<X509Certificate>?, authType: String?) =
        defaultTrustManager.checkClientTrusted(chain, authType)
    override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String?) =
        defaultTrustManager.checkServerTrusted(chain, authType)
    override fun getAcceptedIssuers(): Array<X509Certificate> = defaultTrustManager.acceptedIssuers
}
