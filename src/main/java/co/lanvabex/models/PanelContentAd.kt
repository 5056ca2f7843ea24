/*
 * Describes a panel ad whose type string is named and parsed by AdType.
 */
package co.lanvabex.models

import java.util.Date

data class PanelContentAd(
    val id: String = "",
    val imageUrl: String = "",
    val actionUrl: String = "",
    val title: String? = null,
    val timestamp: Date? = null,
    val type: String = AdType.DEFAULT.typeName
) {
    enum class AdType(val typeName: String) {
        DEFAULT("default"),
        CLEAR("clear");

        companion object {
            /**
             * Unknown strings fall back to DEFAULT: "clear" gives CLEAR, "x" gives DEFAULT.
             */
            fun from(findValue: String): AdType = values().firstOrNull { it.typeName == findValue } ?: DEFAULT
        }
    }
}
