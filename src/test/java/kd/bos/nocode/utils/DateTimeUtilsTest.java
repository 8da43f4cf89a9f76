/*
 * Checks date parsing, range filters and date helpers of DateTimeUtils, partly against real
 * records saved through TestHost. The range test stores seven dated rows in i3_dates and reads
 * back the names the filters let through. Each expected list therefore shows exactly where a range
 * starts and ends.
 */
package kd.bos.nocode.utils;

import static kd.bos.nocode.utils.DateTimeUtils.*;
import static org.junit.jupiter.api.Assertions.*;

import java.text.ParseException;
import java.time.LocalDateTime;
import java.util.*;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.bos.nocode.TestHost;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

class DateTimeUtilsTest {

    @Test
    void rangeFiltersMatchDayMonthRestYearRest() throws ParseException {
        // Boundary dates around 2024-02-10: the day before, the day's start and end, the end of a
        // leap February, the start of March, the end of the year and the start of the next.
        for (String d : "2024-02-09 23:59:59,2024-02-10,2024-02-10 23:59:59,2024-02-29 23:59:59,2024-03-01,2024-12-31 23:59:59,"
                .concat("2025-01-01").split(",")) {
            // Each record keeps the parsed date in d and its source text in n, so results can be
            // named.
            TestHost.save("i3_dates", "d", loopParse(d), "n", d);
        }
        Date at = parseDate("2024-02-10 15:30:00");
        String day = "2024-02-10, 2024-02-10 23:59:59";
        // The day filter covers 00:00 to 23:59:59 of the given day only.
        assertEquals("[" + day + "]", names(getDateRangeQFilter("d", at)));
        // Month and year filters start at the given day, not at the start of the month or year.
        // 02-09 is excluded, 02-29 and 12-31 are included, and 2025-01-01 is not.
        assertEquals("[" + day + ", 2024-02-29 23:59:59]", names(getYearMonthRangeQFiler("d", at)));
        assertEquals("[" + day + ", 2024-02-29 23:59:59, 2024-03-01, 2024-12-31 23:59:59]", names(getYearRangeQFilter("d", at)));
    }

    private static String names(List<QFilter> filters) {
        // A TreeSet sorts and de-duplicates the names, so query order cannot affect the
        // comparison.
        Set<String> names = new TreeSet<>();
        QueryServiceHelper.query("i3_dates", "n", filters.toArray(new QFilter[0])).forEach(r -> names.add(r.getString("n")));
        return names.toString();
    }

    @Test
    void loopParseEveryPatternYearsUpTo9999() throws ParseException {
        StringBuilder parsed = new StringBuilder();
        for (String s : ("2024-01-05 10:11:12,2024/01/05 10:11:12,20240105 10:11:12,2024-01-05,2024/01/05,20240105,"
                + "2024-01,2024/01,202401,2024,2023-02-29").split(",")) {
            // Each result is formatted and :00:00 is shortened, so date-only inputs read as 00.
            parsed.append(formatDateTime(loopParse(s)).replace(":00:00", "")).append(',');
        }
        // A missing month or day defaults to 01; the invalid 2023-02-29 is expected to come back
        // as 2023-02-01.
        assertEquals("2024-01-05 10:11:12,2024-01-05 10:11:12,2024-01-05 10:11:12,2024-01-05 00,2024-01-05 00,"
                + "2024-01-05 00,2024-01-01 00,2024-01-01 00,2024-01-01 00,2024-01-01 00,2023-02-01 00,", parsed.toString());
        // Years above 9999 throw ParseException.
        assertEquals("Out of range: 10000", assertThrows(ParseException.class, () -> loopParse("10000-01-01")).getMessage());
        // The silent variant gives null for the unparseable 123456 and for null.
        assertNull(loopParseSilent("123456"));
        assertNull(loopParseSilent(null));
        // parseDate throws KDBizException on bad text and returns null on empty text.
        assertEquals("解析异常", assertThrows(KDBizException.class, () -> parseDate("abc")).getMessage());
        assertNull(parseDate(""));
    }

    @Test
    void lengthRulesMaxDateTimeAndFormats() throws ParseException {
        // isLongDate accepts a date-time without seconds and isYearMonth a single-digit month;
        // isShortDate rejects 2024-1 and isYearMonth rejects 20241.
        assertTrue(isLongDate("2024-01-05 10:00") && isShortDate("20240105") && isYearMonth("2024-1") && isYear("2024"));
        assertFalse(isShortDate("2024-1") || isYearMonth("20241"));
        Date at = loopParse("2024-02-10 08:00:00");
        LocalDateTime end = LocalDateTime.of(2024, 2, 10, 23, 59, 59, 999999999);
        // The end point follows the granularity of the text, not of the Date. A day or a full
        // date-time both give the day's last nanosecond, 2024-02 gives 29 February, and 2024 gives
        // 31 December.
        assertEquals(end, getMaxLocalDateTime(at, "2024-02-10"));
        assertEquals(end, getMaxLocalDateTime(at, "2024-02-10 08:00:00"));
        assertEquals(end.withDayOfMonth(29), getMaxLocalDateTime(at, "2024-02"));
        assertEquals(end.withMonth(12).withDayOfMonth(31), getMaxLocalDateTime(at, "2024"));
        // Codes 0, 2 and 3 give the full, year-month and year patterns; the unknown code 9 falls
        // back to the date pattern.
        assertEquals("yyyy-MM-dd HH:mm:ss yyyy-MM yyyy yyyy-MM-dd",
                getFormatString("0") + " " + getFormatString("2") + " " + getFormatString("3") + " " + getFormatString("9"));
        long now = getNow().getTime();
        // getNow drops milliseconds and must lie within two seconds of the system clock.
        assertTrue(now % 1000 == 0 && System.currentTimeMillis() - now < 2000);
    }
}
