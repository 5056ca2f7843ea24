/*
 * Turns one YouTube Data API item into a YoutubeResultItem for Gson. It decodes the HTML-escaped
 * title, splits it into artist and track, picks the video id by item kind, chooses a thumbnail,
 * flags live broadcasts and parses the ISO 8601 duration into seconds. Keys such as snippet,
 * title, kind and liveBroadcastContent are read without checks, so an item lacking them makes the
 * call throw. Only contentDetails, duration and the individual thumbnail sizes are optional.
 */
package co.lanvabex.managers.music.providers

import android.os.Build
import android.text.Html
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal object MusicProviderYouTubeYoutubeResultItemCompanionGetDeserializerClosure : JsonDeserializer<MusicProviderYouTube.YoutubeResultItem> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): MusicProviderYouTube.YoutubeResultItem {
        // Prepare the object
        val item = MusicProviderYouTube.YoutubeResultItem()

        // API 24 and above take the legacy mode flag, and older releases use the one-argument
        // call; either way entities such as &amp; become plain characters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { item.title = Html.fromHtml(json.asJsonObject["snippet"].asJsonObject["title"].asString, Html.FROM_HTML_MODE_LEGACY).toString() } else { item.title = Html.fromHtml(json.asJsonObject["snippet"].asJsonObject["title"].asString).toString() }

        // Check for "-" in the track names to determine if there was an artist and track name
        var splitTrack = item.title.split("-")
        // Example: "Artist - Song" gives artist "Artist" and track "Song". With more hyphens, as
        // in "A - B - C", only the first two parts are used, so the track is "B".
        if (splitTrack.count() == 1) {
            item.trackName = splitTrack[0].trim()
        } else if (splitTrack.count() > 1) {
            item.trackName = splitTrack[1].trim()
            item.trackArtistName = splitTrack[0].trim()
        }


        // Check if the kind is correct (search item from a search, or just a plain video item)
        item.videoId = if (json.asJsonObject["kind"].asString.contains("searchResult")) {
            // When the id object has no videoId, the id stays empty; plain video items carry the
            // id directly as a string.
            if (json.asJsonObject["id"].asJsonObject.has("videoId")) {
                json.asJsonObject["id"].asJsonObject["videoId"].asString
            } else {
                ""
            }
        } else if (json.asJsonObject["kind"].asString.contains("video")) {
            json.asJsonObject["id"].asString
        } else {
            ""
        }

        // Get the thumbnail
        item.thumbnailUrl = if (json.asJsonObject["snippet"].asJsonObject["thumbnails"].asJsonObject.has("maxres")) {
            // Sizes are tried in the order maxres, high, default, medium, standard; the first
            // present wins, and if none is present the URL is empty.
            json.asJsonObject["snippet"].asJsonObject["thumbnails"].asJsonObject["maxres"].asJsonObject["url"].asString
        } else if (json.asJsonObject["snippet"].asJsonObject["thumbnails"].asJsonObject.has("high")) {
            json.asJsonObject["snippet"].asJsonObject["thumbnails"].asJsonObject["high"].asJsonObject["url"].asString
        } else if (json.asJsonObject["snippet"].asJsonObject["thumbnails"].asJsonObject.has("default")) {
            json.asJsonObject["snippet"].asJsonObject["thumbnails"].asJsonObject["default"].asJsonObject["url"].asString
        } else if (json.asJsonObject["snippet"].asJsonObject["thumbnails"].asJsonObject.has("medium")) {
            json.asJsonObject["snippet"].asJsonObject["thumbnails"].asJsonObject["medium"].asJsonObject["url"].asString
        } else if (json.asJsonObject["snippet"].asJsonObject["thumbnails"].asJsonObject.has("standard")) {
            json.asJsonObject["snippet"].asJsonObject["thumbnails"].asJsonObject["standard"].asJsonObject["url"].asString
        } else {
            ""
        }

        // Check if the video is live by reading the "liveBroadcastContent" key
        val live = json.asJsonObject["snippet"].asJsonObject["liveBroadcastContent"].asString

        // Any value other than "none", in any letter case, sets isLive; an empty value leaves it
        // unchanged.
        if (!live.isNullOrEmpty()) {
            if (live.lowercase(Locale.getDefault()) != "none") {
                item.isLive = true
            }
        }

        // We need to get the track duration from contentDetails
        val content = json.asJsonObject["contentDetails"]

        // Items without contentDetails keep the default duration; if contentDetails is present but
        // the duration is missing, empty or unparsable, the duration becomes 0.
        if (content != null) {
            val durationString = if (content.asJsonObject.has("duration")) {
                content.asJsonObject["duration"].asString
            } else { null }

            var duration: Long = 0

            // Parse out the string duration
            if (durationString != null && durationString != "") {
                // Two duration formats are handled: 1) PT*. 2) P2DT*.
                var dateFormatterString = ""

                // The pattern mirrors the string, so "PT4M13S" yields 'PT'mm'M'ss'S'. With P2DT
                // the days are matched as literal text and not counted. A string with neither
                // prefix, such as "P1DT2H", fails to parse and leaves 0.
                if (durationString.startsWith("PT")) {
                    dateFormatterString = dateFormatterString + "'PT'"
                } else if (durationString.startsWith("P2DT")) {
                    dateFormatterString = dateFormatterString + "'P2DT'"
                }

                if (durationString.contains("H")) {
                    dateFormatterString = dateFormatterString + "h'H'"
                }
                if (durationString.contains("M")) {
                    dateFormatterString = dateFormatterString + "mm'M'"
                }
                if (durationString.contains("S")) {
                    dateFormatterString = dateFormatterString + "ss'S'"
                }

                val calendar = Calendar.getInstance()

                // The parsed Date is read back through a Calendar in the default time zone, the
                // zone the parser used, so the fields match the string.
                try {
                    calendar.time = SimpleDateFormat(dateFormatterString, Locale.ENGLISH).parse(durationString)
                    // Example: PT1H2M3S gives 1*3600 + 2*60 + 3 = 3723 seconds.
                    duration = (calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60.toLong() + calendar.get(Calendar.SECOND)).toLong()
                } catch (ex: Exception) {
                    // Leave the duration at 0 when it cannot be parsed
                }
            }

            item.duration = duration
        }

        return item
    }
}
