package co.lanvabex.sequences.feed.feed_item_views

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.Date

// Reads a timestamp given in seconds and turns it into a Date.
object FeedAroundMeItemViewFragmentInitializeMapMapTagGsonConverterClosure2x1x1 : JsonDeserializer<Date> {

    override fun deserialize(
        src: JsonElement,
        typeOfSrc: Type,
        context: JsonDeserializationContext
    ): Date {
        return Date(
            src.asLong * 1000
        )
    }
}
