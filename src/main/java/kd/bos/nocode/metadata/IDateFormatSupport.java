/*
 * Turns a Date or date-like value into text using one of four patterns chosen by the implementor's
 * format type. getFormattedValue takes its pattern from getFormatter.
 */
package kd.bos.nocode.metadata;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.nocode.utils.DateTimeUtils;

public interface IDateFormatSupport {

    String getFormatType();

    /**
     * Types 1, 2 and 3 give yyyy-MM-dd, yyyy-MM and yyyy, and any other type gives the full
     * date-time pattern. A null type throws NullPointerException at the switch. A new formatter is
     * built on each call.
     */
    default SimpleDateFormat getFormatter() {
        String formatString = "yyyy-MM-dd HH:mm:ss";
        switch (getFormatType()) {
            case "1":
                formatString = "yyyy-MM-dd";
                break;
            case "2":
                formatString = "yyyy-MM";
                break;
            case "3":
                formatString = "yyyy";
                break;
        }
        return new SimpleDateFormat(formatString);
    }

    /**
     * Null input gives null, but text that DateTimeUtils.loopParseSilent turns into null gives an
     * empty string. Other non-Date objects are parsed from their toString text.
     */
    default String getFormattedValue(Object value) {
        if (value == null) {
            return null;
        }
        if (!(value instanceof String) && !(value instanceof Date)) {
            value = value.toString();
        }
        if (value instanceof String) {
            value = DateTimeUtils.loopParseSilent((String)value);
        }
        return value == null ? "" : this.getFormatter().format((Date)value);
    }
}
