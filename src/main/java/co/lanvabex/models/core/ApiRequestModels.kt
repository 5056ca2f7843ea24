/*
 * Defines the bodies sent in API POST requests, mostly as plain data classes that carry one field
 * per request value. Authentication is the exception: an AuthRequestParams is turned into JSON by
 * a custom Gson serializer, and the chosen AuthRequestType decides which key holds the value. That
 * serializer has effect only when it is registered with the Gson instance that writes the request.
 */
package co.lanvabex.models.core

import co.lanvabex.models.TrackProvider

import com.google.gson.JsonObject
import com.google.gson.JsonSerializer

/**
 * Models intended just for API POST request objects
 */
object ApiRequestModels {

    /**
     * Each entry pairs the value written under "authType" with the property name that carries the
     * value. USERID and MERGE share "userId", so only their authType strings tell them apart.
     */
    enum class AuthRequestType(val requestType: String, val requestProperty: String) {
        AUTH_REQTYPE_USERID("authTypeUserId", "userId"),
        AUTH_REQTYPE_PHONE("authTypePhone", "phone"),
        AUTH_REQTYPE_FACEBOOK("authTypeFacebook", "facebookId"),
        AUTH_REQTYPE_GOOGLE("authTypeGoogle", "googleId"),
        AUTH_REQTYPE_MERGE("authTypeMerge", "userId")
    }

    // Used for building up a request payload object for GSON to serialise
    open class AuthRequestParams(val authType: AuthRequestType, val paramValue: String, val email: String? = null) {

        companion object {
            /**
             * The adapter builds the JSON object by hand. For example,
             * AuthRequestParams(AUTH_REQTYPE_PHONE, "x") serialises to
             * {"authType":"authTypePhone","phone":"x"}.
             */
            fun getSerializer(): com.google.gson.JsonSerializer<AuthRequestParams> {
                // The auth type decides which property name carries the value
                return JsonSerializer<AuthRequestParams> { src, _, _ ->
                    JsonObject().apply {
                        addProperty("authType", src.authType.requestType)
                        addProperty(src.authType.requestProperty, src.paramValue)
                        // A null email leaves the key out entirely rather than writing a JSON
                        // null.
                        src.email?.let { addProperty("email", it) }
                    }
                }
            }
        }
    }

    // Migrate old account
    data class MigrateOldAccountRequest(
        val id: Long
    )

    data class ValidateCodeRequest(
        val code: String
    )

    /**
     * firstName and lastName default to empty strings. urlAvatarImage has no default, so callers
     * must pass it, even when it is null.
     */
    data class SetupProfileRequest(
        val id: String,
        val firstName: String = "",
        val lastName: String = "",
        val urlAvatarImage: String?,
        val metaGender: String? = null
    )

    data class SetupAccountRequest(
        val id: String,
        val username: String,
        val email: String? = null
    )

    data class SetupAccountDeviceTokenRequest(
        val id: String,
        val deviceToken: String?
    )

    /**
     * All social ids default to null, so a caller can set just the one being linked.
     */
    data class SetupAccountSocialIntegrationRequest(
        val id: String,
        val phone: String? = null,
        val facebookId: String? = null,
        val googleId: String? = null
    )

    data class UpdateUserPrivacyRequest(
        val privacyMode: Int
    )

    data class UpdateUserProfileRequest(
        val id: String,
        val urlAvatarImage: String,
        val metaStatus: String,
        val metaBio: String,
        val firstName: String,
        val lastName: String,
        val email: String,
        val metaSocialInstagram: String
    )

    data class UpdateUserRegionRequest(
        val id: String,
        val region: String,
        val phonePrefix: String,
        val phoneCountryCode: String,
        val agent: String,
        val version: String
    )

    data class DataShareGenerationRequest(
        val type: String,
        val dataId: String
    )

    data class TrackTagEmotionRequest(
        val trackId: String,
        val emotionId: Int
    )

    /**
     * Latitude and longitude default to null, so a play can be reported without a location.
     */
    data class TrackNotifyPlayingRequest(
        val provider: TrackProvider,
        val latitude: Double? = null,
        val longitude: Double? = null
    )

    data class PlaylistPrivacyRequest(
        val privacyMode: Int
    )

    data class PlaylistRenameRequest(
        val title: String
    )

    data class PlaylistJoinSocialRequest(
        val playlistId: String,
        val dataShareId: String
    )

    data class UserReportRequest(
        val userId: String,
        val reason: String
    )

    data class PostReportRequest(
        val userId: String,
        val reason: String,
        val dataId: String,
        val dataType: String
    )
}
