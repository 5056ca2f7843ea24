/*
 * Turns a JSON number holding epoch seconds into a Date when Gson deserializes.
 */
package co.lanvabex.managers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type
import java.util.Date

internal object RESTManagerGenerateGsonDeserializersClosure : JsonDeserializer<Date> {
    override fun deserialize(src: JsonElement, typeOfSrc: Type, context: JsonDeserializationContext): Date {
        // Scales seconds to the milliseconds Date expects, so 5 becomes 5000; asLong throws on an
        // element that is not a number.
        return Date(src.asLong * 1000)
    }
}
