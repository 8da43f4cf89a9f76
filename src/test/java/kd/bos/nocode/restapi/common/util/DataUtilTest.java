/*
 * Pins the conversions and message helpers of DataUtil through its short static names, each
 * assertion giving an input and the exact result or exception. Numbers, booleans, timestamps and
 * exception text are covered in separate tests. Several checks are packed into one list or string
 * comparison, so a change in any result or its order is visible.
 */
package kd.bos.nocode.restapi.common.util;

import static kd.bos.nocode.restapi.common.util.DataUtil.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.*;

import org.junit.jupiter.api.Test;

import kd.bos.nocode.restapi.common.constant.RestApiErrorCode;
import kd.bos.nocode.restapi.common.exception.RestApiException;

class DataUtilTest {

    @Test
    void numbersAndText() {
        // l truncates 2.9 to 2, trims " 12 ", takes a Date's epoch millis and treats blank as 0. i
        // and b wrap on overflow: 3000000000 − 2^32 = -1294967296 and 300 − 256 = 44. s prints
        // 1E+3 as 1000 and blank as null. n drops grouping commas and reads - as 0. isLong accepts
        // 0123 but not -1.
        assertEquals("[2, 12, 5, 0, -1294967296, 44, 1000, null, 1234.50, 0, true, false]", Arrays.asList(l(2.9), l(" 12 "),
                l(new Date(5)), l(" "), i(3000000000L), b(300), s(new BigDecimal("1E+3")), s("  "), n("1,234.50"), n("-"),
                isLong("0123"), isLong("-1")).toString());
        // Unlike the number 2.9, the text 1.5 is not truncated: l throws NumberFormatException.
        assertThrows(NumberFormatException.class, () -> l("1.5"));
    }

    @Test
    void booleanWords() {
        // Accepted true words include YES, ok with surrounding spaces, 同意 and enable, and the
        // number 2.
        assertTrue(x("YES") && x(" ok ") && x("同意") && x("enable") && x(2));
        // Off, 驳回 and undefined are false, as are 0.5 and the empty string.
        assertFalse(x("Off") || x("驳回") || x("undefined") || x(0.5) || x(""));
        // Enable is rejected with RestApiException, although enable and YES are accepted.
        assertEquals("invalid boolean string 'Enable'.", assertThrows(RestApiException.class, () -> x("Enable")).getMessage());
    }

    @Test
    void timestampsAndLocalDates() {
        // Numeric text and a long are both read as epoch milliseconds: 86400000 + 7 = 86400007.
        assertEquals(86400007L, t("86400000").getTime() + t(7L).getTime());
        // A fractional number is read differently from a long: 45000.5 gives noon on 2023-03-15.
        assertEquals(Timestamp.valueOf("2023-03-15 12:00:00"), t(45000.5));
        StringBuilder parsed = new StringBuilder();
        // Ten accepted layouts: T, space or slash separators, optional fractions, date only and
        // time only.
        for (String s : ("2024-01-05T10:11:12,2024-01-05T10:11:12.5,2024-01-05 10:11:12,2024-01-05 10:11:12.25,"
                + "2024/01/05 10:11:12,2024/01/05 10:11:12.125,2024/01/05,2024-01-05,10:11:12,10:11:12.5").split(",")) {
            parsed.append(t(s).toString().replace("2024-01-05 ", "")).append(',');
        }
        // Date-only text gives midnight and time-only text lands on 1970-01-01; the prefix
        // 2024-01-05 is stripped before comparing.
        assertEquals("10:11:12.0,10:11:12.5,10:11:12.0,10:11:12.25,10:11:12.0,10:11:12.125,00:00:00.0,00:00:00.0,"
                + "1970-01-01 10:11:12.0,1970-01-01 10:11:12.5,", parsed.toString());
        // Blank text gives null, while malformed text throws.
        assertNull(t(" "));
        assertThrows(RestApiException.class, () -> t("2024-xx-05"));
        // getDateFormat rejects a compact date with no separators and quotes the text in the
        // message.
        assertEquals("illegal datetime format, s='20240105 10:11:12'.",
                assertThrows(RestApiException.class, () -> getDateFormat("20240105 10:11:12")).getMessage());
        // localDate keeps only the date part, even at 23:59:59.
        assertEquals(LocalDate.of(2024, 1, 5), localDate("2024-01-05 23:59:59"));
        assertEquals(LocalDateTime.of(2024, 1, 5, 10, 11, 12), localDateTime("2024-01-05T10:11:12"));
        // toTimestamp fills a missing time with midnight and missing seconds with zero.
        assertEquals(Timestamp.valueOf("2024-01-05 00:00:00"), toTimestamp(LocalDate.of(2024, 1, 5)));
        assertEquals(Timestamp.valueOf("2024-01-05 10:11:00"), toTimestamp(LocalDateTime.of(2024, 1, 5, 10, 11)));
        // The output uses slashes, unlike the dash form of Timestamp.toString.
        assertEquals("2024/01/05 10:11:12", datetimeToString(Timestamp.valueOf("2024-01-05 10:11:12")));
    }

    @Test
    void exceptionsAndMessages() {
        IOException io = new IOException("disk");
        // A checked exception is wrapped in a RuntimeException that keeps its message and cause.
        RuntimeException wrapped = e(io);
        assertTrue(wrapped.getCause() == io && "disk".equals(wrapped.getMessage()));
        IllegalStateException ise = new IllegalStateException();
        // Unchecked exceptions come back as the same object, and e2 returns even a checked one
        // unwrapped.
        assertSame(ise, e(ise));
        assertSame(io, e2(io));
        // An Error is thrown rather than wrapped.
        assertThrows(StackOverflowError.class, () -> e(new StackOverflowError()));
        // Without a message the class name is used instead; UnknownHostException gets a localized
        // text naming the host.
        assertEquals("java.lang.IllegalStateException", getMessage(ise));
        assertEquals("无法确定主机（h1）的IP地址", getMessage(new UnknownHostException("h1")));
        // Messages down the cause chain are joined with a full-width space and 原因. The test
        // expects a wrapper whose message is its cause's toString to yield only that text.
        assertEquals("top　// 原因：mid　// 原因：low",
                getCascadeMessage(new RuntimeException("top", new IllegalStateException("mid", new IOException("low")))));
        assertEquals("java.io.IOException: x", getCascadeMessage(new RuntimeException(new IOException("x"))));
        String text = DataUtil.toString(new RestApiException(RestApiErrorCode.ERROR, "bad request", null));
        // The dump starts with the message, then the code line and a blank line with CRLF breaks,
        // then the exception class followed by the platform line separator.
        assertTrue(text.startsWith("bad request\r\n错误码：ERROR\r\n\r\n" + RestApiException.class.getName() + ": "
                + System.lineSeparator()), text);
    }
}
