/*
 * Formats a Date relative to now as localized text and as a clock time. The relative form moves
 * from minutes and hours to yesterday, then a day count, then day/month, then the full date. Both
 * functions read the system clock and the default locale on each call.
 */
package co.lanvabex.global.extensions

import android.content.Context
import co.lanvabex.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

fun Date.timePassed(context: Context): String {
    val currentTimeCalendar = Calendar.getInstance()
    currentTimeCalendar.timeInMillis = System.currentTimeMillis()
    val dataTimeCalendar = Calendar.getInstance()
    dataTimeCalendar.timeInMillis = time

    val difference = currentTimeCalendar.timeInMillis - dataTimeCalendar.timeInMillis
    // Splits the elapsed milliseconds into whole days, then the remaining hours, minutes and
    // seconds; e.g. 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second.
    val days = difference / (1000 * 60 * 60 * 24)
    var hours = difference - days * 24 * 60 * 60 * 1000
    hours /= 60 * 60 * 1000
    var minutes = difference - days * 24 * 60 * 60 * 1000 - hours * 60 * 60 * 1000
    minutes /= 60 * 1000
    var seconds = difference - days * 24 * 60 * 60 * 1000 - hours * 60 * 60 * 1000 - minutes * 60 * 1000
    seconds /= 1000

    return when {
        days == 0L -> when {
            // Within the first day, under one hour shows minutes, and 1 to 23 hours shows hours;
            // e.g. 3,720,000 ms is 1 hour 2 minutes and picks the single-hour string.
            hours <= 0 -> when {
                minutes == 1L -> context.getString(R.string.time_format_minute_ago)
                else -> String.format(context.getString(R.string.time_format_minutes_ago), minutes)
            }
            hours > 0 -> when {
                hours == 1L -> context.getString(R.string.time_format_hour_ago)
                else -> String.format(context.getString(R.string.time_format_hours_ago), hours)
            }
            else -> context.getString(R.string.time_format_now)
        }
        days == 1L -> context.getString(R.string.yesterday)
        // Days 2 to 13 use the count string.
        days < 14 -> String.format(context.getString(R.string.n_days), days)
        // Ages below the calendar's maximum day of year (366 for the Gregorian calendar) show
        // day/month, and older dates add the year.
        days < currentTimeCalendar.getMaximum(Calendar.DAY_OF_YEAR) -> SimpleDateFormat("dd/MM", Locale.getDefault()).format(dataTimeCalendar.timeInMillis)
        else -> SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(dataTimeCalendar.timeInMillis)
    }
}

fun Date.toTimeString(): String {
    val currentTimeCalendar = Calendar.getInstance()
    currentTimeCalendar.timeInMillis = System.currentTimeMillis()
    val dataTimeCalendar = Calendar.getInstance()
    dataTimeCalendar.timeInMillis = time

    // hh is the 12-hour clock field, and the pattern has no AM/PM marker.
    return SimpleDateFormat("hh:mm:ss", Locale.getDefault()).format(dataTimeCalendar.timeInMillis)
}
