/*
 * Checks Jalali to Gregorian conversion in both directions, Jalali month lengths and the Persian
 * date format, then the age and ISO date helpers. Every date is fixed, and ages are taken against
 * an explicit today, so no result depends on the day the tests run.
 */
package care.hime.myhime

import care.hime.myhime.data.CalendarDate
import care.hime.myhime.data.Jalali
import care.hime.myhime.data.ageInYears
import care.hime.myhime.data.parseIsoDate
import care.hime.myhime.data.toIsoString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The Jalali calendar and the date rules that birth dates and ages rest on. */
class CalendarTest {

    @Test
    fun jalaliConvertsAcrossNowruzAndLeapYears() {
        // 1403 is a leap year: its Esfand has a 30th day, the day before Nowruz 1404.
        assertEquals(CalendarDate(1403, 12, 30), Jalali.fromGregorian(CalendarDate(2025, 3, 20)))
        assertEquals(CalendarDate(1404, 1, 1), Jalali.fromGregorian(CalendarDate(2025, 3, 21)))
        assertEquals(CalendarDate(2026, 3, 20), Jalali.toGregorian(CalendarDate(1404, 12, 29)))
        // Converting a Gregorian leap day to Jalali and back must return the same day.
        assertEquals(CalendarDate(2024, 2, 29), Jalali.toGregorian(Jalali.fromGregorian(CalendarDate(2024, 2, 29))))
        assertEquals(30, Jalali.monthLength(1403, 12))
        assertEquals(29, Jalali.monthLength(1404, 12))
        assertEquals(listOf(31, 30), listOf(Jalali.monthLength(1404, 6), Jalali.monthLength(1404, 7)))
        assertEquals("30 اسفند 1403", Jalali.format(CalendarDate(1403, 12, 30)))
    }

    @Test
    fun agesAndServerDates() {
        val today = CalendarDate(2026, 12, 16)
        assertEquals(26, ageInYears(CalendarDate(2000, 12, 16), today))
        // A birthday one day after today's month and day has not come yet this year, so the age is
        // one less.
        assertEquals(25, ageInYears(CalendarDate(2000, 12, 17), today))
        // A birth date later than today gives 0, not a negative age.
        assertEquals(0, ageInYears(CalendarDate(2027, 1, 1), today))
        // Only the date part of an ISO timestamp is kept, and a slash-separated date does not
        // parse, so it gives null.
        assertEquals(CalendarDate(1990, 5, 2), parseIsoDate("1990-05-02T00:00:00Z"))
        assertNull(parseIsoDate("02/05/1990"))
        assertEquals("1990-05-02", toIsoString(CalendarDate(1990, 5, 2)))
    }
}
