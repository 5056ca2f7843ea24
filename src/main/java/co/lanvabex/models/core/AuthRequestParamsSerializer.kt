/*
 * Gson serializer that builds the auth request JSON: auth type, the credential under a
 * type-specific key, an optional email, and a crc computed by encodeAES over the credential.
 */
package co.lanvabex.models.core

import co.lanvabex.global.extensions.encodeAES
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

object AuthRequestParamsSerializer: JsonSerializer<ApiRequestModels.AuthRequestParams> {
    override fun serialize(src: ApiRequestModels.AuthRequestParams, typeOfSrc: Type, context: JsonSerializationContext): JsonObject {
        return JsonObject().also {
            it.addProperty("authType", src.authType.requestType)
            // The auth type supplies the key name, so each type sends the same value under its own
            // property.
            it.addProperty(src.authType.requestProperty, src.paramValue)
            // A null email is left out rather than written as JSON null.
            if(src.email != null) {
                it.addProperty("email", src.email)
            }
            it.addProperty(
                "crc",
                src.paramValue.encodeAES("YOUR_AES_KEY_HERE", null, true)
            )
        }
    }
}
