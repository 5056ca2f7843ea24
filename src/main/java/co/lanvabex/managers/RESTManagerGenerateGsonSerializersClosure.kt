/*
 * Writes a Date to JSON as whole epoch seconds when Gson serializes, reversing the deserializer's
 * scaling.
 */
package co.lanvabex.managers

import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type
import java.util.Date

internal object RESTManagerGenerateGsonSerializersClosure : JsonSerializer<Date> {
    override fun serialize(date: Date, type: Type?, context: JsonSerializationContext?): JsonPrimitive {
        // Integer division drops the milliseconds, so 1999 ms becomes 1 and sub-second precision
        // is lost on a round trip.
        val epochDateInSeconds = date.time / 1000
        return JsonPrimitive(epochDateInSeconds)
    }
}
