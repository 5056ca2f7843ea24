/*
 * Describes a routable screen by its class, host, query format and container, and builds its link
 * string from the host and query format.
 */
package co.lanvabex.managers

import android.os.Bundle

interface RoutingScreenFactory {
    var screenClass:Class<*>
    var urlHost:String
    var queryFormat:String?
    var fragmentContainerId:Int?
    var arguments:MutableList<Bundle>?

    val fullPathFormat: String
        get() = "${getUrlBase()}?$queryFormat"

    fun createInstance(argumentPath: Bundle? = null): RoutingFragment? {
        return null
    }

    fun getUrlBase(includeScheme: Boolean = true): String {
        return when {
            includeScheme -> "mugoNav://$urlHost"
            else -> urlHost
        }
    }
}
