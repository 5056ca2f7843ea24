/*
 * Numeric privacy codes mapped to modes, with localized display names from string resources.
 */
package co.lanvabex.models

import android.content.Context
import co.lanvabex.R

enum class PrivacyMode(val type: Int) {
    PUBLIC(0),
    PRIVATE(1);

    fun getTypeName(context: Context): String {
        return when (this) {
            PUBLIC -> context.getString(R.string.privacy_public)
            PRIVATE -> context.getString(R.string.privacy_private)
        }
    }

    companion object {

        /**
         * Scans the values in turn for a matching code; any unknown code, such as 5, falls back to
         * PUBLIC instead of throwing.
         */
        fun fromType(type: Int): PrivacyMode {
            for (mode in PrivacyMode.values()) {
                if (mode.type == type)
                    return mode
            }

            return PUBLIC
        }

    }
}
