/*
 * Converts between date strings, java.util.Date and java.time values in the JVM default zone, and
 * builds QFilter ranges for a date field that cover one day, the rest of a month or the rest of a
 * year. Both parsers read the same ordered pattern list in dateFormats. parseDate hands the whole
 * list to commons-lang DateUtils and turns any failure into a KDBizException. loopParse tries each
 * pattern strictly and rethrows the last failure, and loopParseSilent turns any failure into null.
 * The length checks such as isShortDate classify a string's precision so getMaxLocalDateTime can
 * pick the matching end of a range.
 */
package kd.bos.nocode.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;

import org.apache.commons.lang3.time.DateUtils;

public class DateTimeUtils {

    private static final Log log = LogFactory.getLog(DateTimeUtils.class);

    /**
     * Read once when the class loads, so a later change of the JVM default zone is not seen here;
     * every Date to LocalDate conversion and every range bound in this class uses it.
     */
    private static final ZoneId DEFAULT_ZONE_ID = ZoneId.systemDefault();

    /**
     * Length bounds for the string-length checks, plus an initial list capacity.
     */
    private static final int NUMBER_10 = 10;
    private static final int NUMBER_8 = 8;
    private static final int NUMBER_7 = 7;
    private static final int NUMBER_6 = 6;
    private static final int NUMBER_4 = 4;
    private static final int NUMBER_2 = 2;


    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    public static final String YYYY_MM_DD = "yyyy-MM-dd";
    public static final String YYYY_MM = "yyyy-MM";
    public static final String YYYY = "yyyy";

    private DateTimeUtils() {
        throw new IllegalStateException("DateTimeUtils class");
    }

