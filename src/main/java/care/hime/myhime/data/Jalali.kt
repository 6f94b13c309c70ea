package care.hime.myhime.data

/** The Persian (Jalali) calendar: conversion to and from Gregorian, month lengths and names. */
object Jalali {

    val monthNames: List<String> = listOf(
        "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
        "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند",
    )

    fun fromGregorian(date: CalendarDate): CalendarDate =
        gregorianToJalali(date.year, date.month, date.day).let { (y, m, d) -> CalendarDate(y, m, d) }

    fun toGregorian(date: CalendarDate): CalendarDate {
        val jy = date.year + 1595
        var days = -355668 + 365 * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4 + date.day +
            if (date.month < 7) (date.month - 1) * 31 else (date.month - 7) * 30 + 186
        var gy = 400 * (days / 146097)
        days %= 146097
        if (days > 36524) {
            days -= 1
            gy += 100 * (days / 36524)
            days %= 36524
            if (days >= 365) days += 1
        }
        gy += 4 * (days / 1461)
        days %= 1461
        if (days > 365) {
            gy += (days - 1) / 365
            days = (days - 1) % 365
        }
        var gd = days + 1
        val leap = (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0
        val lengths = intArrayOf(31, if (leap) 29 else 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)
        var gm = 0
        while (gm < 12 && gd > lengths[gm]) {
            gd -= lengths[gm]
            gm++
        }
        return CalendarDate(gy, gm + 1, gd)
    }

    /** 31 days in the first six months, 30 in the next five; Esfand has 30 in a leap year, else 29. */
    fun monthLength(year: Int, month: Int): Int = when {
        month <= 6 -> 31
        month <= 11 -> 30
        // Esfand 30 exists only in a leap year: otherwise it is the same day as 1 Farvardin.
        toGregorian(CalendarDate(year, 12, 30)) == toGregorian(CalendarDate(year + 1, 1, 1)) -> 29
        else -> 30
    }

    /** "14 فروردین 1370": day, month name, year. */
    fun format(date: CalendarDate): String = "${date.day} ${monthNames[date.month - 1]} ${date.year}"
}
