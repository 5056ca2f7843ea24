/*
 * Lists eight track emotions, each with a numeric id and an image name, and looks up their
 * localized titles in string resources.
 */
package co.lanvabex.models

import android.content.Context

import co.lanvabex.R

enum class TrackEmotionType (
    var id: Int,
    var imageName: String
) {
    HAPPY(1, "emotion_happy"),
    EMOTIONAL(2, "emotion_emotional"),
    PUMPED(3, "emotion_pumped"),
    NOSTALGIC(4, "emotion_nostalgic"),
    EXERCISING(5, "emotion_exercising"),
    CHILLING(6, "emotion_chillin"),
    WORKING(7, "emotion_working"),
    PARTYING(8, "emotion_partying");

    /**
     * Needs a Context because the titles come from the app's string resources. The when is
     * exhaustive, so any new constant needs its own branch here.
     */
    fun getTitle(context: Context): String =
        when (this) {
            HAPPY -> context.getString(R.string.track_emotion_happy)
            EMOTIONAL -> context.getString(R.string.track_emotion_emotional)
            PUMPED -> context.getString(R.string.track_emotion_pumped)
            NOSTALGIC -> context.getString(R.string.track_emotion_nostalgic)
            EXERCISING -> context.getString(R.string.track_emotion_exercising)
            CHILLING -> context.getString(R.string.track_emotion_chilling)
            WORKING -> context.getString(R.string.track_emotion_working)
            PARTYING -> context.getString(R.string.track_emotion_partying)
        }

    companion object {

        /**
         * Unknown ids fall back to HAPPY instead of failing. For example, from(9) returns HAPPY
         * and from(3) returns PUMPED.
         */
        fun from(emotionId: Int): TrackEmotionType
                = values().find { it.id == emotionId } ?: HAPPY

    }

}