    /**
     * Formatting and then reparsing with a seconds-precision pattern drops the milliseconds, so a
     * time of 10:15:30.789 comes back as 10:15:30.000. A new SimpleDateFormat is made per call
     * because instances of that class must not be shared between threads.
     */
    public static Date getNow() {
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS);
        try {
            now = sdf.parse(sdf.format(now));
        } catch (ParseException e) {
            throw new KDBizException(ResManager.loadKDString("解析异常", "DateTimeUtils_0", "bos-nocode-common"));
        }
        return now;
    }

    /**
     * Returns null for null or empty input. DateUtils tries the dateFormats patterns in insertion
     * order and returns the first match. Unlike loopParse it parses leniently and adds no year
     * limit.
     */
    public static Date parseDate(String str) {
        if (StringUtils.isEmpty(str)) {
            return null;
        }
        try {
            return DateUtils.parseDate(str, dateFormats.toArray(new String[0]));
        } catch (ParseException e) {
            log.warn(e);
            throw new KDBizException(ResManager.loadKDString("解析异常", "DateTimeUtils_0", "bos-nocode-common"));
        }
    }

    /**
     * 格式化日期返回字符串
     *
     * @param date
     * @return
     */
    public static String formatDateTime(Date date) {
        // Uses the same pattern as YYYY_MM_DD_HH_MM_SS and a fresh formatter per call, so no
        // formatter is shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * date 转 LocalDate
     *
     * @param date
     * @return
     */
    public static LocalDate toLocalDate(Date date) {
        // The time of day is dropped, and because DEFAULT_ZONE_ID is used, one instant can fall on
        // different calendar days on servers in different zones.
        return date.toInstant().atZone(DEFAULT_ZONE_ID).toLocalDate();
    }


    /**
     * Judges by length alone, not content: anything over 10 characters counts, such as the 19
     * characters of the "yyyy-MM-dd HH:mm:ss" shape. A null str throws NullPointerException.
     */
    public static boolean isLongDate(String str) {
        return str.length() > NUMBER_10;
    }

    /**
     * 8 to 10 characters spans the "yyyyMMdd" shape (8) up to the "yyyy-MM-dd" shape (10).
     */
    public static boolean isShortDate(String str) {
        return str.length() <= NUMBER_10 && str.length() >= NUMBER_8;
    }

    /**
     * Exactly 4 characters, the length of the "yyyy" shape.
     */
    public static boolean isYear(String str) {
        return str.length() == NUMBER_4;
    }

    /**
     * 6 or 7 characters covers the "yyyyMM" and "yyyy-MM" shapes. A length of 5 matches none of
     * these checks.
     */
    public static boolean isYearMonth(String str) {
        return str.length() <= NUMBER_7 && str.length() >= NUMBER_6;
    }

    /**
     * dateA 生成 dateA 0时0分0秒 到 23时59分59秒的筛选条件
     *
     * @param fieldName
     * @param date
     * @return
     */
    public static List<QFilter> getDateRangeQFilter(String fieldName, Date date) {
        // The list holds a single QFilter that joins both bounds with and. LocalTime.MAX ends at
        // 23:59:59.999999999, and Date.from cuts this to 23:59:59.999, so records stored at
        // millisecond precision on that day all fall inside the range.
        List<QFilter> filters = new ArrayList<>(NUMBER_2);
        LocalDate localDate = toLocalDate(date);
        LocalDateTime startOfDay = localDate.atStartOfDay();
        LocalDateTime endOfDay = localDate.atTime(LocalTime.MAX);
        filters.add(
                new QFilter(fieldName, ">=", Date.from(startOfDay.atZone(DEFAULT_ZONE_ID).toInstant()))
                        .and(new QFilter(fieldName, "<=", Date.from(endOfDay.atZone(DEFAULT_ZONE_ID).toInstant())))
        );
        return filters;

    }

    /**
     * dateA 生成 dateA 0时0分0秒 到 当月最后一天 23时59分59秒的筛选条件
     *
     * @param fieldName
     * @param date
     * @return
     */
    public static List<QFilter> getYearMonthRangeQFiler(String fieldName, Date date) {
        List<QFilter> filters = new ArrayList<>(NUMBER_2);
        LocalDate localDate = toLocalDate(date);
        LocalDateTime start = localDate.atStartOfDay();
        // The range starts at the given day, not at the month's first day. For the 20th of a
        // 30-day month it runs from the 20th at 00:00 to the 30th at 23:59:59.999.
        LocalDateTime end = localDate.atTime(LocalTime.MAX).with(TemporalAdjusters.lastDayOfMonth());

        filters.add(
                new QFilter(fieldName, ">=", Date.from(start.atZone(DEFAULT_ZONE_ID).toInstant()))
                        .and(new QFilter(fieldName, "<=", Date.from(end.atZone(DEFAULT_ZONE_ID).toInstant())))
        );
        return filters;
    }

    /**
     * dateA 生成 dateA 0时0分0秒 到 当年最后一天 23时59分59秒的筛选条件
     *
     * @param fieldName
     * @param date
     * @return
     */
    public static List<QFilter> getYearRangeQFilter(String fieldName, Date date) {
        List<QFilter> filters = new ArrayList<>(NUMBER_2);
        LocalDate localDate = toLocalDate(date);
        LocalDateTime start = localDate.atStartOfDay();
        // As with the month range, the start stays on the given day and only the end moves, here
        // to the last day of that year.
        LocalDateTime end = localDate.atTime(LocalTime.MAX).with(TemporalAdjusters.lastDayOfYear());
        filters.add(
                new QFilter(fieldName, ">=", Date.from(start.atZone(DEFAULT_ZONE_ID).toInstant()))
                        .and(new QFilter(fieldName, "<=", Date.from(end.atZone(DEFAULT_ZONE_ID).toInstant())))
        );
        return filters;
    }

    /**
     * 给定一个日期，根据对应的字符串长度来判断
     * <pre>长日期/短日期： 返回 targetDate的23 : 59: 59 秒</pre>
     * <pre>年月：       返回 targetDate的年月的最后一天的23 : 59: 59 秒</pre>
     * <pre>年：        返回 targetDate的年最后一天的23 : 59: 59 秒</pre>
     *
     * @param targetDate
     * @param value
     * @return
     */
    public static LocalDateTime getMaxLocalDateTime(Date targetDate, String value) {
        // A value length of 8 or more ends on the same day, and 6 to 7 ends on the month's last
        // day. Every other length ends on the year's last day.
        LocalDate localDate = toLocalDate(targetDate);
        if (isShortDate(value) || isLongDate(value)) {
            return localDate.atTime(LocalTime.MAX);
        } else if (isYearMonth(value)) {
            return localDate.atTime(LocalTime.MAX).with(TemporalAdjusters.lastDayOfMonth());
        } else {
            return localDate.atTime(LocalTime.MAX).with(TemporalAdjusters.lastDayOfYear());
        }
    }

    /**
     * Code "1" and any unknown code both give yyyy-MM-dd. A null formatType throws
     * NullPointerException, because a switch on a String calls hashCode on it.
     */
    public static String getFormatString(String formatType) {
        String formatString = YYYY_MM_DD;
        // 日期类型(默认日期： yyyy-MM-dd) 1:日期,2:年月,3:年
        switch (formatType) {
            case "0":
                formatString = YYYY_MM_DD_HH_MM_SS;
                break;
            case "1":
                formatString = YYYY_MM_DD;
                break;
            case "2":
                formatString = YYYY_MM;
                break;
            case "3":
                formatString = YYYY;
                break;
            default:
                break;
        }
        return formatString;
    }

    /**
     * Order matters: both parsers stop at the first pattern that succeeds, so the time patterns
     * come before the day patterns and "yyyy" comes last. The set is package-visible, so any entry
     * added from this package also changes what both parsers accept.
     */
    static Set<String> dateFormats = new LinkedHashSet<>();

    static {
        dateFormats.add("yyyy-MM-dd HH:mm:ss");
        dateFormats.add("yyyy/MM/dd HH:mm:ss");
        dateFormats.add("yyyyMMdd HH:mm:ss");
        dateFormats.add("yyyy-MM-dd");
        dateFormats.add("yyyy/MM/dd");
        dateFormats.add("yyyyMMdd");
        dateFormats.add("yyyy-MM");
        dateFormats.add("yyyy/MM");
        dateFormats.add("yyyyMM");
        dateFormats.add("yyyy");
    }

    /**
     * loop遍历并解析YYYY_MM_DD_HH_MM_SS、YYYY_MM_DD、YYYY_MM、YYYY
     *
     * @param strDate
     * @return
     * @throws ParseException
     */
    public static Date loopParse(String strDate) throws ParseException {
        // Each formatter is non-lenient, so a field out of range, such as month 13, fails instead
        // of rolling over into the next year. parse(String) only has to consume a leading part of
        // the text, so trailing characters are ignored. A "yyyy-MM-dd HH:mm" shape therefore fails
        // the three time patterns and then matches "yyyy-MM-dd", losing its time.
        boolean isSuccess = false;
        Exception ex = null;
        Date result = null;
        for (String format : dateFormats) {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            sdf.setLenient(false);
            try {
                Date date = sdf.parse(strDate);
                int year = DateTimeUtils.toLocalDate(date).getYear();
                // When parsing, "yyyy" accepts more than four digits. Years past 9999 are rejected
                // here, and the catch below moves on to the next pattern.
                if (year > 9999) {
                    throw new ParseException("Out of range: " + year, 0);
                }
                isSuccess = true;
                result = date;
                break;
            } catch (Exception e) {
                ex = e;
            }
        }
        if (isSuccess) {
            return result;
        }
        // ex is null only when dateFormats is empty, because every failed pass sets it. In that
        // case the localized fallback message below is thrown.
        if (ex != null) {
            log.debug("日期格式解析错误: {}", ex.getMessage() == null ? "" : ex.getMessage(), ex);
            throw new ParseException(ex.getMessage(), 0);
        }
        throw new ParseException(ResManager.loadKDString("日期解析错误", "DateTimeUtils_1", "bos-nocode-common"), 0);
    }

    /**
     * 解析输入字符串到Date对象，失败返回null
     *
     * @param strDate
     * @return 或null
     */
    public static Date loopParseSilent(String strDate) {
        // Any failure, checked or not, becomes null after an info-level log, so callers must check
        // for null.
        try {
            return loopParse(strDate);
        } catch (Exception e) {
            log.info("parse date error: {}", e.getMessage(), e);
            return null;
        }
    }

}
