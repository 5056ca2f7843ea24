/*
 * Data classes that API responses map onto: a generic envelope with payload, status code and
 * zipped flag, plus token, refresh, auth and social-login payloads, where refresh and auth hold a
 * nullable token.
 */
package co.lanvabex.models.core

import java.util.Date

object ApiResponseModels {
    data class ResponseBase<T>(
        var data: T?,
        val code: Int,
        val zipped: Boolean,
    ) {
        /**
         * Both 200 and 0 count as success; any other code is a failure.
         */
        val success: Boolean
            get() = code == 200 || code == 0
    }

    data class TokenResponse(
        val token: String,
        val expires: Date,
    )

    data class RefreshResponse(
        val token: TokenResponse?,
    )

    data class AuthResponse(
        val token: TokenResponse?,
        val userId: String,
        val isProfileSet: Boolean = false,
        val timestampNextVerification: Long,
    )

    data class SocialLoginResponse(
        val id: String,
        val firstName: String?,
        val lastName: String?,
        val email: String?,
        val urlUserAvatar: String?,
    )
}
