package co.lanvabex.global.extensions

import localization.text.plurals.localize
import java.util.Locale
import java.util.TreeMap

fun Long.pluralized(propertyKey: String): String =
    when (this) {
        1L -> propertyKey
        else -> propertyKey.localize()
    }

/**
 * Converts long number into string using following format:
 * 1000 to "1K"
 * 1000000 to "1M"
 * 1.000.000.000 to "1G"
 * 1.000.000.000.000 to "1T"
 * 1.000.000.000.000.000 to "1P"
 * 1.000.000.000.000.000.000 to "1E"
 * this is 1200 to "1.2K"
 * this is is 235 to "235"
 * this is -1000 to "-1K"
 */
fun Long.abbreviated(): String {
    val suffixes = TreeMap<Long, String>()
    suffixes[1000L] = "K"
    suffixes[1000L * 1000] = "M"
    suffixes[1000L * 1000 * 1000] = "G"
    suffixes[1000L * 1000 * 1000 * 1000] = "T"
    suffixes[1000L * 1000 * 1000 * 1000 * 1000] = "P"
    suffixes[1000L * 1000 * 1000 * 1000 * 1000 * 1000] = "E"

    if (this == java.lang.Long.MIN_VALUE) return java.lang.Long.MIN_VALUE.plus(1L).abbreviated()
    if (this < 0) return "-" + (-this).abbreviated()

    if (this < 1000) return this.toString() //deal with easy case

    val e = suffixes.floorEntry(this)
    val divideBy = e.key
    val suffix = e.value

    val truncated = this / (divideBy / 10) //the number part of the output times 10
    val hasDecimal = truncated < 100 && truncated / 10.0 != (truncated / 10).toDouble()
    return if (hasDecimal) (truncated / 10.0).toString() + suffix else (truncated / 10).toString() + suffix
}

/**
 * @return beautiful timing string from seconds value
 */
fun Long.toTimeString(): String {
    var seconds = 0
    var hours = 0
    var minutes = 0

    if (this > 0) {
        hours = (this / 3600).toInt()
        minutes = ((this - hours * 3600) / 60).toInt()
        seconds = (this % 60).toInt()
    }

    return if (hours > 0) {
        String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
    } else {
        String.format(Locale.US, "%02d:%02d", minutes, seconds)
    }
}
