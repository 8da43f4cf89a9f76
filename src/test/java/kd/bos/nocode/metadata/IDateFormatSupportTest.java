/*
 * Exercises the interface's formatting by implementing its single type-code method with lambdas.
 */
package kd.bos.nocode.metadata;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

class IDateFormatSupportTest {

    @Test
    void formatsByTypeCode() {
        IDateFormatSupport other = () -> "0";
        // Code 2 gives year-month from a slash date-time; code 3 gives the year from the integer
        // 20240105.
        assertEquals("2024-01", ((IDateFormatSupport) () -> "2").getFormattedValue("2024/01/05 10:11:12"));
        assertEquals("2024", ((IDateFormatSupport) () -> "3").getFormattedValue(20240105));
        assertEquals("2024-01-05 10:11:12", other.getFormattedValue(Timestamp.valueOf("2024-01-05 10:11:12")));
        // Code 0 formats a Timestamp fully, turns unparseable text into an empty string, and
        // passes null through.
        assertEquals("", other.getFormattedValue("abc"));
        assertNull(other.getFormattedValue(null));
    }
}
