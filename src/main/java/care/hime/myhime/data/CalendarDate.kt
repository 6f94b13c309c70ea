package care.hime.myhime.data

import java.time.LocalDate
import java.time.format.DateTimeParseException

/** A date without a time, in whichever calendar the caller says (Gregorian or Jalali). */
data class CalendarDate(val year: Int, val month: Int, val day: Int)

/** Today's date in the Gregorian calendar, in the device's time zone. */
fun todayGregorian(): CalendarDate = LocalDate.now().let { CalendarDate(it.year, it.monthValue, it.dayOfMonth) }

/** Whole years from [birth] to [today], both Gregorian; 0 for a date in the future. */
fun ageInYears(birth: CalendarDate, today: CalendarDate = todayGregorian()): Int {
    val years = today.year - birth.year -
        if (today.month < birth.month || (today.month == birth.month && today.day < birth.day)) 1 else 0
    return years.coerceAtLeast(0)
}

/** Reads the "yyyy-MM-dd" start of a server date; null when absent or not a date. */
fun parseIsoDate(iso: String?): CalendarDate? {
    if (iso.isNullOrBlank()) return null
    return try {
        LocalDate.parse(iso.take(10)).let { CalendarDate(it.year, it.monthValue, it.dayOfMonth) }
    } catch (e: DateTimeParseException) {
        null
    }
}

/** The Gregorian [date] as the server writes it, "yyyy-MM-dd". */
fun toIsoString(date: CalendarDate): String = "%04d-%02d-%02d".format(date.year, date.month, date.day)
